/*
 * Receives the alarm broadcast that the expansion-file downloader schedules, and asks the
 * downloader library to restart AppDownloaderService if a download is still needed.
 */
package com.dorrovo.ironfist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AppDownloadAlarmReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try 
		{
			Log.v("AppDownloadAlarmReceiver", "Called");
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,AppDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			// If the package name is not found, the error is only printed and the broadcast ends
			// without starting the service.
			e.printStackTrace();
		}
	}
}
