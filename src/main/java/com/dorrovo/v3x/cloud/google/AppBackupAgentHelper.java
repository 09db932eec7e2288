/*
 * Lets Android's backup service save and restore the game's save file. onCreate registers one file
 * helper for GAME.SAV under the key GAMESAVE, and onBackup and onRestore run the inherited helper
 * dispatch while holding GoogleBackupData.saveLock.
 */
package com.dorrovo.v3x.cloud.google;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import app.platform.backup.GoogleBackupData;

import java.io.IOException;

public class AppBackupAgentHelper extends BackupAgentHelper {
	
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		// Holding the shared lock means the copy cannot run at the same time as any other code
		// synchronized on saveLock.
		synchronized(GoogleBackupData.saveLock) {
			super.onBackup(oldState, data, newState);
		}
	}
	
	@Override
	public void onCreate() {
		FileBackupHelper helper = new FileBackupHelper(this, "GAME.SAV"); 
		addHelper("GAMESAVE", helper);
	}
	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		synchronized(GoogleBackupData.saveLock) {
			super.onRestore(data, appVersionCode, newState);
		}
	}
}
