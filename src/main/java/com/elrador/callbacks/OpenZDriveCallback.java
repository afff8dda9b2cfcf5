package com.elrador.callbacks;

import com.elrador.configuration.MiscSettings;
import com.elrador.util.SafeRunnable;

import java.io.File;

import org.eclipse.swt.program.Program;

/**
 * Opens the mounted drive in the file manager.
 */
public class OpenZDriveCallback extends SafeRunnable {
  public void safeRun() {
    Program.launch(MiscSettings.getDriveToMount() + File.separator);
  }
}
