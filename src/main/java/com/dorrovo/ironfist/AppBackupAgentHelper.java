/*
 * Registers a file backup helper for the saved-game file "GAME.SAV" with the Android backup
 * framework, under the key below. Both backup and restore hold the lock shared with
 * IronfistActivity, so the file is not copied or replaced while the game writes it. onCreate has
 * to add the helper before the framework calls onBackup or onRestore.
 */
package com.dorrovo.ironfist;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class AppBackupAgentHelper extends BackupAgentHelper {
	// A key to uniquely identify the set of backup data
	static final String FILES_BACKUP_KEY = "GAMESAVE";
	
	@Override
	public void onCreate() 
	{
		FileBackupHelper helper = new FileBackupHelper(this, "GAME.SAV");
		addHelper(FILES_BACKUP_KEY, helper);
	}
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException 
	{
	    synchronized (IronfistActivity.sDataLock) 
	    {
	        super.onBackup(oldState, data, newState);
	    }
	}

	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException 
	{
		synchronized (IronfistActivity.sDataLock)
		{
			super.onRestore(data, appVersionCode, newState);
		}
	}
}
