package com.elrador.os;

import com.elrador.configuration.MiscSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeHelper {
  /**
   * The drive letters from D: to Z: that no drive of this Windows machine uses, with the current
   * drive to mount.
   */
  public static String[] getAvailableDrives() {
    String driveToMount = MiscSettings.getDriveToMount();
    List<String> drives = new ArrayList<String>();
    for (char letter = 'D'; letter <= 'Z'; letter++) {
      String drive = letter + ":";
      if (drive.equals(driveToMount) || !new File(drive + File.separator).exists()) {
        drives.add(drive);
      }
    }
    return drives.toArray(new String[drives.size()]);
  }
}
