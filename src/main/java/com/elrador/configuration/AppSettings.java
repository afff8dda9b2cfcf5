package com.elrador.configuration;

import com.elrador.configuration.whitelabel.GeneralConfig;
import com.elrador.file.Quota;
import com.elrador.transactions.ComputerNamingOperation;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Settings kept in a plain settings file in the data folder.
 */
public class AppSettings {
  /**
   * The Java system property that points the data folder elsewhere, for instance zumo.data.
   */
  public static final String DATA_FOLDER_PROPERTY = GeneralConfig.getFlavor() + ".data";
  /**
   * The Java system property that turns debug mode on, for instance zumo.debug=true.
   */
  public static final String DEBUG_PROPERTY = GeneralConfig.getFlavor() + ".debug";

  private static final String COMPUTER_NAME = "computerName";
  private static final String LAST_QUOTA_REFRESH = "lastQuotaRefresh";

  private static Log log = LogFactory.getLog(AppSettings.class);

  private static Properties settings;

  /**
   * A dot-folder in the user's home named after the flavor, unless DATA_FOLDER_PROPERTY is set.
   */
  public static File getDataFolder() {
    File folder = new File(System.getProperty(DATA_FOLDER_PROPERTY,
        new File(System.getProperty("user.home"), "." + GeneralConfig.getFlavor()).getPath()));
    folder.mkdirs();
    return folder;
  }

  private static File getSettingsFile() {
    return new File(getDataFolder(), "settings.properties");
  }

  private static synchronized Properties getSettings() {
    if (settings == null) {
      settings = new Properties();
      try (Reader reader = new FileReader(getSettingsFile())) {
        settings.load(reader);
      } catch (IOException e) {
        log.info("No settings read from " + getSettingsFile() + ": " + e);
      }
    }
    return settings;
  }

  public static String get(String key, String defaultValue) {
    return getSettings().getProperty(key, defaultValue);
  }

  public static synchronized void set(String key, String value) {
    getSettings().setProperty(key, value);
    try (Writer writer = new FileWriter(getSettingsFile())) {
      settings.store(writer, GeneralConfig.getBrandName());
    } catch (IOException e) {
      log.error("Could not write " + getSettingsFile(), e);
    }
  }

  public static String getComputerName() {
    return getComputerName(true);
  }

  /**
   * The stored name; when none is stored, this machine's host name if useHostName, else "".
   */
  public static String getComputerName(boolean useHostName) {
    String name = get(COMPUTER_NAME, "");
    if (name.length() == 0 && useHostName) {
      try {
        name = InetAddress.getLocalHost().getHostName();
      } catch (IOException e) {
        log.warn("Could not read the host name", e);
      }
    }
    return name;
  }

  /**
   * Renames the computer through a ComputerNamingOperation; its failure is passed on.
   */
  public static void setComputerName(String computerName) throws Exception {
    new ComputerNamingOperation(computerName).run();
  }

  public static void setActualComputerName(String computerName) {
    set(COMPUTER_NAME, computerName);
  }

  public static boolean isDebugMode() {
    return Boolean.getBoolean(DEBUG_PROPERTY);
  }

  /**
   * False while the last stored refresh is less than Quota.QUOTA_VERIFY_PERIOD ago.
   */
  public static boolean allowQuotaRefresh() {
    long last = Long.parseLong(get(LAST_QUOTA_REFRESH, "0"));
    return System.currentTimeMillis() - last >= Quota.QUOTA_VERIFY_PERIOD;
  }

  public static void didQuotaRefresh(long time) {
    set(LAST_QUOTA_REFRESH, Long.toString(time));
  }
}
