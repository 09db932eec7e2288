/*
 * Supplies the settings that the expansion-file DownloaderService base class asks for: the
 * licensing public key, the salt, and the receiver class to wake it by alarm. This links the
 * service back to AppDownloadAlarmReceiver.
 */
package com.dorrovo.ironfist;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AppDownloaderService extends DownloaderService
{
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] 
	{
    	 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };
	
	@Override
	public String getPublicKey() 
	{
		return BASE64_PUBLIC_KEY;
	}
	
	@Override
	public byte[] getSALT()
	{
		return SALT;
	}
	
	@Override
	public String getAlarmReceiverClassName()
	{
		return AppDownloadAlarmReceiver.class.getName();
	}

	public Class<?> getServiceClass() 
	{
		return AppDownloaderService.class;
	}
}
