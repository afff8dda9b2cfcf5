package com.elrador;

import static org.junit.Assert.assertTrue;

import com.elrador.db.DBServer;
import com.elrador.file.Quota;
import com.elrador.file.RemoteFile;
import com.elrador.remote.ServerAPI;
import com.elrador.ui.ZumoUI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

import server.StorageServer;

/**
 * The UI, an empty database and the stand-in server for the tests, which run on the UI thread.
 */
public class TestSupport {
  public static final long GB = 1024L * 1024L * 1024L;

  public static ZumoUI reset() {
    if (ZumoUI.getInstance() == null) {
      new ZumoUI();
    }
    for (String table : new String[] {"Quota", "RecentFile", "SyncInfo", "RemoteFile"}) {
      DBServer.getInstance().executeUpdate("DELETE FROM " + table, "cannot clear " + table);
    }
    Quota.resetCache();
    return ZumoUI.getInstance();
  }

  public static StorageServer startServer(long limit, long used, long maxFileSize)
      throws IOException {
    StorageServer server = new StorageServer(0, limit, used, maxFileSize);
    System.setProperty(ServerAPI.SERVER_PROPERTY, "localhost:" + server.getPort());
    return server;
  }

  /**
   * A saved file, with a local copy holding content unless content is null.
   */
  public static RemoteFile addFile(String remotePath, String content) throws IOException {
    RemoteFile file = new RemoteFile();
    file.setRemotePath(remotePath);
    file.setIsDir(content == null);
    if (content != null) {
      File local = File.createTempFile("local", ".txt");
      Files.writeString(local.toPath(), content);
      file.setLocalPath(local.getPath());
      file.setLatestSize(local.length());
    }
    file.save();
    return file;
  }

  /**
   * Runs the UI's events until condition holds, for at most ten seconds.
   */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    Display display = Display.getDefault();
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      if (!display.readAndDispatch()) {
        Thread.sleep(10);
      }
    }
  }
}
