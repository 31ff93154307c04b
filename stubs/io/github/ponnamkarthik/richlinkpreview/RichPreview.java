// Stand-in for richlinkpreview (io.github.ponnamkarthik:richlinkpreview, not served on Maven
// Central): fetches a page off the UI thread with jsoup and reads its Open Graph tags
// (og:url, og:title, og:image, og:site_name), falling back to the page's URL, <title>, first
// <img> and host; the answer comes back on the UI thread.
package io.github.ponnamkarthik.richlinkpreview;

import android.net.Uri;
import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RichPreview {
    private final ResponseListener mListener;

    public RichPreview(ResponseListener listener) {
        mListener = listener;
    }

    public void getPreview(String url) {
        new PreviewTask().execute(url);
    }

    private class PreviewTask extends AsyncTask<String, Void, MetaData> {
        private Exception mError;

        @Override
        protected MetaData doInBackground(String... params) {
            try {
                Document doc = Jsoup.connect(params[0]).userAgent("Mozilla/5.0").timeout(30000).get();
                MetaData data = new MetaData();
                data.url = meta(doc, "og:url", true, doc.location());
                data.title = meta(doc, "og:title", false, doc.title());
                Element img = doc.selectFirst("img[src]");
                data.imageurl = meta(doc, "og:image", true, img == null ? null : img.absUrl("src"));
                String host = Uri.parse(data.url).getHost();
                data.sitename = meta(doc, "og:site_name", false, host == null ? "" : host);
                return data;
            } catch (Exception e) {
                mError = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(MetaData data) {
            if (data != null) {
                mListener.onData(data);
            } else {
                mListener.onError(String.valueOf(mError));
            }
        }
    }

    private static String meta(Document doc, String property, boolean isUrl, String fallback) {
        Element element = doc.selectFirst("meta[property=" + property + "], meta[name=" + property + "]");
        if (element == null || element.attr("content").isEmpty()) {
            return fallback;
        }
        String abs = isUrl ? element.absUrl("content") : "";
        return abs.isEmpty() ? element.attr("content") : abs;
    }
}
