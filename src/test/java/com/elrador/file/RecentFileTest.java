/*
 * Exercises the RecentFile list on a database emptied by TestSupport.reset. It checks which files
 * get an entry, how removeOldItems prunes by age, and how save switches from insert to update and
 * refuses to run after delete.
 */
package com.elrador.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrador.TestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RecentFileTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void oneEntryPerLiveFile() throws Exception {
    RemoteFile a = TestSupport.addFile("/PC/a.txt", "a");
    RemoteFile b = TestSupport.addFile("/PC/b.txt", "b");
    RecentFile.updateRecentlyChanged(a);
    // Changing a twice still leaves one entry for it, so two files give two entries; the argument
    // caps the count.
    RecentFile.updateRecentlyChanged(a);
    RecentFile.updateRecentlyChanged(b);
    assertEquals(2, RecentFile.getRecentlyChanged(10).size());
    assertEquals(1, RecentFile.getRecentlyChanged(1).size());

    b.setIsDeleted(true);
    // A file flagged deleted and saved drops out of the list, leaving only a.
    b.save();
    List<RecentFile> recent = RecentFile.getRecentlyChanged(10);
    assertEquals(1, recent.size());
    assertEquals(a.getId(), recent.get(0).getFileId());

    // A folder, a name starting with ~$ and a path under .git each get no entry: the call returns
    // null.
    assertNull(RecentFile.updateRecentlyChanged(TestSupport.addFile("/PC", null)));
    assertNull(RecentFile.updateRecentlyChanged(TestSupport.addFile("/PC/~$a.doc", "x")));
    assertNull(RecentFile.updateRecentlyChanged(TestSupport.addFile("/PC/.git/c", "x")));
  }

  @Test
  public void removeOldItemsDropsEntriesOlderThanFiveDays() throws Exception {
    RecentFile old = RecentFile.create(TestSupport.addFile("/PC/old.txt", "o"));
    // Six days back: 6 * 24 * 60 * 60 * 1000 = 518,400,000 ms, past the five-day cutoff.
    old.setLastModified(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);
    old.save();
    RecentFile.create(TestSupport.addFile("/PC/new.txt", "n"));
    RecentFile.removeOldItems();
    List<RecentFile> recent = RecentFile.getRecentlyChanged(10);
    assertEquals(1, recent.size());
    assertEquals("new.txt", recent.get(0).getRemoteFile().getName());
  }

  @Test
  public void saveInsertsOnceThenUpdatesUntilDeleted() throws Exception {
    RecentFile recent = new RecentFile(TestSupport.addFile("/PC/a.txt", "a").getId());
    // The first save inserts and assigns an id; the second keeps that id and updates the same row.
    assertTrue(recent.save());
    long id = recent.getId();
    recent.setLastModified(7);
    assertTrue(recent.save());
    assertEquals(id, recent.getId());
    assertEquals(7, RecentFile.getRecentlyChanged(10).get(0).getLastModified());
    assertEquals(1, RecentFile.getRecentlyChanged(10).size());

    assertTrue(recent.delete());
    assertTrue(RecentFile.getRecentlyChanged(10).isEmpty());
    try {
      // Saving after delete throws IllegalStateException.
      recent.save();
      fail("a deleted object was saved");
    } catch (IllegalStateException e) {
      // expected
    }
  }
}
