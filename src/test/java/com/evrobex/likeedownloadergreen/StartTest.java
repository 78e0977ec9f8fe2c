/*
 * Checks the state of a freshly built MainActivity: a toolbar menu with exactly the about and
 * privacy policy items, only the search bar visible among the listed views, the shared preferences
 * file already holding its two content keys, and a registered receiver for download completion.
 */
package com.evrobex.likeedownloadergreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.evrobex.likeedownloadergreen.helpers.Slime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsToolbarMenuAndSearchBarOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(2, menu.size());
        assertNotNull(menu.findItem(R.id.action_about));
        assertNotNull(menu.findItem(R.id.action_pp));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.urlSearchBar).getVisibility());
        int[] hidden = {R.id.preview_image, R.id.glowing_loader, R.id.btn_download, R.id.btn_edit,
                R.id.download_progress, R.id.frag_holder, R.id.blur_view};
        for (int id : hidden) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        SharedPreferences prefs = activity.getSharedPreferences(
                activity.getString(R.string.key_shared_prefs_file), 0);
        // Reading with a null default makes a key that was never written fail, so start must store
        // an empty URL and the default file path.
        assertEquals("", prefs.getString("content_url", null));
        assertEquals(Slime.VALUE_DEFAULTS[1], prefs.getString("content_filepath", null));

        // This receiver is what the completion broadcast sent in DownloadTest reaches.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }
}
