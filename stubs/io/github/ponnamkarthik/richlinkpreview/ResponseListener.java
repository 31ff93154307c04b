// Stand-in for richlinkpreview (io.github.ponnamkarthik:richlinkpreview, not served on Maven
// Central): told the preview of a page, or why it could not be read. The app overrides
// onError(String), so this follows the app rather than the upstream onError(Exception).
package io.github.ponnamkarthik.richlinkpreview;

public interface ResponseListener {
    void onData(MetaData metaData);

    void onError(String e);
}
