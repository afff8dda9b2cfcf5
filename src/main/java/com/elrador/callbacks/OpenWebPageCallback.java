/*
 * Opens an address with the desktop's default handler when run; setLaunchUrl supplies that address
 * beforehand.
 */
package com.elrador.callbacks;

import com.elrador.util.SafeRunnable;

import org.eclipse.swt.program.Program;

/**
 * Opens the launch address in the browser.
 */
public class OpenWebPageCallback extends SafeRunnable {
  private String launchUrl;

  public void setLaunchUrl(String launchUrl) {
    this.launchUrl = launchUrl;
  }

  public void safeRun() {
    Program.launch(launchUrl);
  }
}
