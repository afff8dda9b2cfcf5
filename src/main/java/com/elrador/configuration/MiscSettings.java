/*
 * Reads and writes the disk quota and the drive letter to mount, kept under their own keys in
 * AppSettings' settings file.
 */
package com.elrador.configuration;

import com.elrador.configuration.whitelabel.GeneralConfig;

public class MiscSettings {
  private static final String DISK_QUOTA = "diskQuota";
  private static final String DRIVE_TO_MOUNT = "driveToMount";

  public static long getDiskQuota() {
    // With nothing stored, GeneralConfig.getDriveSpace() is used; a stored value that is not a
    // whole number makes parseLong throw NumberFormatException.
    return Long.parseLong(AppSettings.get(DISK_QUOTA, Long.toString(GeneralConfig.getDriveSpace())));
  }

  public static String getDriveToMount() {
    return AppSettings.get(DRIVE_TO_MOUNT, "Z:");
  }

  public static void setDriveToMount(String drive) {
    AppSettings.set(DRIVE_TO_MOUNT, drive);
  }
}
