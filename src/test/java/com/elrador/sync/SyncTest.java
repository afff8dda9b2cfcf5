/*
 * Tests the computer name that roots the synced tree. setUp sets it to OldPC, so files sit under
 * /OldPC. The tests cover a rename, a case-only clash with an existing folder, invalid names, and
 * a file over the server's size limit, with uploads going to a local StorageServer.
 */
package com.elrador.sync;

import static com.elrador.TestSupport.GB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrador.TestSupport;
import com.elrador.configuration.AppSettings;
import com.elrador.file.Quota;
import com.elrador.file.RecentFile;
import com.elrador.file.RemoteFile;

import org.junit.Before;
import org.junit.Test;

import server.StorageServer;

public class SyncTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    AppSettings.setActualComputerName("OldPC");
  }

  @Test
  public void lastSyncedIsReadBackByTheNextProcess() {
    SyncInfo info = SyncInfo.getSyncInfo();
    assertTrue(info.firstSync());
    info.setLastSynced(1234);
    info.save();
    assertEquals(1234, SyncInfo.getSyncInfo().getLastSynced());
  }

  @Test
  public void renamingMovesTheRootAndUploadsUnderTheNewPaths() throws Exception {
    StorageServer server = TestSupport.startServer(GB, 0, 0);
    TestSupport.addFile("/OldPC", null);
    final RemoteFile file = TestSupport.addFile("/OldPC/docs/a.txt", "hello");
    file.setServerLastModified(1);
    file.save();

    AppSettings.setComputerName("NewPC");
    assertEquals("NewPC", AppSettings.getComputerName(false));
    // Renaming moves the root, so /OldPC is no longer found, yet a watched root still exists.
    assertNull(RemoteFile.getByPath("/OldPC"));
    assertNotNull(RemoteFile.getWatchedRoot());
    // Pumps UI events for up to ten seconds until three things hold: the server has the new name,
    // the file's id maps to its path under /NewPC, and the 5 bytes of hello count as used.
    TestSupport.waitFor(() -> "NewPC".equals(server.machineName)
        && "/NewPC/docs/a.txt".equals(server.paths.get(Long.toString(file.getId())))
        && Quota.getQuota().getStorageUsed(false) == 5);
    assertEquals(file.getId(), RecentFile.getRecentlyChanged(1).get(0).getFileId());
    assertTrue(RemoteFile.getPendingFiles().isEmpty());
    server.stop();
  }

  @Test
  public void anExistingFolderKeepsTheRootPath() throws Exception {
    TestSupport.addFile("/OldPC", null);
    // /newpc differs from NewPC only in case; the name still changes, but the root stays at
    // /OldPC.
    TestSupport.addFile("/newpc", null);
    AppSettings.setComputerName("NewPC");
    assertEquals("NewPC", AppSettings.getComputerName(false));
    assertNotNull(RemoteFile.getByPath("/OldPC"));
  }

  @Test
  public void invalidNamesAreRefused() {
    // An empty name and one with a slash are both refused with a message listing the invalid
    // characters, and the old name is kept.
    for (String name : new String[] {"", "a/b"}) {
      try {
        AppSettings.setComputerName(name);
        fail(name + " was taken");
      } catch (Exception e) {
        assertTrue(e.getMessage().contains(RemoteFile.getInvalidCharsString()));
      }
    }
    assertEquals("OldPC", AppSettings.getComputerName(false));
  }

  @Test
  public void aFileOverTheLargestSizeStaysPending() throws Exception {
    StorageServer server = TestSupport.startServer(GB, 0, 4);
    // Fetches the 4-byte maximum first; hello is 5 bytes, so nothing reaches the server and the
    // file stays pending.
    Quota.updateQuota();
    TestSupport.addFile("/OldPC/big.txt", "hello");
    SyncManager.getInstance().upload();
    server.stop();
    assertTrue(server.paths.isEmpty());
    assertEquals(1, RemoteFile.getPendingFiles().size());
  }
}
