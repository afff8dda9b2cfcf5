/*
 * Builds the General settings tab: a storage usage group with a colored bar and an upgrade button,
 * a computer name text box, and on Windows a drive letter combo. constructTab creates the widgets
 * that reset, apply and refresh later read and write, so it has to run before them. refresh
 * fetches the quota on a single background thread and hands the numbers to the UI thread, which
 * updates the label and stores the percent that the bar's paint listener reads. apply saves the
 * drive letter directly but sets the computer name on a separate thread, restoring the field and
 * showing an error dialog if that fails. Edits to either control enable the apply button and apply
 * disables it again.
 */
package com.elrador.ui.console;

import com.elrador.configuration.AppSettings;
import com.elrador.configuration.MiscSettings;
import com.elrador.configuration.whitelabel.ConsoleGeneralSettingsPageConfig;
import com.elrador.configuration.whitelabel.GeneralConfig;
import com.elrador.file.Quota;
import com.elrador.file.RemoteFile;
import com.elrador.os.NativeHelper;
import com.elrador.os.Platform;
import com.elrador.swt.GroupComposite;
import com.elrador.swt.SafeListener;
import com.elrador.ui.UIHelper;
import com.elrador.ui.ZumoUI;
import com.elrador.util.SafeRunnable;
import com.elrador.util.URLHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * Constructs the General Settings tab
 */
public class SettingsGeneralTab extends SettingsConsoleTab
{
    protected static I18n i18n = I18nFactory.getI18n(SettingsGeneralTab.class, "com.elrador.i18n.Messages");
    
    /**
     * Mappings to the white label configured colors.
     */
    private static final String STORAGE_GREEN = ConsoleGeneralSettingsPageConfig.getStorageGreenColor();
    private static final String STORAGE_YELLOW = ConsoleGeneralSettingsPageConfig.getStorageYellowColor();
    private static final String STORAGE_ORANGE = ConsoleGeneralSettingsPageConfig.getStorageOrangeColor();
    private static final String STORAGE_RED = ConsoleGeneralSettingsPageConfig.getStorageRedColor();
    
    /**
     * Root composite of the tab, returned by getTabContent; it stays null until constructTab runs.
     */
    protected Composite general;
    protected Text computerName;
    protected Label percentLabel;

    /**
     * The combo and the drive list are only filled on Windows and stay null elsewhere, so apply
     * and reset touch them only behind the same Platform.isWindows check.
     */
    protected Combo driveLetterCombo;
    /**
     * Fetched once and cached, so the combo items and the indexes used in apply and reset come
     * from the same array and line up.
     */
    protected String[] driveLetters;
    
    /**
     * Used share of the storage limit, clamped by refresh to the range 0 to 100; it is written
     * inside asyncExec and read by the paint listener, both on the UI thread.
     */
    protected long percent = 0;
    
    /**
     * A single worker thread runs refresh tasks one at a time in the order they were submitted, so
     * two quick refreshes never update the label out of order.
     */
    protected ExecutorService refreshExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(final Runnable runnable) {
            return new Thread(runnable, "Settings General Tab");
        }     
    });

    public SettingsGeneralTab(ZumoUI ui, Shell shell, SettingsConsolePage settingsConsolePage) {
        super(ui, shell, settingsConsolePage);
    }

    /**
     * Called when this settings page is destroyed.
     */
    public void dispose()
    {
        // Lets already queued refresh tasks finish but accepts no new ones; a refresh submitted
        // after this would be rejected by the executor.
        refreshExecutor.shutdown();
    }

    public String getTabName() {
        return i18n.tr("General");
    }

    public Composite getTabContent() {
        return general;
    }

    /**
     * Construct general settings tab.
     *
     * @param tabs The tab container.
     * @param style The style of the tab composite.
     */
    public void constructTab(Composite tabs, int style)
    {
        GridData gridData;

        // General composite
        general = new Composite(tabs, style);
        // The outer composite fills the whole tab with no margins; the buttons added at the end
        // are placed in it below the content composite.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        general.setLayout(gridLayout);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        general.setLayoutData(gridData);

        // General contents composite
        Composite generalComposite = new Composite(general, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        // Vertical spacing of 15 separates the storage, computer name and drive letter groups.
        gridLayout.verticalSpacing = 15;
        generalComposite.setLayout(gridLayout);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        generalComposite.setLayoutData(gridData);

        // Storage usage group
        GroupComposite storageGroup = new GroupComposite(generalComposite, SWT.NONE);
        gridLayout = new GridLayout();
        // Two columns: the percent label spans both on the first row, and the bar and upgrade
        // button share the second row.
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 10;
        gridLayout.marginBottom = 10;
        gridLayout.marginWidth = 20;
        gridLayout.horizontalSpacing = 30;
        storageGroup.setLayout(gridLayout);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        storageGroup.setLayoutData(gridData);
        // INHERIT_DEFAULT makes the label, bar and button take the group's background instead of
        // their own.
        storageGroup.setBackgroundMode(SWT.INHERIT_DEFAULT);
        storageGroup.setText(i18n.tr("Storage Usage"));
        storageGroup.setFont(headerFont);
        storageGroup.setForeground(ui.getColor(HEADER_TEXT_FONT_COLOR));
        percentLabel = new Label(storageGroup, SWT.NONE);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 2;
        percentLabel.setLayoutData(gridData);
        
        // Storage usage bar
        final Composite storageBar = new Composite(storageGroup, SWT.NONE);
        gridData = new GridData();
        // Fixed 200 by 16 size; the paint listener scales the fill to whatever width the bar
        // actually gets.
        gridData.widthHint = 200;
        gridData.heightHint = 16;
        gridData.verticalAlignment = GridData.CENTER;
        storageBar.setLayoutData(gridData);
        storageBar.addListener(SWT.Paint, new SafeListener() {
            public void safeHandleEvent(Event event)
            {
                // Only the width and height are used, and drawing starts at 0,0 in the bar's own
                // coordinates, so the bar's position within its parent does not matter.
                Rectangle clientRect = storageBar.getBounds();

                // Paint the storage bar
                GC gc = event.gc;
                gc.setBackground(ui.getColor("FFFFFF"));
                gc.fillRoundRectangle(0, 0, clientRect.width, clientRect.height, 4, 4);
                gc.setForeground(ui.getColor("000000"));
                // The outline is drawn slightly smaller than the filled background so its right
                // and bottom edges stay inside the control.
                gc.drawRoundRectangle(0, 0, clientRect.width-2, clientRect.height-1, 4, 4);

                // Thresholds are inclusive: 0 to 50 is green, 51 to 75 yellow, 76 to 95 orange,
                // and anything above 95 red.
                if (percent <= 50) {
                    gc.setBackground(ui.getColor(STORAGE_GREEN));
                } else if (percent <= 75) {
                    gc.setBackground(ui.getColor(STORAGE_YELLOW));
                } else if (percent <= 95) {
                    gc.setBackground(ui.getColor(STORAGE_ORANGE));
                } else {
                    gc.setBackground(ui.getColor(STORAGE_RED));
                }
                // The fill is inset 2 pixels on each side; for a width of 200 and percent 60 it is
                // 200*60/100 - 4 = 116 pixels wide, and at percent 0 the result of -4 is raised to
                // 4, so a sliver of color always shows.
                gc.fillRoundRectangle(2, 2,
                                      Math.max(4, (int)(clientRect.width * percent / 100) - 4),
                                      clientRect.height-4, 2, 2);
            }
        });
        
        // Upgrade button
        Button upgrade = new Button(storageGroup, SWT.PUSH);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.widthHint = 120;
        upgrade.setLayoutData(gridData);
        upgrade.setText(i18n.tr("Upgrade"));
        upgrade.addListener(SWT.Selection, new SafeListener() {
            public void safeHandleEvent(Event event)
            {
                // Opens the billing page for the logged in account; the source query marks the
                // request as coming from this console.
                URLHelper.launchPageWithLogin("/settings/billing?source=c_console");
            }
        });

        // Computer name group
        GroupComposite computerNameGroup = new GroupComposite(generalComposite, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 5;
        gridLayout.marginBottom = 5;
        gridLayout.marginWidth = 20;
        computerNameGroup.setLayout(gridLayout);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        computerNameGroup.setLayoutData(gridData);
        computerNameGroup.setBackgroundMode(SWT.INHERIT_DEFAULT);
        computerNameGroup.setText(i18n.tr("Computer Name"));
        computerNameGroup.setFont(headerFont);
        computerNameGroup.setForeground(ui.getColor(HEADER_TEXT_FONT_COLOR));

        // Computer name hint
        Label computerNameHint = new Label(computerNameGroup, SWT.WRAP);
        gridData = new GridData();
        gridData.verticalAlignment = GridData.CENTER;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        computerNameHint.setLayoutData(gridData);
        // The forbidden characters shown here come from the same RemoteFile helper whose regex the
        // verify listener and the naming operation check against.
        computerNameHint.setText(i18n.tr("Name your computer.  You may not use any of the following characters: {0}", RemoteFile.getInvalidCharsString()));
        computerNameHint.setFont(defaultFont);

        // Computer name text box
        computerName = new Text(computerNameGroup, SWT.BORDER | SWT.SINGLE);
        gridData = new GridData();
        gridData.verticalAlignment = GridData.CENTER;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        computerName.setLayoutData(gridData);
        computerName.setFont(smallFont);
        // Verify fires before an edit is applied; setting doit to false discards the edit, leaving
        // the field unchanged.
        computerName.addListener(SWT.Verify, new SafeListener() {
            public void safeHandleEvent(Event event)
            {
                if (computerName.getText().equals("")) {
                    return;
                }

                StringBuilder newText = new StringBuilder();
                newText.append(computerName.getText());
                // Rebuilds the text as it would read after the edit: with "abc", selecting "b"
                // (start 1, end 2) and typing "x" gives "axc", which is then tested against the
                // invalid character regex.
                newText.replace(event.start, event.end, event.text);

                if (newText.toString().matches(RemoteFile.getInvalidCharsRegex(false))) {
                    event.doit = false;
                }
            }
        });
        // Modify fires on any text change, including the setText calls in reset and in the apply
        // error path, so those also enable the apply button.
        computerName.addListener(SWT.Modify, new SafeListener() {
            public void safeHandleEvent(Event event)
            {
                setApplyEnabled(true);
            }
        });

        // On Windows, add the drive letter to mount group
        if (Platform.isWindows()) {
            // Drive letter group
            GroupComposite driveLetterGroup = new GroupComposite(generalComposite, SWT.NONE);
            gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = 10;
            gridLayout.marginBottom = 5;
            gridLayout.marginWidth = 20;
            driveLetterGroup.setLayout(gridLayout);
            gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            driveLetterGroup.setLayoutData(gridData);
            driveLetterGroup.setBackgroundMode(SWT.INHERIT_DEFAULT);
            driveLetterGroup.setText(i18n.tr("Drive Letter"));
            driveLetterGroup.setFont(headerFont);
            driveLetterGroup.setForeground(ui.getColor(HEADER_TEXT_FONT_COLOR));

            // Drive letter hint
            Label driveHint = new Label(driveLetterGroup, SWT.WRAP);
            gridData = new GridData();
            gridData.verticalAlignment = GridData.CENTER;
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            driveHint.setLayoutData(gridData);
            driveHint.setText(i18n.tr("Select the drive letter you would like {0} to use.", GeneralConfig.getBrandName()));
            driveHint.setFont(defaultFont);
            Label driveRestartHint = new Label(driveLetterGroup, SWT.WRAP);
            gridData = new GridData();
            gridData.verticalAlignment = GridData.CENTER;
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            driveRestartHint.setLayoutData(gridData);
            driveRestartHint.setText(i18n.tr("(After applying the settings you will need to restart {0} to change the drive letter.)", GeneralConfig.getBrandName()));
            driveRestartHint.setFont(smallFont);

            // Drive letter controls composite
            Composite driveLetterComposite = new Composite(driveLetterGroup, SWT.NONE);
            gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            gridLayout.horizontalSpacing = 10;
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            driveLetterComposite.setLayout(gridLayout);
            gridData = new GridData();
            gridData.verticalAlignment = GridData.CENTER;
            driveLetterComposite.setLayoutData(gridData);

            // Drive letter combo label
            Label driveLetterLabel = new Label(driveLetterComposite, SWT.NONE);
            gridData = new GridData();
            gridData.verticalAlignment = GridData.CENTER;
            gridData.horizontalAlignment = GridData.END;
            driveLetterLabel.setLayoutData(gridData);
            driveLetterLabel.setText(i18n.tr("Drive letter:"));
            driveLetterLabel.setFont(defaultFont);

            // Drive letter combo
            driveLetterCombo = new Combo(driveLetterComposite, SWT.READ_ONLY);
            gridData = new GridData();
            gridData.widthHint = 150;
            gridData.verticalAlignment = GridData.CENTER;
            driveLetterCombo.setLayoutData(gridData);
            // Only queried when not cached yet, so reset, which may run before or after this, and
            // constructTab share one list.
            if (driveLetters == null) {
                driveLetters = NativeHelper.getAvailableDrives();
            }
            driveLetterCombo.setItems(driveLetters);
            driveLetterCombo.addListener(SWT.Selection, new SafeListener() {
                public void safeHandleEvent(Event event)
                {
                    setApplyEnabled(true);
                }
            });            
        }

        // Adds the tab's buttons to the outer composite, below the content composite.
        addButtons(general);
    }

    /**
     * Applies the settings entered on the UI.
     */
    public void apply()
    {
        // Apply is disabled before saving; any later edit re-enables it through the Modify and
        // Selection listeners.
        setApplyEnabled(false);

        // Save the drive to mount value
        if (Platform.isWindows()) {
            // The selection index maps straight into driveLetters because the combo items were set
            // from that same array.
            String selectedDrive = driveLetters[driveLetterCombo.getSelectionIndex()];
            MiscSettings.setDriveToMount(selectedDrive);
        }

        // Save the computer name
        final String name = computerName.getText().trim();
        // The name is copied from the widget here on the UI thread, because SWT widgets may only
        // be read there; the new thread only sees this trimmed copy.
        Thread applier = new Thread(new SafeRunnable() {
            public void safeRun()
            {
                try {
                    AppSettings.setComputerName(name);
                } catch (final Exception e) {
                    // syncExec runs the block on the UI thread and keeps the applier thread
                    // waiting until the dialog is closed.
                    ZumoUI.syncExec(new SafeRunnable() {
                        public void safeRun()
                        {
                            // Return the computer name field to the previous value
                            computerName.setText(AppSettings.getComputerName());

                            // Display the error message to the user
                            MessageBox dialog = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            // The exception's message is shown as the dialog text, so a validation
                            // failure reaches the user in its own words.
                            dialog.setText(i18n.tr("Change Computer Name Failed"));
                            dialog.setMessage(i18n.tr(e.getMessage()));
                            dialog.open();
                        }
                    });
                }
            }
        }, "ApplySettings");
        applier.start();
    }

    /**
     * Called to reset the UI to the last settings applied.
     */
    public void reset()
    {
        // Reset the computer name
        computerName.setText(AppSettings.getComputerName());

        // On Windows, reset the drive letter combo
        if (Platform.isWindows()) {
            // Defaults to the first entry, so if the saved drive is no longer in the available
            // list the combo falls back to index 0.
            int index = 0;
            if (driveLetters == null) {
                driveLetters = NativeHelper.getAvailableDrives();
            }

            // Compares the saved drive to each entry and keeps the first match.
            String driveToMount = MiscSettings.getDriveToMount();
            for (int i=0; i<driveLetters.length; ++i) {
                if (driveToMount.equals(driveLetters[i])) {
                    index = i;
                    break;
                }
            }
            driveLetterCombo.select(index);
        }
    }

    public void refresh()
    {
        // Fetch the quota in the background and update the storage usage on the UI thread
        refreshExecutor.submit(new SafeRunnable() {
            public void safeRun()
            {
                // Quota values are read here on the worker thread and captured as finals so the UI
                // runnable can use them without calling Quota again.
                final Quota quota = Quota.getQuota();
                final long storageUsed = quota.getStorageUsed(true);
                final long storageLeft = quota.getStorageLeftLocal();
                final long storageLimit = quota.getStorageLimit();
                ZumoUI.asyncExec(new SafeRunnable() {
                    public void safeRun()
                    {
                        // Set the percentage text
                        String percentText = UIHelper.readableBytes(storageUsed, 1) + " " + i18n.tr("used") + " | ";
                        // A negative storageLeft means usage is past the limit; its absolute value
                        // is shown as the amount over.
                        if (storageLeft < 0) {
                            percentText += UIHelper.readableBytes(-storageLeft, 1) + " " + i18n.tr("over");
                        } else {
                            percentText += UIHelper.readableBytes(storageLeft, 1) + " " + i18n.tr("free");
                        }
                        percentLabel.setText(percentText);
                        // Example: 3 GB used of a 4 GB limit gives 75, which paints yellow; a zero
                        // limit is treated as full instead of dividing by zero, and the clamp
                        // turns 5 GB of 4 GB (125) into 100.
                        percent = (storageLimit == 0 ? 100 : (storageUsed * 100 / storageLimit));
                        percent = Math.max(0, Math.min(100, percent));
                        // The label text changes length with each refresh, so the group is laid
                        // out again to give the label the width it now needs.
                        percentLabel.getParent().layout(true, true);
                    }
                });
            }
        });
    }
}
