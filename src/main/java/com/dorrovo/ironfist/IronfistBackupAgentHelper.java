/*
 * Backs up and restores the saved-game file "GAME.SAV" through a FileBackupHelper. Each backup or
 * restore pass runs inside IronfistActivity's data lock, so the game cannot write the file halfway
 * through a copy.
 */
package com.dorrovo.ironfist;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Defines an Android Backup Agent that can persist data with key-sets.
 */
public class IronfistBackupAgentHelper extends BackupAgentHelper 
{
	/**
	 * Restore routes stored entities to the helper by this key prefix, so the key must match the
	 * one used when the data was backed up.
	 */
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
