/*
 * Builds the tray icon, its right-click popup menu and balloon tips, all owned by one hidden
 * shell. The menu starts with a Recent Files cascade; other code inserts items and separators by
 * index. requestRecentMenuRefresh refills that cascade from RecentFile on the UI thread.
 * showBalloon must run on the UI thread.
 */
package com.elrador.ui;

import com.elrador.configuration.whitelabel.GeneralConfig;
import com.elrador.file.RecentFile;
import com.elrador.file.RemoteFile;
import com.elrador.swt.SafeListener;
import com.elrador.util.SafeRunnable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.TrayItem;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * The tray icon with its popup menu.
 */
public class SystemTray {
  protected static I18n i18n = I18nFactory.getI18n(SystemTray.class, "com.elrador.i18n.Messages");

  public enum MenuItemType { Upgrade }

  /**
   * The most entries the Recent Files submenu shows.
   */
  private static final int RECENT_FILES = 10;

  protected final Shell shell;
  protected final TrayItem trayItem;
  protected final Menu menu;
  protected final Menu recentMenu;

  public SystemTray(Display display) {
    // Never opened; it only owns the menu and the balloon tooltips.
    shell = new Shell(display);
    menu = new Menu(shell, SWT.POP_UP);
    // Created first, so it sits at index 0 and the indexes given to addItem and addSeparator count
    // it.
    MenuItem recent = new MenuItem(menu, SWT.CASCADE);
    recent.setText(i18n.tr("Recent Files"));
    recentMenu = new Menu(menu);
    recent.setMenu(recentMenu);

    trayItem = new TrayItem(display.getSystemTray(), SWT.NONE);
    trayItem.setImage(new Image(display,
        SystemTray.class.getClassLoader().getResourceAsStream(GeneralConfig.getTrayIcon())));
    trayItem.setToolTipText(GeneralConfig.getBrandName());
    // MenuDetect fires on the platform's context-menu gesture on the icon, which pops the menu up.
    trayItem.addListener(SWT.MenuDetect, new SafeListener() {
      public void safeHandleEvent(Event event) {
        menu.setVisible(true);
      }
    });
  }

  public void addItem(MenuItemType type, String text, Image image, final SafeRunnable action,
      int index) {
    // index is a position among the menu's current items; SWT rejects a value beyond the item
    // count.
    MenuItem item = new MenuItem(menu, SWT.PUSH, index);
    // The type is kept as the item's data.
    item.setData(type);
    item.setText(text);
    item.setImage(image);
    item.addListener(SWT.Selection, new SafeListener() {
      public void safeHandleEvent(Event event) {
        action.run();
      }
    });
  }

  public void addSeparator(int index) {
    new MenuItem(menu, SWT.SEPARATOR, index);
  }

  /**
   * Shows a balloon from the tray icon; clicking it runs callback. Call on the UI thread.
   */
  public void showBalloon(String title, String message, final SafeRunnable callback) {
    // Each call makes a new tooltip, and the setToolTip call below replaces whichever one the icon
    // had.
    ToolTip balloon = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
    balloon.setText(title);
    balloon.setMessage(message);
    balloon.addListener(SWT.Selection, new SafeListener() {
      public void safeHandleEvent(Event event) {
        callback.run();
      }
    });
    trayItem.setToolTip(balloon);
    balloon.setVisible(true);
  }

  /**
   * Rebuilds the Recent Files submenu on the UI thread; callable from any thread.
   */
  public void requestRecentMenuRefresh() {
    ZumoUI.asyncExec(new SafeRunnable() {
      public void safeRun() {
        // Old entries are disposed first so repeated refreshes do not pile up items.
        for (MenuItem item : recentMenu.getItems()) {
          item.dispose();
        }
        // At most RECENT_FILES entries, in the order RecentFile returns them.
        for (RecentFile recent : RecentFile.getRecentlyChanged(RECENT_FILES)) {
          final RemoteFile file = recent.getRemoteFile();
          MenuItem item = new MenuItem(recentMenu, SWT.PUSH);
          item.setText(file.getName());
          item.addListener(SWT.Selection, new SafeListener() {
            public void safeHandleEvent(Event event) {
              // Clicking opens the local copy with its default program.
              Program.launch(file.getLocalPath());
            }
          });
        }
      }
    });
  }
}
