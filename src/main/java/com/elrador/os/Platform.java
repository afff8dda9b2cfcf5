/*
 * Tells whether the JVM's os.name property starts with "Windows".
 */
package com.elrador.os;

public class Platform {
  public static boolean isWindows() {
    return System.getProperty("os.name").startsWith("Windows");
  }
}
