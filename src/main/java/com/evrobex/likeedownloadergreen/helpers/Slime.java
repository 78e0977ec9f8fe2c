/*
 * Groups URL helpers with a thin SharedPreferences wrapper. The static methods test a link's host
 * by substring and strip query strings; the instance methods derive file names and read and write
 * string preferences. The constructor opens the preferences file named by a string resource and
 * seeds each missing key with its default. getStr, setStr and setUrl depend on sharedPrefs having
 * been set by that constructor.
 */
package com.evrobex.likeedownloadergreen.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.evrobex.likeedownloadergreen.R;

public class Slime {
    private static final String TAG = Slime.class.getCanonicalName();

    public static final String SUBDOMAIN_1 = "l.likee.video";
    public static final String SUBDOMAIN_2 = "like.video";
    public static final String URL_PARAM_MARKER = "?";

    /**
     * Computed once, when the class is loaded.
     */
    public static final String BASE_MOVIES_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            .getAbsolutePath() + "/";

    public static int MAX_RESULT_HEIGHT = 5000;
    public static int MAX_RESULT_WIDTH = 5000;

    /**
     * KEYS and VALUE_DEFAULTS are parallel arrays: entry i of VALUE_DEFAULTS is the default for
     * key i, so both must keep the same length and order.
     */
    public static final int[] KEYS = {
            R.string.key_content_url,
            R.string.key_content_filepath
    };
    public static final String[] VALUE_DEFAULTS = {
            "",
            BASE_MOVIES_PATH+"likee_vid.mp4"
    };

    SharedPreferences sharedPrefs;

    public Slime(Context context){
        initSharedPrefs(context);
    }

    public static boolean isValidUrl(String url){
        return (url.contains(SUBDOMAIN_2) || url.contains(SUBDOMAIN_1));
    }

    public static String trimUrl(String originalUrl){
        String trimmedUrl = originalUrl.trim();

        int query = trimmedUrl.lastIndexOf(URL_PARAM_MARKER);
        if(query < 0) {
            return trimmedUrl;
        } else {
            return trimmedUrl.substring(0,query);
        }
    }

    public String urlToFilepath(String url){
        // Returns a path relative to external storage, such as "Movies/v.mp4", not an absolute
        // path.
        return Environment.DIRECTORY_MOVIES+"/"+trimPath_toName(url);
    }

    //turn "https://example.org/blog/page.php?id=1&lang=en" into "page.php"
    public String trimPath_toName(String fullPath){
        // The last slash is found before the query is removed, so a slash inside the query moves
        // the cut: "a/b.mp4?x=c/d" yields "d". A string with no slash is used whole.
        String baseName = fullPath.substring(fullPath.lastIndexOf('/')+1);
        int lastParam = baseName.lastIndexOf('?');
        if(lastParam > -1){
            return baseName.substring(0,lastParam);
        } else {
            return baseName;
        }
    }

    public void initSharedPrefs(Context context){
        try {
            String prefs_filename = context.getString(R.string.key_shared_prefs_file);
            sharedPrefs = context.getSharedPreferences(prefs_filename, Context.MODE_PRIVATE);
            for (int i = 0; i < KEYS.length; i++) {
                String key = context.getString(KEYS[i]);
                // Writes only absent keys, so values saved by earlier runs are never overwritten
                // by the defaults.
                if (!sharedPrefs.contains(key)) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(key,VALUE_DEFAULTS[i]);
                    editor.apply();
                }
            }
        } catch(java.lang.NullPointerException e){
            Log.e(TAG, "Edge Error: NullPointer during initSharedPrefs");
            e.printStackTrace();
        }
    }

    public String getStr(String key){
        // Checking contains first lets a missing key be logged; it is still answered with an empty
        // string.
        if(sharedPrefs.contains(key)){
            return sharedPrefs.getString(key, "");
        } else {
            Log.e(TAG, "key/value pair not found!\nkey="+key);
            return "";
        }
    }

    public void setStr(String key, String value){
        Log.i(TAG, "setting pref:"+key+" to "+value);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setUrl(String url){
        Log.i(TAG, "saving content_url: "+url);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Uses the literal key "content_url", which lines up with key_content_url only if that
        // resource holds the same text.
        editor.putString("content_url", url);
        editor.apply();
    }

}
