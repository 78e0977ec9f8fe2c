/*
 * Drives link extraction end to end against a local HTTP server that serves fake video pages and
 * one small PNG thumbnail. Each test starts the server on a free loopback port, points Picasso at
 * it, builds a fresh MainActivity, and feeds a link to the search bar by tapping it with a link in
 * the clipboard, by typing and pressing search, or by pasting. Results are read back from
 * mainSlime, from the activity's URL fields and from which views are shown, with waitFor letting
 * background work and the main looper run until a condition holds.
 */
package com.evrobex.likeedownloadergreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrobex.likeedownloadergreen.helpers.Slime;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtractTest {
    /**
     * The URL extraction should yield from page(): its escaped slashes undone and its query
     * dropped; DownloadTest stores it too.
     */
    static final String VIDEO = "https://video.like.video/asia_live/clip_4.mp4";
    /**
     * Static because the Picasso interceptor, installed once per sandbox, reads it through link at
     * each request and so targets the current test's server.
     */
    private static int port;

    private HttpServer server;
    private MainActivity activity;
    private View bar;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Requests are routed by path ending: video 1 names a thumbnail the server has, video
            // 2 one it answers with 404, video 3 puts the thumbnail under a cdn host instead of
            // videosnap, and plain has no video data.
            if (path.endsWith("/video/1")) {
                reply(exchange, "text/html", page("thumb_4.png"));
            } else if (path.endsWith("/video/2")) {
                reply(exchange, "text/html", page("missing.jpg"));
            } else if (path.endsWith("/video/3")) { // a video host but no thumbnail host
                reply(exchange, "text/html", new String(page("t.png")).replace("videosnap", "cdn").getBytes());
            } else if (path.endsWith("/plain")) {
                reply(exchange, "text/html", "<html><script>var a = 1;</script></html>".getBytes());
            } else if (path.endsWith("thumb_4.png")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
                reply(exchange, "image/png", png.toByteArray());
            } else {
                // A response length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        port = server.getAddress().getPort();

        // Picasso must not leave this machine: every thumbnail request goes to the local server
        // under the same path.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .downloader(new OkHttp3Downloader(new OkHttpClient.Builder()
                            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                    .url(link(chain.request().url().encodedPath())).build()))
                            .build()))
                    .build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this sandbox; it reads the current port
        }

        // Picasso's singleton can only be set before it is first used, so the activity is built
        // after it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bar = activity.findViewById(R.id.urlSearchBar);
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the server before the next test starts its own.
        server.stop(0);
    }

    /**
     * In the page, slashes appear as \/ and both URLs carry a query, so the tests check that
     * extraction undoes the escaping and strips ?x=1 and ?y=2.
     */
    static byte[] page(String thumb) {
        return ("<html><head><title>clip</title></head><body><script>window.data = {"
                + "\"video\":\"https:\\/\\/video.like.video\\/asia_live\\/clip_4.mp4?x=1\","
                + "\"cover\":\"https:\\/\\/videosnap.like.video\\/asia_live\\/" + thumb + "?y=2\"};"
                + "</script></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String link(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round moves the main looper's clock on by 50 ms and sleeps 10 ms of real time for
        // background threads; after 300 rounds the final assert fails the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private String pref(int key) {
        return activity.mainSlime.getStr(activity.getString(key));
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tapBarWithClip(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // With null the clipboard is left as it is, which is empty in a fresh test.
        if (text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        }
        bar.performClick();
    }

    @Test
    public void tapWithLinkInClipboardExtractsVideoAndShowsPreview() throws Exception {
        tapBarWithClip(link("/like.video/@someone/video/1"));
        // While extraction runs the loader is shown and the bar ignores taps.
        assertTrue(shown(R.id.glowing_loader));
        assertFalse(bar.isClickable());

        waitFor(() -> shown(R.id.btn_download));
        assertEquals(VIDEO, pref(R.string.key_content_url));
        assertEquals("Movies/clip_4.mp4", pref(R.string.key_content_filepath));
        assertEquals(VIDEO, activity.downloadableUrl);
        // thumbnailUrl keeps the real host; only Picasso's own requests are redirected.
        assertEquals("https://videosnap.like.video/asia_live/thumb_4.png", activity.thumbnailUrl);
        assertTrue(shown(R.id.preview_image));
        assertFalse(shown(R.id.glowing_loader));
        assertTrue(activity.findViewById(R.id.btn_download).isClickable());
        assertTrue(bar.isClickable());
        ImageView preview = activity.findViewById(R.id.preview_image);
        assertNotNull(preview.getDrawable());
        // A drawable not made from the error resource means the served PNG was loaded.
        assertNotEquals(R.drawable.kanye_shrug, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchActionExtractsAndAFailedThumbnailShowsTheErrorImage() throws Exception {
        EditText edit = (EditText) ((ViewGroup) bar).getChildAt(0);
        for (char c : link("/video/2").toCharArray()) {
            edit.append(String.valueOf(c)); // typing starts nothing
        }
        assertFalse(shown(R.id.glowing_loader));

        // The keyboard search action is what starts extraction of the typed link.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(R.id.btn_download));
        assertEquals(VIDEO, pref(R.string.key_content_url));
        ImageView preview = activity.findViewById(R.id.preview_image);
        // missing.jpg gets a 404, so Picasso's failure leaves the kanye_shrug error drawable.
        assertEquals(R.drawable.kanye_shrug, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pageWithoutVideoOrThumbnailOrUnreachableEmptiesLayout() throws Exception {
        // A page without video data, a 404 page and a page whose thumbnail is on another host must
        // each end with the loader gone and nothing to download.
        for (String path : new String[] {"/like.video/plain", "/like.video/gone", "/like.video/video/3"}) {
            EditText edit = (EditText) ((ViewGroup) bar).getChildAt(0);
            // Clearing first resets the previous round, then the whole link arrives in one change
            // as a paste does, which starts loading at once.
            edit.setText("");
            edit.setText(link(path)); // pasted
            assertTrue(shown(R.id.glowing_loader));
            // No download button will appear, so the wait is for the loader to go away.
            waitFor(() -> !shown(R.id.glowing_loader));
            assertFalse(shown(R.id.btn_download));
            assertFalse(shown(R.id.preview_image));
            assertTrue(bar.isClickable());
            assertEquals("", activity.downloadableUrl);
        }
    }

    @Test
    public void tapWithoutLinkInClipboardShowsInvalidUrlToast() {
        tapBarWithClip(null);
        assertEquals(activity.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        tapBarWithClip("just some text");
        // Both taps show a toast, the first with the invalid URL text, and neither starts loading
        // nor stores a URL.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(shown(R.id.glowing_loader));
        assertEquals("", pref(R.string.key_content_url));
    }

    @Test
    public void clearingTheBarResetsUrlsAndEmptiesLayout() throws Exception {
        tapBarWithClip(link("/like.video/@someone/video/1"));
        waitFor(() -> shown(R.id.btn_download));

        ((EditText) ((ViewGroup) bar).getChildAt(0)).setText("");
        assertEquals("", activity.downloadableUrl);
        assertEquals("", activity.thumbnailUrl);
        assertFalse(shown(R.id.btn_download));
        assertFalse(shown(R.id.preview_image));
    }

    @Test
    public void urlRules() {
        assertTrue(Slime.isValidUrl("https://l.likee.video/v/abc"));
        assertTrue(Slime.isValidUrl("https://like.video/@a/video/1"));
        assertFalse(Slime.isValidUrl("https://example.org/video/1"));

        // trimUrl strips surrounding spaces and the query string; a URL without either comes back
        // unchanged.
        assertEquals("https://h/a.mp4", Slime.trimUrl("  https://h/a.mp4?x=1&y=2 "));
        assertEquals("https://h/a.mp4", Slime.trimUrl("https://h/a.mp4"));

        Slime slime = activity.mainSlime;
        // trimPath_toName keeps the text after the last slash without its query; urlToFilepath
        // prefixes that name with Movies/.
        assertEquals("page.php", slime.trimPath_toName("https://example.org/blog/page.php?id=1&lang=en"));
        assertEquals("c.mp4", slime.trimPath_toName("c.mp4"));
        assertEquals("Movies/a.mp4", slime.urlToFilepath("https://h/x/a.mp4"));
    }
}
