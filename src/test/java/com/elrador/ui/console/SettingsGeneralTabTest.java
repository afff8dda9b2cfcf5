/*
 * Drives the General tab that SettingsConsolePage builds in a throwaway shell, with a stored quota
 * of 4 GB limit and 1 GB left and the computer name Desk.
 */
package com.elrador.ui.console;

import static com.elrador.TestSupport.GB;
import static org.junit.Assert.assertEquals;

import com.elrador.TestSupport;
import com.elrador.configuration.AppSettings;
import com.elrador.file.Quota;
import com.elrador.ui.ZumoUI;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SettingsGeneralTabTest {
  private Shell shell;
  private SettingsGeneralTab tab;

  @Before
  public void setUp() {
    ZumoUI ui = TestSupport.reset();
    AppSettings.setActualComputerName("Desk");
    Quota quota = Quota.getQuota();
    quota.setStorageLimit(4 * GB);
    quota.setStorageLeft(GB);
    quota.save(false);
    shell = new Shell(Display.getDefault());
    tab = new SettingsConsolePage(ui, shell).generalTab;
  }

  @After
  public void tearDown() {
    shell.dispose();
  }

  @Test
  public void storageLineShowsUsedAndFreeOrOver() throws Exception {
    // A 4 GB limit minus 1 GB left gives 3 GB used, and 3/4 = 75 percent.
    TestSupport.waitFor(() -> tab.percentLabel.getText().equals("3.0 GB used | 1.0 GB free"));
    assertEquals(75, tab.percent);

    Quota.getQuota().setStorageLeft(-GB);
    // At -1 GB left, used is 4 + 1 = 5 GB, shown as 1 GB over, and the percentage stops at 100.
    tab.refresh();
    TestSupport.waitFor(() -> tab.percentLabel.getText().equals("5.0 GB used | 1.0 GB over"));
    assertEquals(100, tab.percent);
  }

  @Test
  public void computerNameRefusesInvalidCharactersAndApplyStoresIt() throws Exception {
    assertEquals("Desk", tab.computerName.getText());
    tab.computerName.insert("?");
    // The typed ? is refused, leaving the text as it was.
    assertEquals("Desk", tab.computerName.getText());

    tab.computerName.setText("Laptop");
    tab.apply();
    TestSupport.waitFor(() -> AppSettings.getComputerName(false).equals("Laptop"));

    tab.computerName.setText("Other");
    tab.reset();
    // reset restores the stored name Laptop over the edit that was never applied.
    assertEquals("Laptop", tab.computerName.getText());
  }
}
