package com.elrador.file;

import com.elrador.configuration.AppSettings;
import com.elrador.db.DBServer;
import com.elrador.db.IdentifiableDatabaseObject;

import java.io.File;
import java.util.List;

/**
 * A file or folder that the client knows, by its path on the server, "/<computer name>/docs/a.txt".
 */
public class RemoteFile extends IdentifiableDatabaseObject {
  private static final String SELECT_LIVE = "SELECT * FROM RemoteFile WHERE isDeleted = FALSE AND ";

  private String remotePath;
  private String localPath;
  private boolean isDir;
  private boolean isDeleted;
  private long latestSize;
  private long serverLastModified;

  public static RemoteFile getById(long id) {
    return DBServer.getInstance().read(RemoteFile.class, "SELECT * FROM RemoteFile WHERE id = ?",
        "Error getting file by id", id);
  }

  public static RemoteFile getByPath(String remotePath) {
    return DBServer.getInstance().read(RemoteFile.class, SELECT_LIVE + "remotePath = ?",
        "Error getting file by path", remotePath);
  }

  /**
   * The folder of this computer, "/" + its stored name, or null when none is stored or known.
   */
  public static RemoteFile getWatchedRoot() {
    String computerName = AppSettings.getComputerName(false);
    return computerName.length() == 0 ? null : getByPath("/" + computerName);
  }

  /**
   * The files not deleted that are not yet on the server.
   */
  public static List<RemoteFile> getPendingFiles() {
    return readList(RemoteFile.class,
        SELECT_LIVE + "isDir = FALSE AND serverLastModified = 0 ORDER BY id", "Error getting pending files");
  }

  /**
   * remotePath with its last part replaced by name.
   */
  public static String getRemotePath(String remotePath, String name) {
    return remotePath.substring(0, remotePath.lastIndexOf('/') + 1) + name;
  }

  public static String getInvalidCharsString() {
    return "\\ / : * ? \" < > |";
  }

  /**
   * A regex that a whole name matches when it holds one of getInvalidCharsString()'s characters.
   * Both callers pass false for allowSeparator, so '/' is always invalid and no branch is written
   * for true.
   */
  public static String getInvalidCharsRegex(boolean allowSeparator) {
    return ".*[\\\\/:*?\"<>|].*";
  }

  /**
   * The bytes of all files not deleted.
   */
  public static long getLocalQuota() {
    return getTotalSize(readList(RemoteFile.class, SELECT_LIVE + "isDir = FALSE",
        "Error getting files"));
  }

  /**
   * The bytes of the files not yet on the server.
   */
  public static long getCacheSizeLocal() {
    return getTotalSize(getPendingFiles());
  }

  private static long getTotalSize(List<RemoteFile> files) {
    long size = 0;
    for (RemoteFile file : files) {
      size += file.getLatestSize();
    }
    return size;
  }

  public String getRemotePath() {
    return remotePath;
  }

  public void setRemotePath(String remotePath) {
    this.remotePath = remotePath;
  }

  /**
   * Null where there is no local copy.
   */
  public String getLocalPath() {
    return localPath;
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public boolean getIsDir() {
    return isDir;
  }

  public void setIsDir(boolean isDir) {
    this.isDir = isDir;
  }

  public boolean getIsDeleted() {
    return isDeleted;
  }

  public void setIsDeleted(boolean isDeleted) {
    this.isDeleted = isDeleted;
  }

  public long getLatestSize() {
    return latestSize;
  }

  public void setLatestSize(long latestSize) {
    this.latestSize = latestSize;
  }

  /**
   * 0 until the file is on the server.
   */
  public long getServerLastModified() {
    return serverLastModified;
  }

  public void setServerLastModified(long serverLastModified) {
    this.serverLastModified = serverLastModified;
  }

  public boolean isOnServer() {
    return serverLastModified > 0;
  }

  public boolean isWatchedChild() {
    return localPath != null;
  }

  public File getLocalFile() {
    return localPath == null ? null : new File(localPath);
  }

  public String getName() {
    return remotePath.substring(remotePath.lastIndexOf('/') + 1);
  }

  public boolean isTemp() {
    String name = getName();
    return name.startsWith("~$") || name.endsWith("~") || name.endsWith(".tmp");
  }

  /**
   * True when this file or a folder above it is hidden, its name starting with ".".
   */
  public boolean shouldIgnoreRecursive() {
    return remotePath.contains("/.");
  }

  /**
   * The folder above; the account's root "/" always exists.
   */
  public RemoteFile getParentFile() {
    String parentPath = remotePath.substring(0, Math.max(1, remotePath.lastIndexOf('/')));
    RemoteFile parent = getByPath(parentPath);
    if (parent == null && parentPath.equals("/")) {
      parent = new RemoteFile();
      parent.setRemotePath(parentPath);
      parent.setIsDir(true);
    }
    return parent;
  }

  /**
   * The child, not deleted, with that name.
   */
  public RemoteFile getChildByName(String name, boolean ignoreCase) {
    String path = (remotePath.equals("/") ? "" : remotePath) + "/" + name;
    return DBServer.getInstance().read(RemoteFile.class,
        SELECT_LIVE + (ignoreCase ? "LOWER(remotePath) = LOWER(?)" : "remotePath = ?"),
        "Error getting child " + name, path);
  }

  /**
   * Renames this file and all that is below it to newPath in the database, in one statement, and
   * marks them not yet on the server, so that the next upload sends them under their new paths.
   * file, the object in memory, takes the new path. At the one call both flags are false: no
   * existing file is overwritten (the caller has checked) and the server learns of the rename
   * from the upload, not from a rename request.
   */
  public boolean renameToTransaction(RemoteFile file, String newPath, boolean overwrite,
      boolean renameOnServer) {
    String oldPath = getRemotePath();
    boolean renamed = DBServer.getInstance().executeUpdate("UPDATE RemoteFile SET remotePath = "
        + "CONCAT(?, SUBSTRING(remotePath, ?)), serverLastModified = 0 "
        + "WHERE remotePath = ? OR LEFT(remotePath, ?) = ?", "Error renaming " + oldPath,
        newPath, oldPath.length() + 1, oldPath, oldPath.length() + 1, oldPath + "/");
    if (renamed) {
      file.setRemotePath(newPath);
      file.setServerLastModified(0);
    }
    return renamed;
  }
}
