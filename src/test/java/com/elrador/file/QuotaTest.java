/*
 * Checks Quota against its database row and against a local StorageServer. setUp empties the
 * tables through TestSupport.reset and sets both AppSettings.didQuotaRefresh and
 * Quota.lastQuotaVerifyTime to 0, so every test starts with a fresh quota and no verification on
 * record.
 */
package com.elrador.file;

import static com.elrador.TestSupport.GB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrador.TestSupport;
import com.elrador.configuration.AppSettings;
import com.elrador.configuration.whitelabel.GeneralConfig;
import com.elrador.exceptions.RemoteServerException;

import org.junit.Before;
import org.junit.Test;

import server.StorageServer;

public class QuotaTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    AppSettings.didQuotaRefresh(0);
    Quota.lastQuotaVerifyTime = 0;
  }

  @Test
  public void storedFiguresAnswerTheLimits() throws Exception {
    Quota quota = Quota.getQuota();
    assertSame(quota, Quota.getQuota());
    assertTrue(quota.isNewEntry());
    assertEquals(GeneralConfig.getDriveSpace(), quota.getStorageLimit());
    assertTrue(Quota.allowFileSize(GB) && Quota.canAddSharedFolder());

    quota.setStorageLimit(1000);
    quota.setStorageLeft(400);
    quota.setMaxFileSize(100);
    quota.setMaxSharedFolders(1);
    quota.save(false);
    Quota.resetCache();
    // getQuota keeps one cached object; resetCache forces a reload, so the figures checked next
    // come from the saved row.
    assertNotSame(quota, Quota.getQuota());
    // Used is limit minus left: 1000 - 400 = 600.
    assertEquals(600, Quota.getQuota().getStorageUsed(false));
    assertTrue(Quota.allowFileSize(100));
    // A 100-byte maximum admits exactly 100 bytes and refuses 101.
    assertFalse(Quota.allowFileSize(101));

    Quota.addSharedFolder();
    Quota.resetCache();
    assertEquals(1, Quota.getQuota().getSharedFolders());
    assertFalse(Quota.canAddSharedFolder());
    Quota.removeSharedFolder();
    // There is no resetCache before this, so the cached count drops from 1 to 0 and there is room
    // again.
    assertTrue(Quota.canAddSharedFolder());

    // Bytes not yet on the server count as used locally.
    TestSupport.addFile("/PC/a.txt", "12345");
    // With true, the 5 bytes of a.txt, which has a local copy, are added: 600 + 5 = 605.
    assertEquals(605, Quota.getQuota().getStorageUsed(true));
    assertTrue(Quota.hasSpaceLeft());
    Quota.getQuota().setStorageLeft(0);
    // setStorageLeft without save changes only the cached object, and hasSpaceLeft reads that
    // object.
    assertFalse(Quota.hasSpaceLeft());
  }

  @Test
  public void updateStoresTheServerFigures() throws Exception {
    StorageServer server = TestSupport.startServer(GB, 100, 0);
    Quota.updateQuota();
    server.stop();
    Quota.resetCache();
    assertEquals(GB, Quota.getQuota().getStorageLimit());
    assertEquals(GB - 100, Quota.getQuota().getStorageLeft());
    try {
      Quota.updateQuota();
      fail("the server is stopped");
    } catch (RemoteServerException e) {
      // expected
    }
  }

  @Test
  public void verifyRecountsOnceADayWhenUsageDiffers() throws Exception {
    StorageServer server = TestSupport.startServer(GB, 1024 * 1024, 0);
    Quota.updateQuota();
    Quota.verify();
    // 1 MB used on the server against nothing local stays under the threshold; the 20 MB below
    // goes over it.
    assertEquals("within the threshold", 0, server.recounts.get());
    server.stop();

    server = TestSupport.startServer(GB, 20 * 1024 * 1024, 0);
    Quota.updateQuota();
    Quota.verify();
    Quota.lastQuotaVerifyTime = 0; // as after a restart
    // Clearing only the in-memory time still gives no second recount, so the daily limit does not
    // rest on lastQuotaVerifyTime alone.
    Quota.verify();
    assertEquals(1, server.recounts.get());
    server.stop();

    AppSettings.didQuotaRefresh(0);
    Quota.lastQuotaVerifyTime = 0;
    Quota.verify(); // the stopped server's error is swallowed
    // A failed verify leaves the time at 0, so the next call tries again.
    assertEquals(0, Quota.lastQuotaVerifyTime);
  }
}
