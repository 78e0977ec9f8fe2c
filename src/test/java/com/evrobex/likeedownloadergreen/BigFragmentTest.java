/*
 * Opens the about and privacy policy pages from the toolbar menu of a freshly built MainActivity
 * and checks what they show and how they close. Each test goes through choose, which fires a menu
 * item, runs queued main-looper work, asserts that the overlay and the page holder are visible
 * with one page inside, and returns that page. Closing is checked both by tapping the overlay and
 * by the back key, where the first press only hides the page.
 */
package com.evrobex.likeedownloadergreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Chooses a toolbar menu item as a user does; its android:onClick reaches initBigFragment. */
    private View choose(int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        // Runs work queued on the main looper so that the page and overlay changes have landed
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blur_view).getVisibility());
        ViewGroup holder = activity.findViewById(R.id.frag_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // One child means getChildAt(0) is the page itself.
        assertEquals(1, holder.getChildCount());
        return holder.getChildAt(0);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutItemShowsAboutPage() {
        ViewGroup page = (ViewGroup) choose(R.id.action_about);
        // The about page's second child holds its body text.
        assertEquals(activity.getString(R.string.about_body), ((TextView) page.getChildAt(1)).getText().toString());
    }

    @Test
    public void privacyPolicyItemShowsProPolicy() {
        View page = choose(R.id.action_pp);
        String[] pro = activity.getResources().getStringArray(R.array.pp_section_body_pro);
        // The privacy page's first body text must be the first entry of the pro section array.
        assertEquals(pro[0], text(page, R.id.text_body_1));
    }

    @Test
    public void tapOnOverlayClosesPage() {
        choose(R.id.action_about);
        activity.findViewById(R.id.blur_view).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.frag_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.blur_view).getVisibility());
    }

    @Test
    public void backPressClosesPageFirstThenGoesBack() {
        choose(R.id.action_pp);
        // The first back press hides the page but must not finish the activity; only the second
        // one does.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.frag_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.blur_view).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
