/*
 * Holds the account's storage and sharing limits as one cached database row, filled from server
 * data and used for checks and user notices. getQuota loads the row lazily, or builds an unsaved
 * default sized by MiscSettings.getDiskQuota; resetCache drops the cached object. setQuotaData
 * copies a server map into that object and saves it. Saving shows a "storage updated" notice when
 * a positive limit has changed. The static checks read the cached object. verify asks the server
 * for a refresh when local and cached usage drift apart, and showUpsellWhenNecessary raises
 * low-space or out-of-space notices and adds a tray upgrade item.
 */
package com.elrador.file;

import com.elrador.callbacks.OpenWebPageCallback;
import com.elrador.callbacks.OpenZDriveCallback;
import com.elrador.configuration.AppSettings;
import com.elrador.configuration.MiscSettings;
import com.elrador.configuration.whitelabel.GeneralConfig;
import com.elrador.db.DBServer;
import com.elrador.db.IdentifiableDatabaseObject;
import com.elrador.db.SQL;
import com.elrador.exceptions.RemoteServerException;
import com.elrador.notification.NotificationManager;
import com.elrador.remote.ServerAPI;
import com.elrador.ui.SystemTray;
import com.elrador.ui.UIHelper;
import com.elrador.ui.ZumoUI;
import com.elrador.util.SafeRunnable;
import com.elrador.util.URLHelper;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

public class Quota extends IdentifiableDatabaseObject {
  protected static I18n i18n = I18nFactory.getI18n(Quota.class, "com.elrador.i18n.Messages");
    
  /**
   * Marks localSpaceUsed as holding no cached value. It is set at start and by
   * expireLocalSpaceUsedCache.
   */
  public static final long LOCAL_SPACE_USED_EXPIRED = -1;
  /**
   * 150 × 1024 × 1024 = 157,286,400 bytes. When storageLeft is below this, showUpsellWhenNecessary
   * raises a notice.
   */
  public static final long LOW_SPACE = 150L*1024L*1024L;
  public static final long DEFAULT_LIMIT = 100L*1024L*1024L*1024L;
  /**
   * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
   */
  public static final long QUOTA_VERIFY_PERIOD = 1000L*60L*60L*24L;
  /**
   * 10 × 1024 × 1024 = 10,485,760 bytes of difference between cached and local usage are tolerated
   * before verify asks the server.
   */
  public static final long QUOTA_VERIFY_THRESHOLD = 10L*1024L*1024L;
  
  protected long storageLimit;
  protected long storageLeft;
  protected int maxSharedFolders;
  protected int sharedFolders;
  protected int maxFileSize;
  protected int activityTracking;
  protected boolean useSSL;
  protected long localSpaceUsed = LOCAL_SPACE_USED_EXPIRED;
  /**
   * True once a positive storage limit has been replaced by a different value. save clears it
   * after the optional notice.
   */
  private boolean storageChanged;
  /**
   * Time each notice was last shown; zero means it has not been shown for this object.
   */
  protected long lowSpaceNotificationShown = 0;
  protected long noSpaceNotificationShown = 0;
  /**
   * Static, so the tray upgrade item is added at most once per process, even after resetCache
   * replaces the object.
   */
  protected static boolean upgradeItemAdded = false;
  /**
   * Static and starting at zero, so the first verify call passes the period check.
   */
  protected static long lastQuotaVerifyTime = 0;

  private static Log log = LogFactory.getLog(Quota.class);

  private static Quota instance;

  public static void resetCache() {
    instance = null;
  }

  public static Quota getQuota() {
    // When no quota row exists, the fallback has zero folder and file-size limits, which the
    // checks below treat as unlimited. It has SSL on and the disk quota as both limit and space
    // left. It is kept in memory until something calls save.
    if (instance == null) {
      instance = DBServer.getInstance().read(Quota.class, SQL.GET_QUOTA.getQuery(),
          "Could not get quota");
      if (instance == null) {
        instance = new Quota(0, 0, 0, 0, true);
      }
    }
    return instance;
  }

  /**
   * A null map is ignored. Otherwise every key must be present with the boxed type cast here: a
   * missing entry throws NullPointerException on unboxing or intValue, and a different type throws
   * ClassCastException.
   */
  public static void setQuotaData(Map<String, Object> info) {
    if (info == null) {
      return;
    }

    Quota quota = getQuota();
    quota.setStorageLimit((Long) info.get("storage_limit"));
    quota.setStorageLeft((Long) info.get("storage_left"));
    // Counts arrive as Long and are narrowed to int.
    quota.setMaxSharedFolders(((Long) info.get("max_shared_folders")).intValue());
    quota.setSharedFolders(((Long) info.get("shared_folders")).intValue());
    quota.setMaxFileSize(((Long) info.get("max_file_size")).intValue());
    quota.setActivityTracking(((Long) info.get("activity_tracking")).intValue());
    quota.setUseSSL(((Boolean) info.get("use_ssl")).booleanValue());
    // Goes through save(true), so the user is notified if setStorageLimit flagged a change.
    quota.save();
  }

  public static void updateQuota() throws RemoteServerException {
    Quota.setQuotaData(ServerAPI.getInstance().getQuota());
  }

  public static boolean allowFileSize(long size) {
    Quota q = Quota.getQuota();
    int maxSize = q.getMaxFileSize();
    // A max of zero means no limit. Example: with a max of 1,048,576, a size of 1,048,576 passes
    // but 1,048,577 fails.
    if (maxSize == 0) {
      return true;
    }
    return size <= maxSize;
  }

  public static boolean canAddSharedFolder() {
    Quota q = Quota.getQuota();
    int maxCount = q.getMaxSharedFolders();
    // Zero means unlimited. Otherwise, for example, a max of 5 with 5 already shared refuses.
    if (maxCount == 0) {
      return true;
    }
    return q.getSharedFolders() < maxCount;
  }

  public static boolean hasSpaceLeft() {
    return Quota.getQuota().getStorageLeft() > 0;
  }

  public static void addSharedFolder() {
    Quota q = Quota.getQuota();
    // The count is not clamped; canAddSharedFolder is the check to make before adding.
    q.setSharedFolders(q.getSharedFolders() + 1);
    q.save();
  }

  public static void removeSharedFolder() {
    Quota q = Quota.getQuota();
    q.setSharedFolders(q.getSharedFolders() - 1);
    q.save();
  }

  public static void verify() {
    long now = System.currentTimeMillis();
    // Passes only when a day has gone by since the last successful refresh, or on the first call,
    // since the timestamp starts at 0.
    if (AppSettings.allowQuotaRefresh() && lastQuotaVerifyTime < now - QUOTA_VERIFY_PERIOD) {
      // Compares server-based usage, without the local cache, to RemoteFile's local total.
      // Example: 500 MiB cached versus 480 MiB local differs by 20 MiB, which is over 10 MiB, so a
      // refresh is requested.
      if (Math.abs(Quota.getQuota().getStorageUsed(false) - RemoteFile.getLocalQuota())
          > QUOTA_VERIFY_THRESHOLD) {
        // Out of sync, ask the server.
        try {
          ServerAPI.getInstance().refreshQuota();
          AppSettings.didQuotaRefresh(now);
          // Only reached on success; a failed refresh leaves the timestamp unchanged, so the next
          // call tries again.
          lastQuotaVerifyTime = now;
        } catch (RemoteServerException ex) {
          // Ignored
        }
      }
    }
  }

  public Quota() {
    storageChanged = false;
  }

  protected Quota(int maxFolders, int currentFolders,
      int maxSize, int doTracking,
      boolean enableSSL) {
    this();

    setMaxSharedFolders(maxFolders);
    setSharedFolders(currentFolders);
    setMaxFileSize(maxSize);
    setActivityTracking(doTracking);
    setUseSSL(enableSSL);
    // The limit is set from zero here, so setStorageLimit does not flag a change.
    setStorageLimit(MiscSettings.getDiskQuota());
    setStorageLeft(MiscSettings.getDiskQuota());

    storageChanged = false;
  }

  public void setStorageLimit(long storageLimit) {
    // Only the first change since the last save is flagged. A change from zero is not flagged, so
    // the first load stays silent. Example: 0 → 5 GiB is not flagged, 5 → 10 GiB is.
    if (!storageChanged) {
      storageChanged = this.storageLimit != storageLimit && this.storageLimit > 0;
      if (storageChanged) {
        log.info("Changing storage limit from: " + this.storageLimit + ", to: " + storageLimit);
      }
    }
    this.storageLimit = storageLimit;
  }
  public long getStorageLimit() {
    return storageLimit;
  }
  public void setStorageLeft(long storageLeft) {
    if (this.storageLeft != storageLeft) {
      log.info("Changing storage left from: " + this.storageLeft +
          ", to: " + storageLeft);
    }
    this.storageLeft = storageLeft;
  }
  public long getStorageLeft() {
    return storageLeft;
  }

  /**
   * Server-reported free space minus the size of RemoteFile's local cache.
   */
  public long getStorageLeftLocal() {
    return storageLeft - RemoteFile.getCacheSizeLocal();
  }

  public void setMaxSharedFolders(int maxSharedFolders) {
    this.maxSharedFolders = maxSharedFolders;
  }
  public int getMaxSharedFolders() {
    return maxSharedFolders;
  }
  public void setSharedFolders(int sharedFolders) {
    this.sharedFolders = sharedFolders;
  }
  public int getSharedFolders() {
    return sharedFolders;
  }
  public void setMaxFileSize(int maxFileSize) {
    this.maxFileSize = maxFileSize;
  }
  public int getMaxFileSize() {
    return maxFileSize;
  }
  public void setActivityTracking(int activityTracking) {
    this.activityTracking = activityTracking;
  }
  public int getActivityTracking() {
    return activityTracking;
  }
  public void setUseSSL(boolean useSSL) {
    this.useSSL = useSSL;
  }
  public boolean getUseSSL() {
    // Debug mode turns SSL off whatever the stored setting is.
    return useSSL && !AppSettings.isDebugMode();
  }

  public long getStorageUsed(boolean local) {
    // Limit minus space left. Example: a 10 GiB limit with 4 GiB left gives 6 GiB used. With
    // local=true, the local cache size is also taken off the space left, so it counts as used.
    return this.getStorageLimit() - (local ? this.getStorageLeftLocal() : this.getStorageLeft());
  }

  @Override
  public boolean save() {
    return save(true);
  }

  public boolean save(boolean notifyUser) {
    if(storageChanged && notifyUser) {
      showQuotaInformation(i18n.tr("Storage updated on {0}", GeneralConfig.getBrandName()));
    }
    // Cleared even when notifyUser is false, so a suppressed notice is not shown on a later save.
    storageChanged = false;
    return super.save();
  }

  public void expireLocalSpaceUsedCache() {
    localSpaceUsed = LOCAL_SPACE_USED_EXPIRED;
  }
  
  public void showUpsellWhenNecessary() {
    // Each notice shows once per object; once both have shown, nothing more happens.
    if (lowSpaceNotificationShown > 0 && noSpaceNotificationShown > 0) {
      return;
    }
    // Nothing to do at or above 150 MiB left.
    if (this.getStorageLeft() >= LOW_SPACE) {
      return;
    }

    String title  = i18n.tr("Upgrade {0}", GeneralConfig.getBrandName());
    String msg = i18n.tr(
        "Your {0} account is out of space so some files will not be uploaded. "+
        "Click here to upgrade your storage.", GeneralConfig.getBrandName());
    // Switches to the low-space text when some space is left; otherwise the out-of-space text
    // stays.
    if (hasSpaceLeft()) {
      msg = i18n.tr(
          "You are almost out of space on {0} ({1} left). Click here to upgrade your storage.",
          GeneralConfig.getBrandName(), UIHelper.readableBytes(getStorageLeft()));
    }

    // Shows each kind of notice only if it has not been shown yet. Example: after the low-space
    // notice at 100 MiB left, a call at 50 MiB does nothing, but reaching zero shows the
    // out-of-space notice.
    if ((!hasSpaceLeft() || lowSpaceNotificationShown == 0) &&
        (hasSpaceLeft() || noSpaceNotificationShown == 0)) {
      addStatusItem();
      OpenWebPageCallback openUpgrade = new OpenWebPageCallback();
      openUpgrade.setLaunchUrl(URLHelper.getPageWithLogin(
          "/settings/billing?source=c_notification"));
      NotificationManager.notifyUser(title, msg, openUpgrade);

      if (hasSpaceLeft()) {
        lowSpaceNotificationShown = System.currentTimeMillis();
      } else {
        noSpaceNotificationShown = System.currentTimeMillis();
      }
    }
  }

  protected void addStatusItem() {
    if (upgradeItemAdded) {
      return;
    }

    // Runs through ZumoUI.syncExec. It adds the upgrade menu item at index 0 and a separator at 1,
    // and the item opens the billing page with login.
    ZumoUI.syncExec(new SafeRunnable() {
      @Override
      public void safeRun() {
        SafeRunnable action = new SafeRunnable() {
          @Override
          public void safeRun() {
            URLHelper.launchPageWithLogin("/settings/billing?source=c_menu");
          }
        };

        ZumoUI.getInstance().getTray().addItem(SystemTray.MenuItemType.Upgrade, i18n.tr(
        "Upgrade {0}", GeneralConfig.getBrandName()), null, action, 0);
        ZumoUI.getInstance().getTray().addSeparator(1);
      }
    });

    // Set after the UI work, so later calls return at the check above.
    upgradeItemAdded = true;
  }

  public void showQuotaInformation(String heading) {
    // Free and total bytes are formatted with zero decimals, and OpenZDriveCallback is the
    // notice's click action.
    NotificationManager.notifyUser(heading, i18n.tr("{0} free of {1}",
        UIHelper.readableBytes(getStorageLeft(), 0), 
        UIHelper.readableBytes(getStorageLimit(), 0)), 
        new OpenZDriveCallback());
  }
}
