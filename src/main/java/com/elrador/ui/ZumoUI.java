/*
 * Starts the program: opens the database, builds the display and tray, shows the settings window,
 * starts an upload and runs the SWT event loop until the window closes. The instance is set when
 * constructed and serves as the static entry point to the display for other threads, and it keeps
 * a cache of colours.
 */
package com.elrador.ui;

import com.elrador.configuration.whitelabel.GeneralConfig;
import com.elrador.db.DBServer;
import com.elrador.sync.SyncManager;
import com.elrador.ui.console.SettingsConsolePage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The UI root, made once on the thread that runs the event loop.
 */
public class ZumoUI {
  private static ZumoUI instance;

  private final Display display;
  private final Map<String, Color> colors = new HashMap<String, Color>();
  private final SystemTray tray;

  public static void main(String[] args) {
    // Opened before any window, so a database that cannot open stops the program first.
    DBServer.getInstance();
    ZumoUI ui = new ZumoUI();
    Shell shell = new Shell(ui.display);
    shell.setText(GeneralConfig.getBrandName());
    shell.setLayout(new FillLayout());
    new SettingsConsolePage(ui, shell);
    shell.setSize(560, 480);
    shell.open();
    // Runs on its own daemon thread, so the event loop below starts at once.
    SyncManager.getInstance().forceUpload();
    while (!shell.isDisposed()) {
      if (!ui.display.readAndDispatch()) {
        ui.display.sleep();
      }
    }
    ui.display.dispose();
  }

  public ZumoUI() {
    display = Display.getDefault();
    tray = new SystemTray(display);
    // Set last; the static getInstance, syncExec and asyncExec only work once a ZumoUI has been
    // constructed.
    instance = this;
  }

  public static ZumoUI getInstance() {
    return instance;
  }

  public SystemTray getTray() {
    return tray;
  }

  /**
   * A colour from six hex RGB digits, made once.
   */
  public Color getColor(String hex) {
    Color color = colors.get(hex);
    if (color == null) {
      // For example "6DB33F" gives 0x6DB33F, so red 109, green 179 and blue 63.
      int rgb = Integer.parseInt(hex, 16);
      color = new Color(display, rgb >> 16, (rgb >> 8) & 0xFF, rgb & 0xFF);
      colors.put(hex, color);
    }
    return color;
  }

  public static void syncExec(Runnable runnable) {
    instance.display.syncExec(runnable);
  }

  public static void asyncExec(Runnable runnable) {
    instance.display.asyncExec(runnable);
  }
}
