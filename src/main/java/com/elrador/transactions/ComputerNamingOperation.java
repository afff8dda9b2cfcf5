package com.elrador.transactions;

import com.elrador.configuration.AppSettings;
import com.elrador.exceptions.RemoteServerException;
import com.elrador.file.RemoteFile;
import com.elrador.remote.ServerAPI;
import com.elrador.sync.SyncManager;
import com.elrador.util.SafeRunnable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.sf.persist.annotations.NoColumn;
import net.sf.persist.annotations.Table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * Records a transactional operation to make sure the computer name
 * is renamed and registered in the expected order.
 */
@Table(name="TransactionalOperation")
public class ComputerNamingOperation extends TransactionalOperation {

    protected static I18n i18n = I18nFactory.getI18n(ComputerNamingOperation.class, "com.elrador.i18n.Messages");
    protected static Log logger = LogFactory.getLog(ComputerNamingOperation.class);
    protected static String COMPUTER_NAME="computerName";

    /**
     * Leaves the name unset, so getComputerName returns an empty string and doOperation rejects it
     * until a name is set.
     */
    public ComputerNamingOperation() {
        super();
    }

    public ComputerNamingOperation(String computerName) {
        super();
        setComputerName(computerName);
    }

    @Override
    public void doOperation() throws Exception
    {
        String computerName = getComputerName();

        // make sure the new name is valid
        if (computerName.length() == 0 || computerName.matches(RemoteFile.getInvalidCharsRegex(false))) {
            throw new Exception(i18n.tr("The computer name you entered is invalid.\n\n" +
                                        "The name must not be empty and must not contain any " +
                                        "of the following characters: {0}",
                                        RemoteFile.getInvalidCharsString()));
        }

        // rename the watched root folder, unless a folder with the new name already exists
        String actualComputerName=AppSettings.getComputerName(false);
        // With no earlier name there is no root folder to rename yet, but the new name is still
        // recorded below.
        if (actualComputerName!=null && actualComputerName.length()>0) {
            RemoteFile root = RemoteFile.getWatchedRoot();
            if (root!=null) {
                RemoteFile existingFile=root.getParentFile().getChildByName(computerName, true);
                // If a sibling already has the new name, the root keeps its folder name while the
                // setting still changes.
                if (existingFile==null) {
                    // Save and upload only after the rename has succeeded.
                    if (root.renameToTransaction(root, RemoteFile.getRemotePath(root.getRemotePath(), computerName), false, false)) {
                        root.save();
                        SyncManager.getInstance().forceUpload();
                    }
                }
            }
        }

        // record the new name in AppSettings and register the name change on the server
        AppSettings.setActualComputerName(computerName);
        // This runs after the local setting is stored and returns at once. A server failure is
        // logged, not thrown, so it does not fail this operation.
        setComputerNameOnServer();
    }

    /**
     * Sets the computer name attribute.
     * @param computerName new computer name
     */
    protected void setComputerName(String computerName) {
        // Reuses the existing table so other stored properties are kept.
        Hashtable otherProperties = getOtherProperties();
        if (otherProperties==null)
            otherProperties = new Hashtable();
        otherProperties.put(COMPUTER_NAME, computerName);
        setOtherProperties(otherProperties);
    }

    /**
     * Returns the computer name attribute.
     * @return computer name
     */
    @NoColumn
    protected String getComputerName() {
        Hashtable otherProperties = getOtherProperties();
        // A missing table or key yields an empty string, never null, so doOperation can call
        // length() without a null check.
        if (otherProperties==null || !otherProperties.containsKey(COMPUTER_NAME))
            return "";
        return (String)otherProperties.get(COMPUTER_NAME);
    }

    /**
     * Asynchronously updates the registered computer name to the value of
     * the COMPUTER_NAME transaction attribute.
     */
    protected void setComputerNameOnServer() {
        Thread thread = new Thread(new SafeRunnable() {
            public void safeRun()
            {
                try {
                    Map updates = new HashMap();
                    updates.put("name", getComputerName());
                    ServerAPI.getInstance().updateMachineInfo(updates);
                } catch (RemoteServerException ex) {
                    logger.error("Could not update computer name on the server", ex);
                }
            }
        }, "UpdateComputer");
        // Daemon, so a pending server call does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
