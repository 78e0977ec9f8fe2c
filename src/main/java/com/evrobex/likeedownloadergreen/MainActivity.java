/*
 * Drives the single screen that turns a pasted link into a download: onInput starts
 * Chef.ExtractUrlsRoutine on a new thread, and that routine answers through the ChefListener
 * callbacks onChefSuccess or onChefFailed. On success the derived file path is stored in mainSlime
 * under key_content_filepath. The download button, the edit button and the completion receiver all
 * read that key back, so they depend on a success callback having run first. ViewManager owns
 * every view change. This class only chooses which layout state to enter and posts the view work
 * to the UI thread when a callback arrives on the worker thread.
 */
package com.evrobex.likeedownloadergreen;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evrobex.likeedownloadergreen.frag.BigFragment;
import com.evrobex.likeedownloadergreen.helpers.Chef;
import com.evrobex.likeedownloadergreen.helpers.DownloadMane;
import com.evrobex.likeedownloadergreen.helpers.Slime;
import com.evrobex.likeedownloadergreen.listener.ChefListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class MainActivity extends AppCompatActivity implements ChefListener {
    private static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Written by ViewManager's search bar click listener when the clipboard holds a valid URL; it
     * is static, so it is shared across instances of this activity.
     */
    protected static String previousTargetUrl = "";
    ViewManager viewManager;
    /**
     * Set together in onChefSuccess and cleared to "" by resetUrls, never to null.
     */
    public String downloadableUrl, thumbnailUrl;
    public Slime mainSlime;
    BroadcastReceiver receiver;
    /**
     * Stays null until the search bar is first clicked, where ViewManager assigns it.
     */
    protected static ClipboardManager clipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before initViews and initReceivers, because the listeners and the receiver
        // installed there read it when they fire.
        mainSlime = new Slime(this);

        initViews();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        initReceivers();
    }

    @Override
    public void onBackPressed() {
        // A first back press closes the fragment as closeFrag does; the activity's default back
        // handling runs only when the holder is not visible.
        View fragHolder = findViewById(R.id.frag_holder);
        if (fragHolder.getVisibility() == View.VISIBLE) {
            closeFrag(fragHolder);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void initReceivers(){
        final String DOWNLOAD_COMPLETE = DownloadManager.ACTION_DOWNLOAD_COMPLETE;

        receiver = new BroadcastReceiver() {
            private int chunks = 0;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    String filepath = mainSlime.getStr(context.getString(R.string.key_content_filepath));
                    // Keeps only the last path segment for the log line: "Download/a.mp4" gives
                    // "a.mp4". With no '/', lastIndexOf returns -1 and substring(0) keeps the
                    // whole string.
                    filepath = filepath.substring(filepath.lastIndexOf('/') + 1);

                    Log.i(TAG, "Downloaded file! filePath=" + filepath);
                    // No download id is compared, so any completion broadcast this receiver gets
                    // switches to the finished layout with the non-clickable check icon.
                    viewManager.finishLayoutNoEdit();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(DOWNLOAD_COMPLETE));
    }

    private void initViews(){
        viewManager = new ViewManager(this);

        final ImageButton btnDownload = findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check WRITE_EXTERNAL_STORAGE permission
                if (ContextCompat.checkSelfPermission(btnDownload.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, this tap only shows the request with code 1 and
                    // starts nothing; a later tap after the grant takes the else branch.
                    ActivityCompat.requestPermissions((MainActivity) btnDownload.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                else {
                    Log.i(TAG, getString(R.string.download_start) + "\nDOWNLOADABLE URL:\n" + downloadableUrl);
                    // The buttons are hidden and the progress bar shown before the download
                    // starts, so the button cannot be tapped twice during one download.
                    viewManager.downloadLayout();

                    String filepath = mainSlime.getStr(getString(R.string.key_content_filepath));
                    String fileName = mainSlime.trimPath_toName(filepath);
                    Toast.makeText(btnDownload.getContext(), "Starting Download...", Toast.LENGTH_SHORT).show();

                    DownloadMane downloadMane = new DownloadMane();
                    // The source URL is read from mainSlime under key_content_url, not from the
                    // downloadableUrl field.
                    downloadMane.start(mainSlime.getStr(getString(R.string.key_content_url)), fileName, MainActivity.this);
                }
            }
        });

        final ImageButton btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initEditFragment();
            }
        });
    }

    /**
     * The id of the chosen menu item reaches the fragment through its arguments bundle. The
     * holder's child views are cleared and the new fragment replaces the one before.
     */
    public void initBigFragment(MenuItem item) {
        final int ID = item.getItemId();

        final Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.key_extra_menu_item_id), ID);

        final ConstraintLayout blurView = findViewById(R.id.blur_view);
        // The blur layer is shown with the holder; closeFrag hides both again.
        blurView.setVisibility(View.VISIBLE);

        BigFragment bigFragment = new BigFragment();
        bigFragment.setArguments(bundle);

        ConstraintLayout fragHolder = findViewById(R.id.frag_holder);
        // Views left in the holder are cleared before the replace transaction adds the fragment's
        // view.
        fragHolder.removeAllViews();
        fragHolder.setVisibility(View.VISIBLE);

        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.frag_holder, bigFragment, null)
                .commit();
    }

    public void initEditFragment() {
        final String filepathKey = getString(R.string.key_content_filepath);
        String filepath = mainSlime.getStr(filepathKey);
        // The stored path is relative to the external storage root, so "Download/a.jpg" is
        // resolved under that root.
        filepath = Environment.getExternalStorageDirectory().getPath() + "/" + filepath;

        Uri source = Uri.fromFile(new File(filepath));
        // Destination equals source, so a confirmed crop replaces the downloaded file in place.
        Uri destination = source;///< overwrites

        UCrop uCrop = UCrop.of(source, destination)
                .withMaxResultSize(Slime.MAX_RESULT_WIDTH, Slime.MAX_RESULT_HEIGHT);
        // UCrop opens its crop screen from this activity, which receives the outcome as an
        // activity result.
        uCrop.start(this);
    }

    /**
     * The View argument is never read; onBackPressed passes the holder itself.
     */
    public void closeFrag(View view) {
        ConstraintLayout fragHolder = findViewById(R.id.frag_holder);
        fragHolder.setVisibility(View.GONE);

        ConstraintLayout blur_view = findViewById(R.id.blur_view);
        blur_view.setVisibility(View.GONE);
    }

    protected void resetUrls() {
        downloadableUrl = "";
        thumbnailUrl = "";
    }

    /**
     * Order matters here: old results are cleared and the layout frozen before the worker starts,
     * so a stale thumbnail or button cannot show while extraction runs. A new thread is started
     * for every input, and earlier ones are not stopped.
     */
    protected void onInput(String inputUrl) {
        mainSlime.setUrl(inputUrl);
        resetUrls();
        viewManager.killKeyboard();
        viewManager.freezeLayout();

        new Thread( new Chef.ExtractUrlsRoutine(inputUrl, this) )
                .start();
    }

    /**
     * Runs on the extraction thread, so only plain state is set here; the view change is posted
     * through runOnUiThread.
     */
    @Override
    public void onChefSuccess(String downloadableUrl, final String thumbUrl) {
        Log.i(TAG, "onChefSuccess: " + downloadableUrl + ", " + thumbUrl);
        this.downloadableUrl = downloadableUrl;
        this.thumbnailUrl = thumbUrl;
        mainSlime.setUrl(downloadableUrl);
        // This is the path that the download button, the edit button and the completion receiver
        // later read back under key_content_filepath.
        String filepath = mainSlime.urlToFilepath(this.downloadableUrl);
        mainSlime.setStr( getString(R.string.key_content_filepath) , filepath);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewManager.thawLayout(thumbUrl);
            }
        });
    }

    @Override
    public void onChefFailed() {
        Log.e(TAG, "onChefFailed!");

        resetUrls();

        // The views may only be touched on the UI thread, and this callback arrives on the worker.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewManager.emptyLayout();
            }
        });
    }
}
