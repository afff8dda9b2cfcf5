package com.elrador.ui.console;

import com.elrador.swt.SafeListener;
import com.elrador.ui.ZumoUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The settings page of the console window: a tab folder holding the General tab.
 */
public class SettingsConsolePage
{
    protected TabFolder tabs;
    protected SettingsGeneralTab generalTab;

    public SettingsConsolePage(ZumoUI ui, Shell shell)
    {
        tabs = new TabFolder(shell, SWT.NONE);
        generalTab = new SettingsGeneralTab(ui, shell, this);
        constructTab(generalTab);

        // Figures stored meanwhile, by an upload pass for instance, show when the user comes back.
        shell.addListener(SWT.Activate, new SafeListener() {
            public void safeHandleEvent(Event event)
            {
                generalTab.refresh();
            }
        });
        shell.addListener(SWT.Dispose, new SafeListener() {
            public void safeHandleEvent(Event event)
            {
                generalTab.dispose();
            }
        });
    }

    protected void constructTab(SettingsConsoleTab tab)
    {
        tab.constructTab(tabs, SWT.NONE);
        TabItem item = new TabItem(tabs, SWT.NONE);
        item.setText(tab.getTabName());
        item.setControl(tab.getTabContent());
        tab.reset();
        tab.refresh();
    }
}
