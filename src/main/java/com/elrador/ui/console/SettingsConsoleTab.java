/*
 * Base for one tab of the settings console: the constructor derives three fonts from the display's
 * system font, a subclass builds its widgets in constructTab and supplies apply, reset, refresh
 * and dispose, and addButtons adds Reset and Apply buttons that call that subclass's reset and
 * apply. addButtons also frees the fonts, through a listener on its parent. It must run before
 * setApplyEnabled, since applyButton is assigned only there.
 */
package com.elrador.ui.console;

import com.elrador.swt.SafeListener;
import com.elrador.ui.ZumoUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * A tab of the settings console, with Reset and Apply buttons.
 */
public abstract class SettingsConsoleTab
{
    /**
     * Static, so every tab shares one message lookup; the Reset and Apply labels are translated
     * through it.
     */
    protected static I18n i18n = I18nFactory.getI18n(SettingsConsoleTab.class, "com.elrador.i18n.Messages");

    /**
     * Six hex RGB digits, as ConsoleConfig writes colours.
     */
    protected static final String HEADER_TEXT_FONT_COLOR = "1F4E79";

    protected ZumoUI ui;
    protected Shell shell;

    /**
     * Made once and disposed with the tab's content.
     */
    protected Font headerFont;
    protected Font defaultFont;
    protected Font smallFont;

    protected Button applyButton;

    public SettingsConsoleTab(ZumoUI ui, Shell shell, SettingsConsolePage page) {
        this.ui = ui;
        this.shell = shell;
        // Only the first FontData of the system font is read. Each font below copies its name and
        // height rather than reusing the system font, which belongs to the display.
        FontData system = shell.getDisplay().getSystemFont().getFontData()[0];
        headerFont = new Font(shell.getDisplay(), system.getName(), system.getHeight(), SWT.BOLD);
        defaultFont = new Font(shell.getDisplay(), system);
        // One point below the system height, in the system style; a 9-point system font gives 8.
        smallFont = new Font(shell.getDisplay(), system.getName(), system.getHeight() - 1, system.getStyle());
    }

    public abstract String getTabName();

    public abstract Composite getTabContent();

    public abstract void constructTab(Composite tabs, int style);

    public abstract void apply();

    public abstract void reset();

    public abstract void refresh();

    public abstract void dispose();

    /**
     * Needs addButtons to have run, as applyButton is null before that.
     */
    public void setApplyEnabled(boolean enabled)
    {
        applyButton.setEnabled(enabled);
    }

    /**
     * Adds a right-aligned row with Reset and Apply; Apply is disabled until setApplyEnabled(true).
     */
    protected void addButtons(Composite parent)
    {
        Composite buttons = new Composite(parent, SWT.NONE);
        // Equal-width columns keep Reset and Apply the same width.
        buttons.setLayout(new GridLayout(2, true));
        // Aligned to the end on both axes and grabbing spare width, so the row sits at the right
        // of its cell.
        buttons.setLayoutData(new GridData(SWT.END, SWT.END, true, false));

        Button resetButton = new Button(buttons, SWT.PUSH);
        resetButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        resetButton.setText(i18n.tr("Reset"));
        resetButton.addListener(SWT.Selection, new SafeListener() {
            public void safeHandleEvent(Event event)
            {
                reset();
            }
        });

        applyButton = new Button(buttons, SWT.PUSH);
        applyButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        applyButton.setText(i18n.tr("Apply"));
        applyButton.setEnabled(false);
        applyButton.addListener(SWT.Selection, new SafeListener() {
            public void safeHandleEvent(Event event)
            {
                apply();
            }
        });

        // The fonts are made in the constructor but freed only here, when the parent given to
        // addButtons is disposed.
        parent.addListener(SWT.Dispose, new SafeListener() {
            public void safeHandleEvent(Event event)
            {
                headerFont.dispose();
                defaultFont.dispose();
                smallFont.dispose();
            }
        });
    }
}
