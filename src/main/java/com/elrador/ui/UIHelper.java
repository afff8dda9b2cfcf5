/*
 * Formats byte counts with 1024-based units, from bytes up to TB.
 */
package com.elrador.ui;

public class UIHelper {
  private static final String[] UNITS = {"bytes", "KB", "MB", "GB", "TB"};

  public static String readableBytes(long bytes) {
    return readableBytes(bytes, 1);
  }

  /**
   * 1024-based, for instance 1610612736 bytes with one decimal gives "1.5 GB".
   */
  public static String readableBytes(long bytes, int decimals) {
    double value = bytes;
    int unit = 0;
    // Stops at TB, so 2^50 bytes gives "1024.0 TB"; abs lets negative counts scale too.
    while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
      value /= 1024;
      unit++;
    }
    return String.format("%." + decimals + "f %s", value, UNITS[unit]);
  }
}
