// Stand-in for richlinkpreview (io.github.ponnamkarthik:richlinkpreview, not served on Maven
// Central): what RichPreview read from a page.
package io.github.ponnamkarthik.richlinkpreview;

public class MetaData {
    String url = "";
    String title = "";
    String imageurl;
    String sitename = "";

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    // null when the page has no image.
    public String getImageurl() {
        return imageurl;
    }

    public String getSitename() {
        return sitename;
    }
}
