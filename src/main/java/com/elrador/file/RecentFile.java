/*
 * Keeps, for each remote file, a last-modified time in the RecentFile table so the tray can list
 * recently changed files. updateRecentlyChanged filters out directories, empty, temp and ignored
 * files. create then reads or makes the row, stamps a time, saves it, and the tray is asked to
 * refresh its recent menu. getRecentlyChanged reads rows by update time and drops those whose file
 * is missing or deleted. removeOldItems deletes rows older than five days.
 */
package com.elrador.file;

import com.elrador.db.DBServer;
import com.elrador.db.IdentifiableDatabaseObject;
import com.elrador.db.SQL;
import com.elrador.ui.ZumoUI;

import java.util.ArrayList;
import java.util.List;

import net.sf.persist.annotations.NoColumn;

public class RecentFile extends IdentifiableDatabaseObject {
  /**
   * 1000 × 60 × 60 × 24 × 5 = 432,000,000 ms.
   */
  private static final long REMOVE_TIME = 1000L * 60 * 60 * 24 * 5; // Five days

  public static void removeOldItems() {
    // lastModified may hold a local file time, a server time or the current time, so a row's age
    // is measured from whichever was stored.
    long limit = System.currentTimeMillis() - REMOVE_TIME;
    DBServer.getInstance().executeUpdate("DELETE FROM RecentFile WHERE lastModified < ?",
        "error removing RecentFiles", limit);
  }

  public static List<RecentFile> getRecentlyChanged(int max) {
    // Reads at least 100 rows, more if max is larger, so skipped files can still leave max
    // entries. Example: max 10 reads up to 100 rows and returns the first 10 live ones.
    int limit = Math.max(max, 100);

    List<RecentFile> items = readList(RecentFile.class,
        SQL.GET_RECENT_FILE_BY_UPDATE_TIME.prepared(), "cannot get recent files", limit);
    List<RecentFile> menuFiles = new ArrayList<RecentFile>();
    // A failed read gives an empty list, not null.
    if (items == null) {
      return menuFiles;
    }
    for (RecentFile item : items) {
      RemoteFile f = item.getRemoteFile();
      if (f == null || f.getIsDeleted()) {
        continue;
      }
      menuFiles.add(item);
      // With max zero or below this never matches, so every live row read is returned.
      if (menuFiles.size() == max) {
        break;
      }
    }
    return menuFiles;
  }

  public static RecentFile updateRecentlyChanged(RemoteFile f) {
    if (f == null || f.getIsDir() || f.getLatestSize() == 0 || f.isTemp()
        || f.shouldIgnoreRecursive()) {
      return null;
    }
    RecentFile recentlyChanged = create(f);
    // create returns null only for files without a database id.
    if (recentlyChanged != null) {
      ZumoUI.getInstance().getTray().requestRecentMenuRefresh();
    }
    return recentlyChanged;
  }

  private long lastModified;
  private long fileId;

  public static RecentFile create(RemoteFile remoteFile) {
    // remoteFile must not be null; an id below 1 means the file has no row yet, so nothing is
    // recorded.
    long fileId = remoteFile.getId();
    if (fileId < 1) {
      return null;
    }
    // An existing row for this file id is reused rather than a second one added.
    RecentFile recentlyChanged = read(RecentFile.class, SQL.GET_RECENT_FILE_BY_FILE_ID.prepared(),
        "Error getting recent file by file id", fileId);

    if (recentlyChanged == null) {
      recentlyChanged = new RecentFile(fileId);
    }

    // Time source by priority: the local file's time for watched children, then the server time
    // for files on the server, else the current time.
    if (remoteFile.isWatchedChild()) {
      recentlyChanged.setLastModified(remoteFile.getLocalFile().lastModified());
    } else if (remoteFile.isOnServer()) {
      recentlyChanged.setLastModified(remoteFile.getServerLastModified());
    } else {
      recentlyChanged.updateLastModified();
    }

    // save inserts or updates as isNewEntry decides. Its result is ignored, so the object is
    // returned even if the write failed.
    recentlyChanged.save();

    return recentlyChanged;
  }

  public RecentFile() {

  }

  public RecentFile(long fileId) {
    this.setFileId(fileId);
  }

  public long getLastModified() {
    return lastModified;
  }

  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  public long getFileId() {
    return fileId;
  }

  public void setFileId(long fileId) {
    this.fileId = fileId;
  }

  public void updateLastModified() {
    setLastModified(System.currentTimeMillis());
  }

  @NoColumn
  public RemoteFile getRemoteFile(){
    return RemoteFile.getById(fileId);
  }
}
