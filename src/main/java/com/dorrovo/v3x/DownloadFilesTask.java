/*
 * Downloads one remote file to local storage on a background thread while a progress dialog is
 * shown, then hands the numeric result back to the hosting context. doInBackground takes a URL and
 * a target path and first deletes leftover .pak and .zip files. Above Froyo it enqueues the
 * transfer with the system DownloadManager and polls that request's row every 150 ms; on older
 * levels it streams the file itself over HttpURLConnection. Progress and failures share
 * publishProgress: negative values are ERR_ codes or a negated DownloadManager reason, and
 * non-negative values are byte counts, which onProgressUpdate turns into dialogs or KiB progress.
 * onPostExecute unregisters both broadcast receivers and passes the result to the context, which
 * must be a DownloadManagerImpl.
 */
package com.dorrovo.v3x;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

//------------------------------------------------------------------------------------------------
public class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

    //------------------------------------------------------------------------------------------------
    final String        LOG_TAG = "DownloadFilesTask";
    //------------------------------------------------------------------------------------------------

    public  static final String URL_DISTRIBUTION    = "http://www.downloads.example/files/";
    public  static final String URL_NAS_SERVER      = "http://203.0.113.11/~homeserver/";

    /**
     * ERR_ codes travel on the same progress channel as byte counts, so they must all stay
     * negative; ERR_OK is -1 rather than 0 because 0 already means "zero bytes so far".
     */
    public  static final int    ERR_OK              = -1;
    public  static final int    ERR_NO_SERVER       = -404;
    public  static final int    ERR_PAUSED          = -2;
    public  static final int    ERR_OFFLINE         = -1000;
    public  static final int    ERR_CANT_WRITE      = -1001;
    public  static final int    ERR_CONNECTION_TERMINATED = -1002;
    public  static final int    ERR_NO_SPACE        = -1006;

    /**
     * Used to register receivers, read resources and show dialogs, and cast to DownloadManagerImpl
     * in onPostExecute, so it must be an activity of that type.
     */
    Context                 m_Context;																	// Context
    /**
     * Expected total in bytes; written by the worker thread and read on the UI thread by
     * onProgressUpdate to set the dialog maximum.
     */
    long                    fileSize;
    /**
     * Suffix appended to the progress number format; written only by networkReceiver when a
     * connectivity broadcast arrives.
     */
    String                  strNetworkType;

    //for 2.3+
    private ProgressDialog progressDialog;
    BroadcastReceiver       networkReceiver;
    /**
     * Holds a DownloadManager STATUS_ value written by mReceiver on the main thread and read by
     * the polling loop on the worker thread, hence volatile; reset to 0 before each enqueue so an
     * earlier run's value is not reused.
     */
    public  volatile int           status;
    BroadcastReceiver       mReceiver;
    DownloadManager.Request mRequest;
    /**
     * Id returned by enqueue; both the polling loop and mReceiver query the download row by this
     * id.
     */
    long                    mQueuedRequest;

    //------------------------------------------------------------------------------------------------
    public DownloadFilesTask(Context context) {
        m_Context = context;
    }

    //------------------------------------------------------------------------------------------------
    Context GetActivity() {
        return m_Context;
    }
    //------------------------------------------------------------------------------------------------
    void CleanupPackages(File dir, String extension)
    {
        // Local filter that accepts any name ending in the given suffix, e.g. ".pak" matches
        // "data.pak" but not "data.pak.tmp".
        class FilterExtension implements FilenameFilter {
            private String ext;
            public FilterExtension(String ext) {
                this.ext = ext;
            }
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(ext);
            }
        }

        FilterExtension filter = new FilterExtension(extension);
        String[] list = dir.list(filter);

        if (list.length!=0) {
            for (int i=0; i<list.length; i++) {
                // Each match is deleted by its full path; a failed delete is ignored and the loop
                // continues with the next name.
                File file = new File(dir.getAbsolutePath() + "/" + list[i]);
                file.delete();
            }
        }
    }

    /**
     * Compares a requested byte count with free space on the volume holding the app's external
     * files directory; the block count is cast to long before multiplying so that, for example,
     * 1,000,000 blocks of 4096 bytes gives 4,096,000,000 instead of overflowing int.
     */
    public boolean checkDiskSpace(long value)
    {
        StatFs stat = new StatFs(GetActivity().getExternalFilesDir(null).getAbsolutePath());
        long spaceAvailable = (long)stat.getAvailableBlocks() * stat.getBlockSize();
        return (value <= spaceAvailable);
    }

    /* Checks if external storage is mounted read-only */
    public boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    // ----------------------------------------------------------------------
    public String GetExistingPackage(String fn)
    {
        File f;
        f = new File(Environment.getExternalStorageDirectory(), fn);
        if (f != null && f.exists())
            return f.getAbsolutePath();

        f = new File(GetActivity().getExternalFilesDir(null), fn);
        if (f != null && f.exists())
            return f.getAbsolutePath();

        return null;
    }

    /**
     * Resolves filename inside the app's external files directory; any Throwable is logged and
     * null returned, so callers must handle null.
     */
    public String generateSaveFileName(String filename) {
        String  fullpath = null;
        try {
            File    file;
            file = new File(GetActivity().getExternalFilesDir(null), filename);
            fullpath = file.getAbsolutePath();
        } catch (Throwable Ex) {
            Log.v(LOG_TAG, "Can't generate file for "+filename);
        }

        return fullpath;
    }

    // ----------------------------------------------------------------------
    public boolean isOnline() {
        // Returns false whenever the lookup throws, which includes getActiveNetworkInfo returning
        // null when no network is active.
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            result = ni.isConnectedOrConnecting();
        } catch (Exception e) {
        }
        return result;
    }

    // ----------------------------------------------------------------------
    @Override
    protected Long doInBackground(String... file) {
        // When offline nothing is registered or deleted; ERR_OFFLINE is published for the error
        // dialog and returned.
        if (isOnline()==true) {
            try {
                // Old package files are removed before every download; a failure here is only
                // logged and the download still proceeds.
                CleanupPackages(GetActivity().getExternalFilesDir(null), ".pak");
                CleanupPackages(GetActivity().getExternalFilesDir(null), ".zip");
            } catch (Throwable Ex) {
                Log.v(LOG_TAG, Ex.getMessage());
            }
            // Parsed argument
            String  remoteUrl = file[0];
            // The caller must pass at least two arguments: the remote URL first, then the
            // destination path.
            String  localPath = file[1];

            // Tracks the current network type for the progress display
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only mobile, Wi-Fi and WiMAX change the label; any other network type leaves
                    // the previous label in place.
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        NetworkInfo aNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        if (aNetworkInfo != null) {
                            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                                strNetworkType = "| Mobile";
                            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                                strNetworkType = "| Wi-Fi";
                            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                                strNetworkType = "| WiMAX";
                        }
                    }
                }
            };
            // Registered on every online path and unregistered in onPostExecute, which null-checks
            // it.
            GetActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            // Above Froyo the transfer is delegated to DownloadManager; older levels use the
            // manual HTTP branch below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                // Cleared before the request exists, so the polling loop sees 0 (no matching case)
                // until mReceiver reports an outcome.
                status = 0;

                // On any completion broadcast, reads the STATUS column of this task's request,
                // looked up by mQueuedRequest rather than by the broadcast's id, into status for
                // the polling loop to act on.
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                            intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                            DownloadManager mgr = (DownloadManager) GetActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Query query = new DownloadManager.Query();
                            Cursor c = mgr.query(query.setFilterById(mQueuedRequest));
                            if (c.moveToFirst()) {
                                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                status = c.getInt(columnIndex);
                            }
                            c.close();
                        }
                    }
                };

                // Removes any previous file at the destination before the request is enqueued.
                File destFile = new File(localPath);
                if (destFile.exists())
                    destFile.delete();

                Log.v(LOG_TAG, remoteUrl);
                Uri mURI = Uri.parse(remoteUrl);
                // Only the last path segment is kept because DownloadManager places the file in
                // the app's external files directory, e.g. ".../files/data.pak" becomes
                // "data.pak"; the result ends up at localPath only if localPath already points
                // into that directory.
                String mBaseFilename = localPath.substring(localPath.lastIndexOf("/") + 1);
                mRequest = new DownloadManager.Request(mURI);
                mRequest.setDestinationInExternalFilesDir(GetActivity(), null, mBaseFilename);
                // Mobile and Wi-Fi are both allowed, and roaming is permitted too.
                mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                mRequest.setAllowedOverRoaming(true);
                mRequest.setDescription("Additional contents");
                mRequest.setTitle(GetActivity().getResources().getText(R.string.DOWNLOAD_TITLE));

                // Registered before enqueue so a completion broadcast arriving right after enqueue
                // is not missed.
                GetActivity().registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                DownloadManager mDownloadMgr = (DownloadManager) GetActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                mQueuedRequest = mDownloadMgr.enqueue(mRequest);

                Cursor mCursor;

                // Outer loop waits until DownloadManager reports a non-negative total size,
                // publishing ERR_PAUSED every 150 ms meanwhile; the inner loop below then tracks
                // the transfer until it ends.
                while (true) {
                    DownloadManager.Query mQuery = new DownloadManager.Query();
                    mCursor = mDownloadMgr.query(mQuery.setFilterById(mQueuedRequest));
                    if (mCursor == null) {
                        publishProgress(ERR_PAUSED);
                    } else {
                        // Wait until the download manager knows the total size
                        if (!mCursor.moveToFirst()) {
                            // The row for this id no longer exists, so the transfer is treated as
                            // terminated.
                            mCursor.close();
                            publishProgress(ERR_CONNECTION_TERMINATED);
                            return (long) ERR_CONNECTION_TERMINATED;
                        }
                        int columnTotalSize = mCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        // The total column is -1 while the size is still unknown, which keeps the
                        // outer loop waiting.
                        fileSize = mCursor.getInt(columnTotalSize);
                        if (fileSize >= 0) {
                            // A reported size below 65536 bytes is treated as a server error: the
                            // request is removed from DownloadManager and
                            // ERR_CONNECTION_TERMINATED returned.
                            if (fileSize < 65536) {
                                Log.v(LOG_TAG, "Server error");
                                Log.v(LOG_TAG, "File: " + mURI);
                                Log.v(LOG_TAG, "Size: " + fileSize);
                                publishProgress(ERR_CONNECTION_TERMINATED);
                                mCursor.close();
                                mDownloadMgr.remove(mQueuedRequest);
                                return (long) ERR_CONNECTION_TERMINATED;
                            }
                            long    oFileRead=0;
                            long    fileRead=0;
                            // With a 10,000,000-byte file the step is 100,000, so a byte count is
                            // published only after more than 100,000 new bytes, about 100 updates
                            // in all.
                            long    step = fileSize / 100;    // 1%

                            publishProgress(0);
                            mCursor.close();

                            // Polls the row every 150 ms until success, failure or disappearance;
                            // each path that returns closes the cursor first.
                            while (true) {
                                DownloadManager.Query mQuery1 = new DownloadManager.Query();
                                mCursor = mDownloadMgr.query(mQuery1.setFilterById(mQueuedRequest));
                                if (mCursor.moveToFirst()) {
                                    int columnIndex = mCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                    // A paused row shows the paused message; otherwise the outcome
                                    // comes from status as set by mReceiver, not from the cursor's
                                    // own status column.
                                    if ((mCursor.getCount() == 0) || (mCursor.getInt(columnIndex) == DownloadManager.STATUS_PAUSED)) {
                                        publishProgress(ERR_PAUSED);
                                    } else {
                                        switch (status) {
                                            // Running and the literal value 3 both show the paused
                                            // message, then fall through to the byte-count update.
                                            case DownloadManager.STATUS_RUNNING:
                                            case 3:
                                                publishProgress(ERR_PAUSED);
                                                break;
                                            case DownloadManager.STATUS_SUCCESSFUL:
                                                // Success ends the task with 0, which onPostExecute
                                                // forwards to the activity.
                                                publishProgress(ERR_OK);
                                                mCursor.close();
                                                return 0l;
                                            case DownloadManager.STATUS_FAILED:
                                                int columnReason = mCursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                                                int reason = mCursor.getInt(columnReason);
                                                mCursor.close();
                                                // The DownloadManager reason is negated so the
                                                // failure travels on the negative error channel and
                                                // as the task result.
                                                publishProgress(-reason);
                                                return (long) (-reason);
                                        }
                                    }
                                    columnIndex = mCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                                    fileRead = mCursor.getInt(columnIndex);
                                    columnIndex = mCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                                    // The total is re-read on every poll so the dialog maximum
                                    // follows the size the server reports.
                                    fileSize = mCursor.getInt(columnIndex);
                                    // Throttles updates to roughly one per 1% of the file, as
                                    // computed in step.
                                    if (fileRead - oFileRead > step) {
                                        publishProgress((int) (fileRead));
                                        oFileRead = fileRead;
                                    }
                                } else {
                                    // The row vanished mid-transfer, so the download counts as
                                    // terminated.
                                    mCursor.close();
                                    publishProgress(ERR_CONNECTION_TERMINATED);
                                    return (long) ERR_CONNECTION_TERMINATED;
                                }

                                try {
                                    // An interrupt is only logged; polling continues.
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mCursor.close();
                            }
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            // The size is still unknown but mReceiver has already reported a
                            // failure, so its reason is returned negated.
                            int columnReason = mCursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                            int reason = mCursor.getInt(columnReason);
                            mCursor.close();
                            publishProgress(-reason);
                            return (long) (-reason);
                        } else
                            publishProgress(ERR_PAUSED);

                        // Waits 150 ms before asking DownloadManager for the size again.
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mCursor.close();
                    }
                }
            } else {
                // Manual streaming path for Froyo and earlier, without DownloadManager.
                InputStream in = null;
                OutputStream out = null;
                HttpURLConnection conn;

                try {
                    URL url = new URL(remoteUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);
                    // A malformed URL or any connection failure is reported as ERR_NO_SERVER
                    // before any file is touched.
                    conn.connect();
                } catch (MalformedURLException ex) {
                    publishProgress(ERR_NO_SERVER);
                    return (long) ERR_NO_SERVER;
                } catch (IOException e) {
                    publishProgress(ERR_NO_SERVER);
                    return (long) ERR_NO_SERVER;
                }
                // getContentLength returns -1 when the server sends no length, so a missing length
                // also fails the 4096 check and is reported as ERR_NO_SERVER.
                fileSize = conn.getContentLength();
                if (fileSize < 4096) {
                    publishProgress(ERR_NO_SERVER);
                    conn.disconnect();
                    return (long) ERR_NO_SERVER;
                }
                long    oFileRead=0;
                long    fileRead=0;
                long    step = fileSize / 100;    // 1%

                // Data is copied in 1 KiB chunks and fileRead counts the bytes written.
                byte[] buffer = new byte[1024];
                publishProgress(0);

                File destFile = new File(localPath);
                if (destFile.exists())
                    destFile.delete();

                try {
                    // this will be used to read the data from the server
                    in = conn.getInputStream();

                    // this will be used to write the downloaded data into the file
                    out = new FileOutputStream(localPath);

                    // this is where the file is being downloaded
                    int l;
                    // Reads until end of stream; progress is published only after more than step
                    // new bytes.
                    while ((l = in.read(buffer)) > 0) {
                        if (l > 0) {
                            out.write(buffer, 0, l);
                            fileRead += l;
                            if (fileRead-oFileRead > step) {
                                publishProgress((int) (fileRead));
                                oFileRead = fileRead;
                            }
                        }
                    }
                    // A short transfer, e.g. the stream ending at 300,000 of 500,000 bytes,
                    // deletes the partial file and returns ERR_CONNECTION_TERMINATED.
                    if (fileRead != fileSize) {
                        destFile.delete();
                        publishProgress(ERR_CONNECTION_TERMINATED);
                        return (long) ERR_CONNECTION_TERMINATED;
                    } else {
                        // On success execution leaves the try block and reaches the final return
                        // of 0.
                        publishProgress(ERR_OK);
                    }
                } catch (MalformedURLException ex) {
                    publishProgress(ERR_CONNECTION_TERMINATED);
                    return (long) ERR_CONNECTION_TERMINATED;
                } catch (ProtocolException ex) {
                    // Protocol errors remove the partial file before reporting the connection as
                    // terminated.
                    destFile.delete();
                    publishProgress(ERR_CONNECTION_TERMINATED);
                    return (long) ERR_CONNECTION_TERMINATED;
                } catch (FileNotFoundException ex) {
                    // FileOutputStream could not open the destination, so no file was created and
                    // none is deleted; this catch must precede the IOException catch because
                    // FileNotFoundException is a subclass of it.
                    publishProgress(ERR_CANT_WRITE);
                    return (long) ERR_CANT_WRITE;
                } catch (IOException ex) {
                    // Any other I/O error during the copy deletes the partial file and reports
                    // ERR_CANT_WRITE.
                    destFile.delete();
                    publishProgress(ERR_CANT_WRITE);
                    return (long) ERR_CANT_WRITE;
                } finally {
                    // Both streams are closed on every exit path, including the early returns
                    // above, and close errors are ignored.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }
        } else {
            publishProgress(ERR_OFFLINE);
            return (long) ERR_OFFLINE;
        }

        // Reached only by the manual path after a complete transfer; the DownloadManager path
        // always returns from inside its loops.
        return 0l;
    }
    

    // ----------------------------------------------------------------------
    @Override
    protected void onPreExecute() {
        // Starts indeterminate with a maximum of 0 until the first byte-count update sets the
        // maximum; not cancelable, so the user cannot dismiss it while the transfer runs.
        progressDialog = new ProgressDialog(GetActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(GetActivity().getResources().getText(R.string.DOWNLOAD_TITLE));
        progressDialog.setMax(0);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    // ----------------------------------------------------------------------
    private void ErrorMessage(String value) {
        // Shows an alert with the error text and also copies the text into the progress dialog,
        // which stays open until onPostExecute dismisses it.
        AlertDialog dlg=new AlertDialog.Builder(GetActivity())
                .setTitle(GetActivity().getResources().getText(R.string.DOWNLOAD_ERROR))
                .setMessage(value)
                .create();
        dlg.show();
        progressDialog.setMessage(value);
    }

    // ----------------------------------------------------------------------
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // parsed argument
        switch (progress[0]) {
            // progress[0] is matched against the ERR_ codes first; any value that matches none of
            // them is treated as a byte count in the default branch.
            case ERR_OFFLINE: {
                ErrorMessage(GetActivity().getResources().getText(R.string.DOWNLOAD_ERR_OFFLINE).toString());
                break;
            }
            case ERR_NO_SERVER: {
                ErrorMessage(GetActivity().getResources().getText(R.string.DOWNLOAD_ERR_NO_SERVER).toString());
                break;
            }
            case ERR_PAUSED: {
                progressDialog.setMessage(GetActivity().getResources().getText(R.string.DOWNLOAD_PAUSED));
                break;
            }
            case ERR_CONNECTION_TERMINATED: {
                ErrorMessage(GetActivity().getResources().getText(R.string.DOWNLOAD_ERR_CONNECTION_TERMINATED).toString());
                break;
            }
            case ERR_CANT_WRITE: {
                ErrorMessage(GetActivity().getResources().getText(R.string.DOWNLOAD_ERR_CANT_WRITE).toString());
                break;
            }
            case ERR_NO_SPACE: {
                ErrorMessage(GetActivity().getResources().getText(R.string.DOWNLOAD_ERR_NO_SPACE).toString());
                break;
            }
            case ERR_OK: {
                progressDialog.setMessage(GetActivity().getResources().getText(R.string.DOWNLOAD_DONE));
                progressDialog.dismiss();
                break;
            }
            default: {
                // setProgressNumberFormat exists only from Honeycomb on, so older levels keep the
                // default number format.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    progressDialog.setProgressNumberFormat("%1d / %2d KiB "+strNetworkType);
                // The cast and the shift convert bytes to KiB, e.g. 5,242,880 bytes gives a
                // maximum of 5120.
                progressDialog.setMax((int)(fileSize)>>10);
                // The byte count is shifted the same way, so 1,048,576 bytes read shows as 1024
                // KiB.
                progressDialog.setProgress(progress[0]>>10);
                // The bar stays indeterminate only while the total size is zero.
                progressDialog.setIndeterminate((fileSize==0) ? true : false);
                progressDialog.setMessage(GetActivity().getResources().getText(R.string.DOWNLOAD_TITLE));
                break;
            }
        }
    }
    
    // ----------------------------------------------------------------------
    @Override
    protected void onPostExecute(Long result) {
        //--------------------------------------------------------------------
        // Unregister Receivers
        if( mReceiver != null )
            GetActivity().unregisterReceiver(mReceiver);
        // Both receivers were registered in doInBackground; the null checks cover the offline
        // path, which registers neither, and the pre-Gingerbread path, which never creates
        // mReceiver.
        if(networkReceiver != null)
            GetActivity().unregisterReceiver(networkReceiver);
        //--------------------------------------------------------------------
        progressDialog.dismiss();
        // The hosting context must be a DownloadManagerImpl, or this cast throws
        // ClassCastException.
        DownloadManagerImpl  value = (DownloadManagerImpl) GetActivity();
        value.onPostExecute(result);
    }
}
