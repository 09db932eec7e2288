/*
 * Downloads a file over HTTP to a local path on a background thread, shows a horizontal progress
 * dialog, and reports the outcome to the shared activity. doInBackground checks connectivity,
 * opens the connection, checks disk space and a minimum size, then streams the body. It publishes
 * values that onProgressUpdate reads as byte counts when zero or more, or as one of the negative
 * error codes. Static helpers decide where a package file already is or should be saved.
 * onPreExecute creates the dialog that later callbacks use.
 */
package com.dorrovo.ironfist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
	
	String title = "Please wait while downloading Iron Fist Boxing ...";
	
	private ProgressDialog progressDialog;

	
	// CONSTANTS
	
	public final static int ERR_OK = -1;
	/**
	 * Error codes are negative so that, passed through publishProgress, they never collide with
	 * byte counts, which start at zero.
	 */
	public final static int ERR_CANT_WRITE = -2;
	public final static int ERR_OFFLINE = -3;
	public final static int ERR_NO_SPACE = -4;
	public final static int ERR_NO_SERVER = -5;
	public final static int ERR_CONNECTION_TERMINATED = -6;
	

	/**
	 * Content length set in doInBackground and read on the UI thread to scale the dialog.
	 */
	long fileSize;
	
	public DownloadFilesTask() {
	}
	
	/**
	 * Every helper reaches a context through the activity's static singleton, so it must be set
	 * before any of them runs.
	 */
	static IronfistActivity GetActivity() {
		return IronfistActivity.singleton;
	}
	
	public boolean checkDiskSpace(long required)
	{
		StatFs stat = new StatFs(GetActivity().getExternalFilesDir(null).getAbsolutePath());	
		// Multiplies as long so large volumes don't overflow int: one million 4096-byte blocks
		// give 4,096,000,000 bytes.
		long  bytesAvailable = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
		return required <= bytesAvailable;
	}
	
	public static boolean isExternalStorageReadOnly() {
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}
	
	public static boolean isExternalStorageAvailable() {
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Looks under the external storage root first, then in the app's external files directory, and
	 * returns null if neither holds the file.
	 */
	public static String GetExistingPackage(String packagePath)
	{
		// try to open package from sdcard root
		File f = new File(Environment.getExternalStorageDirectory(), packagePath);
		if (f == null || !f.exists())
		{
			// try to open package from external directory
			f = new File(GetActivity().getExternalFilesDir(null), packagePath);
			if (f == null || !f.exists()) // we don't find an appropriate file
				return null;
		}
		
		return f.getAbsolutePath();
	}
	
	public static String GetDestinationPackage(String packagePath)
	{
		File f = new File(GetActivity().getExternalFilesDir(null), packagePath);
		return f.getAbsolutePath();
	}
	
	
	/**
	 * Returns an existing copy if one is found, otherwise the path in the app's external files
	 * directory where a download would go.
	 */
	public static String Prerequisites(String packagePath)
	{
		// find the file
		String path = GetExistingPackage(packagePath);
		if (path == null) // we don't find an appropriate file
		{
			// path to the file that can be downloaded
			path = GetDestinationPackage(packagePath);
		}
		
		return path;
	}
		
	/**
	 * Any failure, including having no active network, counts as offline.
	 */
	public boolean isOnline() {
		boolean res = false;
		try{
	        ConnectivityManager cm = (ConnectivityManager)GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        res = ni.isConnectedOrConnecting();
		} catch (Exception e) {
			res = false;
		}
		return res;
	}
	
    /**
     * sUrl[0] is the source URL and sUrl[1] the destination path; the result is 0 on success or a
     * negative error code, and each error is also published so the UI shows a message.
     */
    @Override
    protected Long doInBackground(String... sUrl) {

		if (!isOnline()) {
			// no connection
			publishProgress(ERR_OFFLINE);
			return Long.valueOf(ERR_OFFLINE);
		}
		
    	{
    		// do actual request
    		URL url;
    		HttpURLConnection conn;
    		try {
    			url = new URL(sUrl[0]);
    			conn = (HttpURLConnection)url.openConnection();
			} catch (MalformedURLException e) {
				publishProgress(ERR_NO_SERVER);
				return Long.valueOf(ERR_NO_SERVER);
			} catch (IOException e) {
				publishProgress(ERR_NO_SERVER);
				return Long.valueOf(ERR_NO_SERVER);
			}
    		
    		// analyze file size
    		fileSize = conn.getContentLength();
    		// getContentLength gives -1 when the length is unknown, which passes this check but is
    		// rejected by the size check below.
    		if (!checkDiskSpace(fileSize)) {
    			publishProgress(ERR_NO_SPACE);
				conn.disconnect();
				return Long.valueOf(ERR_NO_SPACE);
			}
    		     
    		// Responses under 4096 bytes are treated as the server not delivering the file.
    		if (fileSize < 4096) {
    			publishProgress(ERR_NO_SERVER);
    			conn.disconnect();
    			return Long.valueOf(ERR_NO_SERVER);
    		}
    		long fileRead = 0;
    		long oFileRead = 0;
    		// With 1,000,000 bytes pieceSize is 10,000, so an update follows each stretch of more
    		// than 10,000 new bytes, about a hundred in all.
    		long pieceSize = fileSize / 100;
    		
    		// streams
    		InputStream input = null;
    		OutputStream output = null;
    		
    		// file
    		byte data[] = new byte[1024];
    		int count;
    		
    		try {
    			// Zero falls into the default branch and starts the bar empty.
    			publishProgress(0);
    			
    			// remove existing file if it exists
            	File f = new File(sUrl[1]);
            	if (f.exists())
            		f.delete();
    			
    			// download the file
            	input = conn.getInputStream();
            	output = new FileOutputStream(sUrl[1]);
            	 
            	while ((count = input.read(data)) > 0) {
                    if (count == 0) continue;
                	output.write(data, 0, count);
                    fileRead += count;
                    if (fileRead - oFileRead > pieceSize) {
                    	publishProgress((int)fileRead);
                    	oFileRead = fileRead;
                    }
                }

            	// if all data are read everything is ok
            	if (fileRead == fileSize) {
                	publishProgress(ERR_OK);
                } else {
                	f.delete();
                	publishProgress(ERR_CONNECTION_TERMINATED);
                	return Long.valueOf(ERR_CONNECTION_TERMINATED);
                }
            
            } catch (IOException e) {
            	// Removes whatever was written, whether reading or writing failed.
            	new File(sUrl[1]).delete();
            	publishProgress(ERR_CANT_WRITE);
            	return Long.valueOf(ERR_CANT_WRITE);
            } finally {
            	// The streams are closed on every path, and failures while closing are ignored.
            	try {
            		if (output != null) output.close();
            	} catch (IOException e) {
            	}
            	try {
            		if (input != null) input.close();
            	} catch (IOException e) {
            	}
            }
        }
        return (long) 0;
    } 
    
    @Override
    protected void onPreExecute() {
        // The dialog is not cancelable, so it stays up until ERR_OK or onPostExecute dismisses it.
        this.progressDialog = new ProgressDialog(GetActivity());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMessage(title);
        this.progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        this.progressDialog.show();
    }
         
    private void ErrorMessage(String text) {
    	AlertDialog dlg = new AlertDialog.Builder(GetActivity()).setTitle("Data Storage Error").setMessage(text).create();
        dlg.show();
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	// we can get special progress values that indicate some error
    	switch (progress[0]) {
    	case ERR_OK:
    		progressDialog.setMessage("Done!");
    		progressDialog.dismiss();
    		break;
    	case ERR_CANT_WRITE:
    		ErrorMessage("Can't write on device.");
    		break;
    	case ERR_OFFLINE:
    		ErrorMessage("No internet connection found.");
    		break;
    	case ERR_NO_SPACE:
    		ErrorMessage("No enough space on device. Make place and retry.");
    		break;
    	case ERR_NO_SERVER:
    		ErrorMessage("Remove server is not available. Please try later.");
    		break;
    	case ERR_CONNECTION_TERMINATED:
    		ErrorMessage("Download couldn't complete");
    		break;
    	// Any non-negative value is a byte count shown in kilobytes, for example 524,288 bytes as
    	// 512.
    	default:
    		progressDialog.setMax((int)fileSize >> 10 ); // x / 1024 kilobytes
    		progressDialog.setProgress(progress[0] >> 10); // x / 1024 kilobytes
    		break;
    	}
    }

    @Override
    protected void onPostExecute(Long result) {
    	// Dismissing here also closes the dialog after an error, then the result code goes to the
    	// activity.
    	progressDialog.dismiss();
    	GetActivity().onPostExecute(result);
    }
}
