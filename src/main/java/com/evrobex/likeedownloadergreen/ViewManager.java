/*
 * Holds the main screen's views and switches them between layout states. emptyLayout shows
 * nothing, and freezeLayout shows the loader during extraction. thawLayout starts the preview
 * load, whose Picasso callback then reveals the download button. downloadLayout shows progress,
 * and finishLayout or finishLayoutNoEdit mark the end. The search bar listeners feed URLs into
 * MainActivity.onInput when text is confirmed, pasted, or copied in from the clipboard on click.
 * The constructor looks up views with findViewById, so it needs the activity's content view to be
 * set already.
 */
package com.evrobex.likeedownloadergreen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.evrobex.likeedownloadergreen.helpers.Slime;
import com.evrobex.likeedownloadergreen.views.BouncyInterpolator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.varunest.loader.TheGlowingLoader;

/**
 * Consists of helper methods dealing with the views/layout of the app
 */
public class ViewManager {
    private static String TAG = ViewManager.class.getCanonicalName();
    MaterialSearchBar searchBar; ImageButton downloadButton, editButton; ProgressBar downloadProgress;
    public WebView preview_webview;
    MainActivity mainActivity;
    Animation bounce;
    ImageView preview_image;
    TheGlowingLoader glowingLoader;
    /**
     * Milliseconds; initAnimations sets this over the duration in the bouncy animation resource.
     */
    public static final long ANIM_DURATION_ENTRANCE = 1100;

    public ViewManager(Context context){
        // The cast throws ClassCastException for any Context that is not MainActivity.
        this.mainActivity = (MainActivity) context;

        initViews();
        initAnimations();
    }

    private void initViews(){
        preview_image = mainActivity.findViewById(R.id.preview_image);
        glowingLoader = mainActivity.findViewById(R.id.glowing_loader);
        downloadButton = mainActivity.findViewById(R.id.btn_download);
        searchBar = mainActivity.findViewById(R.id.urlSearchBar);
        editButton = mainActivity.findViewById(R.id.btn_edit);
        downloadProgress = mainActivity.findViewById(R.id.download_progress);

        initSearchBarListeners();
        initWebView();
    }

    private void initWebView() {
        preview_webview = mainActivity.findViewById(R.id.preview_webview);
        preview_webview.setWebViewClient( new WebViewCudder() );
    }

    private void initSearchBarListeners(){
        Toolbar toolbar = mainActivity.findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the menu inflated in
        // MainActivity.onCreateOptionsMenu appears on it.
        mainActivity.setSupportActionBar(toolbar);

        searchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                Log.i(TAG, "Search state: \"enabled\" = " + enabled);
            }
            @Override
            public void onSearchConfirmed(CharSequence text) {
                Log.i(TAG, "User searched: " + text);
                // Surrounding whitespace is dropped before the text reaches onInput.
                String url = text.toString().trim();
                mainActivity.onInput(url);
            }
            @Override
            public void onButtonClicked(int buttonCode) {
                Log.i(TAG, "Button Clicked! code=" + buttonCode);
            }
        });

        searchBar.addTextChangeListener(new TextWatcher() {
            // Holds the number of characters about to be replaced, captured in beforeTextChanged
            // for the comparison in onTextChanged.
            int oldCount;
            public void resetOldCount(){oldCount = 0;}
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                oldCount = count;
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Deleting a single character also lands here, because oldCount is 1 and count is 0.
                if(count == 0 && oldCount != 0)/// cleared, regardless of previous length
                {
                    Log.i(TAG, "Event: Cleared search bar");
                    mainActivity.resetUrls();
                    killKeyboard();
                    emptyLayout();
                }
                else if( (count - oldCount)> 1 ) { // pasted
                    Log.i(TAG, "Event: Text pasted in search bar");
                    String url = charSequence.toString().trim();
                    mainActivity.onInput(url);
                }
            }
            @Override
            public void afterTextChanged(Editable editable){}
        });

        // Set clipboard to text on click of search bar
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first triggers the watcher's cleared branch when the bar had text. It
                // also makes the later setText an insert into an empty bar.
                searchBar.setText("");

                String newUrl = "";
                MainActivity.clipboardManager = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData primaryClip = MainActivity.clipboardManager.getPrimaryClip();
                if (primaryClip != null) {
                    // Only the first item of the clip is read; a non-text item leaves newUrl
                    // empty.
                    CharSequence clipText = primaryClip.getItemAt(0).getText();
                    if (clipText != null) {
                        newUrl = clipText.toString();
                    }
                }
                else {
                    Log.e(TAG, "ClipboardManager failed to get primary clip");
                }
                newUrl = newUrl.trim();

                if( Slime.isValidUrl(newUrl) ) { // New URL copied
                    Log.i(TAG, "Found valid URL in primary clip:\n" + newUrl);
                    MainActivity.previousTargetUrl = newUrl;
                    // Setting the text fires the TextWatcher as an insert of more than one
                    // character, which calls onInput. No direct call is needed here.
                    searchBar.setText(newUrl);
                }
                else {
                    Log.i(TAG, "Did NOT find new URL in primary clip\n" + newUrl);
                    // On an invalid clip, the bar stays empty after the earlier setText("").
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.invalid_url), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initAnimations() {
        bounce = AnimationUtils.loadAnimation(mainActivity, R.anim.bouncy);
        bounce.setDuration(ANIM_DURATION_ENTRANCE);
        BouncyInterpolator bouncyInterpolator = new BouncyInterpolator(BouncyInterpolator.AMPLITUDE_DEFAULT, BouncyInterpolator.FREQUENCY_DEFAULT);
        bounce.setInterpolator(bouncyInterpolator);
    }

    public void killKeyboard(){
        InputMethodManager manager =(InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the search bar's window token, so this needs the bar to be
        // attached to a window.
        manager.hideSoftInputFromWindow(mainActivity.findViewById(R.id.urlSearchBar).getWindowToken(), 0);
    }

    protected void loadPreview(String url) {
        Log.i(TAG, "loading url: " + url);

        final WebSettings webSettings = preview_webview.getSettings();
        // JavaScript and DOM storage are switched on before loadUrl, so they apply to the page
        // being loaded.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        preview_webview.loadUrl(url);
    }

    public void loadPreviewImg(String url) {
        // On failure the error drawable is shown, and loadImageCallback runs in both outcomes.
        Picasso
            .get()
            .load(url)
            .fit()
            .centerCrop()
            .error(R.drawable.kanye_shrug)
            .into(preview_image, loadImageCallback);
    }

    public void emptyLayout() {
        Log.i(TAG, ".emptyLayout()");
        preview_image.setVisibility(View.GONE);

        searchBar.setClickable(true);

        glowingLoader.setVisibility(View.GONE);

        downloadButton.setVisibility(View.GONE);
        downloadButton.setClickable(false);

        editButton.setVisibility(View.GONE);
        editButton.setClickable(false);
    }

    public void freezeLayout() {
        Log.i(TAG, ".freezeLayout()");

        // INVISIBLE rather than GONE keeps the image's space in the layout while the loader shows.
        preview_image.setVisibility(View.INVISIBLE);

        searchBar.setClickable(false);
        glowingLoader.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);

        downloadButton.setVisibility(View.GONE);
        downloadButton.setClickable(false);

        editButton.setVisibility(View.GONE);
        editButton.setClickable(false);
    }

    /**
     * The buttons stay hidden here; loadImageCallback reveals the download button once Picasso
     * finishes, whether it succeeds or fails.
     */
    public void thawLayout(final String imgUrl) {
        Log.i(TAG, ".thawLayout()");

        searchBar.setClickable(true);
        preview_image.setVisibility(View.VISIBLE);
        glowingLoader.setVisibility(View.GONE);
        loadPreviewImg(imgUrl);
    }

    public void downloadLayout() {
        editButton.setVisibility(View.GONE);
        editButton.setClickable(false);

        downloadButton.setVisibility(View.GONE);
        downloadButton.setClickable(false);

        downloadProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The two finish states differ only in the edit button. This one shows the edit icon and is
     * clickable; finishLayoutNoEdit shows a check icon and is not clickable.
     */
    public void finishLayout() {
        Log.i(TAG, ".finishLayout()");
        searchBar.setClickable(true);
        preview_image.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);

        downloadButton.setVisibility(View.GONE);
        downloadButton.setClickable(false);

        editButton.setBackground(ContextCompat.getDrawable(editButton.getContext(), R.drawable.ic_edit_twotone));
        editButton.setVisibility(View.VISIBLE);
        // Alpha is reset to 1 so the button is fully opaque whenever it reappears.
        editButton.setAlpha(1.0f);
        editButton.setClickable(true);
        editButton.startAnimation(bounce);
    }

    public void finishLayoutNoEdit() {
        Log.i(TAG, ".finishLayout()");
        searchBar.setClickable(true);
        preview_image.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);

        downloadButton.setVisibility(View.GONE);
        downloadButton.setClickable(false);

        editButton.setBackground(ContextCompat.getDrawable(editButton.getContext(), R.drawable.ic_check_circle_twotone));
        editButton.setVisibility(View.VISIBLE);
        editButton.setAlpha(1.0f);
        editButton.setClickable(false);
        editButton.startAnimation(bounce);
    }

    /**
     * Both outcomes end in decoratePreview, so the download button appears even when the preview
     * image fails to load.
     */
    private Callback loadImageCallback = new Callback() {
        @Override
        public void onSuccess() {
            Log.i(TAG, "Picasso success! decorating preview...");
            decoratePreview();
        }

        @Override
        public void onError(Exception e) {
            Log.w(TAG, "Picasso Failed!");
            e.printStackTrace();

            Toast.makeText(preview_image.getContext(), "Oops, couldn't load preview...", Toast.LENGTH_LONG).show();

            glowingLoader.setVisibility(View.GONE);///< Reverse freezeLayout etc.
            decoratePreview();
        }

        private void decoratePreview() {
            preview_image.setVisibility(View.VISIBLE);
            glowingLoader.setVisibility(View.GONE);

            editButton.setVisibility(View.GONE); ///< out of view
            editButton.setClickable(false);///< off limits

            downloadProgress.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);///< back in view
            downloadButton.setClickable(true);///< back in commission
            // The same bounce Animation object is shared by both buttons.
            downloadButton.startAnimation(bounce);
        }
    };

    /**
     * Setting a client keeps links opened in this WebView inside it rather than handing them to an
     * outside browser. Besides that, it only logs finished pages.
     */
    private class WebViewCudder extends WebViewClient { // WebViewClient allows you to handle onPageFinished and override Url loading.
        private final String TAG = WebViewCudder.class.getCanonicalName();
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished: " + url);
        }
    }
}
