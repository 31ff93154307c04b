/*
 * Runs a text search against the YouTube mobile results page and turns the returned HTML into
 * KaraokeModel items. search makes sure the query contains the R.string.karaoke text, then
 * getItemsFromWeb fetches the page with HttpURLConnection and passes the whole body to
 * LocalDataUtils.getItemFromHtml.
 */
package com.pelvevex.http;

import android.content.Context;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.util.LocalDataUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class YoutubeApiHttp  {

    public static String nextPage = "";
    private static final long NUMBER_OF_VIDEOS_RETURNED = 25;

    /**
     * Any failure, whether in encoding, connecting, reading or parsing, is caught, and the list
     * created first is returned, so a failed request gives an empty list rather than an exception.
     */
    private static ArrayList<KaraokeModel> getItemsFromWeb(String query) {
        ArrayList<KaraokeModel> mKaraokeModels = new ArrayList<>();
        try {
            URL url = new URL("https://m.youtube.com/results?search_query=" + URLEncoder.encode(query, "utf-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();
            int responseCode = conn.getResponseCode();

            StringBuilder sb = new StringBuilder();
            String line = "";
            // The body is read before the status is checked; for an error status getInputStream
            // throws, which ends in the catch. Lines are joined with no separator, so the parser
            // gets the HTML as one line.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                mKaraokeModels = LocalDataUtils.getItemFromHtml(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mKaraokeModels;
    }

    public static ArrayList<KaraokeModel> search(String keywordOri, Context mc) {
        String keyword = keywordOri;
        // The check ignores case: a query that already holds the word anywhere is sent unchanged,
        // otherwise the word is appended after one space.
        if (!keywordOri.toLowerCase().contains(mc.getResources().getString(R.string.karaoke).toLowerCase())) {
            keyword = keywordOri + " " + mc.getResources().getString(R.string.karaoke);
        }
        return getItemsFromWeb(keyword);
    }
}
