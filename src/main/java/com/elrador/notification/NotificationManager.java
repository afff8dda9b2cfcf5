package com.elrador.notification;

import com.elrador.ui.ZumoUI;
import com.elrador.util.SafeRunnable;

public class NotificationManager {
  /**
   * Shows a balloon from the tray icon on the UI thread, from any thread; clicking it runs
   * callback.
   */
  public static void notifyUser(final String title, final String message,
      final SafeRunnable callback) {
    ZumoUI.asyncExec(new SafeRunnable() {
      public void safeRun() {
        ZumoUI.getInstance().getTray().showBalloon(title, message, callback);
      }
    });
  }
}
