package com.elrador.sync;

import com.elrador.db.DBServer;
import com.elrador.db.IdentifiableDatabaseObject;

/**
 * SyncInfo stores information related to the last time a sync
 * was performed.
 */
public class SyncInfo extends IdentifiableDatabaseObject {

	/** SyncInfo's instance. */
	private static SyncInfo instance = null;
	
	/** SyncInfo value when values have not been set. */
	public static final long UNSET = -1;
	
	/** SyncInfo's lastSynced field. */
	protected long lastSynced;
	
	/** SyncInfo's lastSyncedActivities field. */
	protected long lastSyncedActivities;
	
	/**
	 * Returns the only instance of SyncInfo.
	 * 
	 * @return SyncInfo's instance
	 */
	public static SyncInfo getInstance() {
		// The database is read only on the first call; later calls return the cached object even
		// if the stored row changes.
		if (SyncInfo.instance == null) 
			SyncInfo.instance = getSyncInfo();
		return SyncInfo.instance;
	}
	
	/**
	 * Returns the only instance of SyncInfo from a query to the database. Creates
	 * a new SyncInfo if none exists.
	 * 
	 * @return the stored SyncInfo, or an unset one
	 */
	protected static SyncInfo getSyncInfo() {
		SyncInfo info = DBServer.getInstance().read(SyncInfo.class, "SELECT * FROM SyncInfo LIMIT 1", "Error fetching sync info");
		// With no stored row the UNSET object is returned but not written back.
		if (info == null) info = new SyncInfo(UNSET, UNSET);
		return info;
	}
	
	/**
	 * Returns true if the user has synced to the server once before.
	 * 
	 * @return true iff the user has previously synced once
	 */
	public boolean syncedOnce() {
		// Answers for the shared instance from getInstance(), not for this object, so other
		// SyncInfo objects do not affect the result.
		return !getInstance().firstSync();
	}
	
	/**
	 * Fields stay 0 here rather than UNSET, so firstSync() returns false for an object built this
	 * way.
	 */
	public SyncInfo() {};
	
	/**
	 * Create a new SyncInfo with a date last synced and last activity synced.
	 * 
	 * @param lastSynced date of the last sync
	 * @param lastSyncedActivities date of the last activity sync
	 */
	protected SyncInfo(long lastSynced, long lastSyncedActivities) {
		setLastSynced(lastSynced);
		setLastSyncedActivities(lastSyncedActivities);
	}
	
	/**
	 * Sets the date last synced.
	 * 
	 * @param lastSynced date of the last sync
	 */
	public void setLastSynced(long lastSynced) {
		this.lastSynced = lastSynced;
	}
	
	/**
	 * Returns the date from the last sync.
	 * 
	 * @return date of the last sync
	 */
	public long getLastSynced() {
		return lastSynced;
	}
	
	/**
	 * Sets the date the activities were last synced.
	 * 
	 * @param lastSyncedActivities date of the last activity sync
	 */
	public void setLastSyncedActivities(long lastSyncedActivities) {
		this.lastSyncedActivities = lastSyncedActivities;
	}
	
	/**
	 * Returns the date the activities were last synced.
	 * 
	 * @return date of the last activity sync
	 */
	public long getLastSyncedActivities() {
		return lastSyncedActivities;
	}
	
	/** 
	 * Returns true if this is the first sync.
	 * 
	 * @return true iff no sync has been recorded yet
	 */
	public boolean firstSync() {
		// Only lastSynced decides this; lastSyncedActivities may still be UNSET.
		return (getLastSynced() == UNSET);
	}
	
}
