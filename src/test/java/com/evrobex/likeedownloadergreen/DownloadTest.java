/*
 * Checks the download and edit buttons of MainActivity against a stored extraction result, with
 * Robolectric's DownloadManager shadow recording queued requests. A download with storage
 * permission swaps the button for a progress view and queues the stored URL with a destination in
 * the public Movies directory; without permission it only asks for it. The completion broadcast
 * turns the edit button into a check icon, and the edit button hands the stored file to the uCrop
 * editor.
 */
package com.evrobex.likeedownloadergreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private MainActivity activity;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow records requests enqueued on the activity's DownloadManager, so tests can
        // count and inspect them.
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // what onChefSuccess stores after an extraction
        activity.mainSlime.setUrl(ExtractTest.VIDEO);
        activity.mainSlime.setStr(activity.getString(R.string.key_content_filepath), "Movies/clip_4.mp4");
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void downloadWithPermissionQueuesStoredUrlIntoMovies() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_download).performClick();
        assertTrue(shown(R.id.download_progress));
        assertFalse(shown(R.id.btn_download));
        assertFalse(shown(R.id.btn_edit));

        // Polls up to 200 times, 10 ms apart, without running the main looper, so a request
        // enqueued off the main thread is still seen; the assert below fails if none came.
        for (int i = 0; i < 200 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(ExtractTest.VIDEO), request.getUri());
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The destination is the public Movies directory plus clip_4.mp4, the name at the end of
        // the stored path.
        assertEquals(Uri.fromFile(new File(movies, "clip_4.mp4")), request.getDestination());
    }

    @Test
    public void downloadWithoutPermissionOnlyAsksForIt() {
        // No permission is granted in this test, so the click only leads to a permission request:
        // no progress view and no queued download.
        activity.findViewById(R.id.btn_download).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertFalse(shown(R.id.download_progress));
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void completionBroadcastShowsCheckIcon() {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The broadcast reaches its receiver through the main looper, so the looper must be idled
        // before checking the button.
        shadowOf(Looper.getMainLooper()).idle();
        View edit = activity.findViewById(R.id.btn_edit);
        assertTrue(shown(R.id.btn_edit));
        assertFalse(edit.isClickable());
        assertEquals(R.drawable.ic_check_circle_twotone, shadowOf(edit.getBackground()).getCreatedFromResId());
    }

    @Test
    public void editOpensCropEditorOverTheDownloadedFile() {
        activity.findViewById(R.id.btn_edit).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The stored path is relative to external storage; input and output are the same file, so
        // the cropped result goes over the download.
        Uri file = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Movies/clip_4.mp4"));
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(file, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(file, crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        assertEquals(5000, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(5000, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
    }
}
