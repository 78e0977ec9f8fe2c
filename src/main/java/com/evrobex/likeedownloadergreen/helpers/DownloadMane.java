/*
 * Hands one media URL to the system DownloadManager, saving the file under the public Movies
 * directory with a notification on completion. start stores the manager, URI and file name in
 * fields and then runs the request-building Runnable on a new thread. That Runnable reads the
 * fields when it runs, so a second start call on the same instance may change what the first
 * thread enqueues.
 */
package com.evrobex.likeedownloadergreen.helpers;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

public class DownloadMane {
    private static final String TAG = DownloadMane.class.getCanonicalName();

    private DownloadManager downloadManager;
    private Uri targetUri;
    private String fileName;

    private Runnable downloadVideo = new Runnable() {
        @Override
        public void run() {
            DownloadManager.Request request =
                    new DownloadManager.Request(targetUri);
            request.setTitle("Likee Video");
            // The file name is taken as given and placed directly inside the public Movies
            // directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, fileName);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Lets the media scanner index the finished file so that gallery apps can list it.
            request.allowScanningByMediaScanner();

            downloadManager.enqueue(request);
        }
    };

    public void start(String url, String fileName, Context context){
        Log.i(TAG,"downloading media at url: "+url);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        targetUri = Uri.parse(url);
        this.fileName = fileName;

        new Thread(downloadVideo).start();
        //use Runnable to handle sys stuff off the main thread
    }
}
