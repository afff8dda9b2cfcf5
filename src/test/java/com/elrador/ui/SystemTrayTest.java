/*
 * Checks the tray's balloon notices and menu on a fresh UI; each check waits through
 * TestSupport.waitFor, which dispatches UI events while it polls.
 */
package com.elrador.ui;

import static com.elrador.TestSupport.GB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrador.TestSupport;
import com.elrador.file.Quota;
import com.elrador.file.RecentFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolTip;
import org.junit.Before;
import org.junit.Test;

import server.StorageServer;

public class SystemTrayTest {
  private SystemTray tray;

  @Before
  public void setUp() {
    tray = TestSupport.reset().getTray();
  }

  /**
   * True only when a balloon is set, its title matches exactly and its message contains the given
   * text.
   */
  private boolean balloonSays(String title, String message) {
    ToolTip balloon = tray.trayItem.getToolTip();
    return balloon != null && balloon.getText().equals(title) && balloon.getMessage().contains(message);
  }

  @Test
  public void upsellShowsEachNoticeOnceAndAddsUpgradeOnTop() throws Exception {
    Quota quota = Quota.getQuota();
    // 100 MB left brings the almost-out notice and puts an Upgrade item, then a separator, at the
    // top of the menu.
    quota.setStorageLeft(100 * 1024 * 1024);
    quota.showUpsellWhenNecessary();
    TestSupport.waitFor(() -> balloonSays("Upgrade ZumoDrive", "almost out of space"));
    MenuItem[] items = tray.menu.getItems();
    assertEquals("Upgrade ZumoDrive", items[0].getText());
    assertTrue((items[1].getStyle() & SWT.SEPARATOR) != 0);

    ToolTip shown = tray.trayItem.getToolTip();
    quota.showUpsellWhenNecessary();
    // Drains pending events; the balloon object is unchanged afterwards, so the same notice is not
    // shown twice.
    TestSupport.waitFor(() -> !tray.shell.getDisplay().readAndDispatch());
    assertSame(shown, tray.trayItem.getToolTip());

    quota.setStorageLeft(0);
    quota.showUpsellWhenNecessary();
    TestSupport.waitFor(() -> balloonSays("Upgrade ZumoDrive", "out of space so some files"));
    // At 0 left a different notice shows, but the item count is unchanged, so Upgrade is not added
    // a second time.
    assertEquals(items.length, tray.menu.getItems().length);
  }

  @Test
  public void aChangedLimitShowsStorageUpdated() throws Exception {
    Quota quota = Quota.getQuota();
    quota.setStorageLimit(GB);
    quota.save(false);
    // The stored limit is 1 GB and the server reports 2 GB with none used, so the change is
    // announced.
    StorageServer server = TestSupport.startServer(2 * GB, 0, 0);
    Quota.updateQuota();
    server.stop();
    TestSupport.waitFor(() -> balloonSays("Storage updated on ZumoDrive", "2 GB free of 2 GB"));
  }

  @Test
  public void recentFilesListsTheChangedFiles() throws Exception {
    RecentFile.updateRecentlyChanged(TestSupport.addFile("/PC/notes.txt", "n"));
    TestSupport.waitFor(() -> tray.recentMenu.getItemCount() == 1
        && tray.recentMenu.getItem(0).getText().equals("notes.txt"));
  }
}
