/*
 * Loads a web page with Jsoup and searches its script elements for the video and thumbnail host
 * names. It cuts the quoted URL around each host and reports both URLs through a ChefListener.
 * ExtractUrlsRoutine is a Runnable because Jsoup's connect().get() does blocking network I/O, so
 * callers run it on a worker thread. The listener callbacks are then invoked on that same thread.
 */
package com.evrobex.likeedownloadergreen.helpers;

import android.util.Log;

import com.evrobex.likeedownloadergreen.listener.ChefListener;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Chef {
    private static final String TAG = Chef.class.getCanonicalName();

    public static final String BASE_URL_LIKEE_VIDEO = "video.like.video";
    public static final String BASE_URL_LIKEE_THUMBNAIL = "videosnap.like.video";

    public static final String SOUP_SELECT_LIKEE_SCRIPT = "script";

    public static class ExtractUrlsRoutine implements Runnable {

        private String url;
        private ChefListener listener;

        public ExtractUrlsRoutine(String url, ChefListener listener){
            this.url = url;
            this.listener = listener;
        }

        public void run() {
            try {
                //parse the html
                Document doc = Jsoup.connect(url).get();
                String title = doc.title();
                Log.i(TAG, "Webpage title: " + title);

                Elements pool = new Elements();
                Elements scriptSnips = doc.select(SOUP_SELECT_LIKEE_SCRIPT);
                pool.addAll(scriptSnips);

                Log.i(TAG, "# of script elements: " + Integer.toString(pool.size()));

                //iterate through script elements, looking for video+image url
                int i = 0;
                // Empty strings mark "not found"; the check after the loop relies on them staying
                // empty unless a URL was cut.
                String finalVideoUrl = "";
                String finalImageUrl = "";

                while (i < pool.size()){
                    String snip = pool.get(i).data();
                    Log.i(TAG, snip);

                    if(snip.contains(BASE_URL_LIKEE_VIDEO)){
                        int offset = snip.indexOf(BASE_URL_LIKEE_VIDEO) - 10;
                        int end = snip.indexOf('"',offset);
                        finalVideoUrl = snip.substring(offset, end);
                        finalVideoUrl = Slime.trimUrl(finalVideoUrl).replace("\\","");
                        Log.i(TAG, "extracted video url: "+finalVideoUrl);

                        // Only the first script containing the video host is examined, and the
                        // thumbnail host must appear in that same script.
                        if(!snip.contains(BASE_URL_LIKEE_THUMBNAIL)) break;
                        offset = snip.indexOf(BASE_URL_LIKEE_THUMBNAIL)-10;
                        end = snip.indexOf('"',offset);
                        finalImageUrl = snip.substring(offset,end).replace("\\","");
                        finalImageUrl = Slime.trimUrl(finalImageUrl);
                        Log.i(TAG, "extracted image url: "+finalImageUrl);
                        listener.onChefSuccess(finalVideoUrl, finalImageUrl);
                        break;
                    }
                    i++;
                }
                // If no script matched, or it lacks the thumbnail host, the image URL stays empty
                // and the failure callback fires.
                if(finalVideoUrl.isEmpty() || finalImageUrl.isEmpty()){
                    listener.onChefFailed();
                }

            } catch (IOException e) {
                e.printStackTrace();
                // An IOException from fetching the page, such as a network error or an HTTP error
                // status, is reported as a failure.
                listener.onChefFailed();
            }
        }
    }
}
