/*
 * Hosts an in-app browser that opens a search term or link passed in the "PATH" extra and tracks
 * the pages it loads. A search term is sent to the selected engine's URL template, and a link is
 * loaded as is. Each finished page load is written to history. If the page is a YouTube watch
 * page, its video is looked up locally or previewed through RichPreview. This fills mItem, shows
 * the Pro Sing button and starts a once-per-second timer that reports the song after 120 ticks.
 * The activity receives search-engine and Pro Sing confirmations through eventCompleted, because
 * onResume registers it as InterfaceUtils.mListener.
 */
package com.pelvevex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvevex.ads.InterstitialAds;
import com.pelvevex.data.AddData;
import com.pelvevex.data.SelectData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.karaoke.VoiceNativeKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.HistoryModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class WebNewPageActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener {
    private WebView wvMain;
    private TextView tvName;
    private ProgressBar pbLoading;
    /**
     * Counts the icons received since the last search or completed load; only the first icon
     * (count 0) is stored into history, so later favicons for the same page are ignored.
     */
    private int imgLoadSize;
    /**
     * Last text submitted for search; changeHomeSearch puts it back in the box to rerun it with a
     * different engine.
     */
    private String mKeySearch;
    private ImageView imgSearch;
    /**
     * URL to load at start, then the URL of the most recently completed page.
     */
    private String curLink;
    private EditText etSearch;
    private ImageView imgShare;
    private FrameLayout flTab;
    private Button btnProSing;
    private ProgressBar pbLoadingRecord;
    private ImageView imgRefresh;
    public VoiceNativeKaraoke mNativeVoice;
    /**
     * Song built from the current YouTube page; playYT and the count request read its id, title
     * and image.
     */
    private KaraokeModel mItem;
    private Timer viewTimer;
    /**
     * Seconds counted by the view timer; stopDelayTime resets it to 0, and the report fires when
     * it reaches 120.
     */
    private int countViewTime;


    /**
     * Stores the chosen engine index, updates the engine icon from column 1 of its
     * KeyUtils.search_list row (parsed as a resource id), and reruns the last query with the new
     * engine.
     */
    private void changeHomeSearch(int index) {
        Utils.setIntPreferences(getApplicationContext(), "HOME_SEARCH", index);
        this.imgSearch.setImageResource(Integer.parseInt(KeyUtils.search_list[index][1]));
        this.etSearch.setText(this.mKeySearch);
        doSearch();
    }

    private void doSearch() {
        Utils.hideKeyboard(this);
        String query = this.etSearch.getText().toString();
        this.mKeySearch = query;
        if (!query.equals("")) {
            if (!Utils.isURL(query)) {
                this.wvMain.loadUrl(KeyUtils.search_list[Utils.getIntPreferences(getApplicationContext(), "HOME_SEARCH")][2] + Uri.encode(query));
            } else {
                if (!query.startsWith("http")) {
                    query = "http://" + query;
                }
                this.wvMain.loadUrl(query);
            }
            this.etSearch.setText("");
        }
        this.tvName.setVisibility(View.VISIBLE);
        this.etSearch.setVisibility(View.GONE);
        this.imgRefresh.setVisibility(View.VISIBLE);
        this.imgShare.setVisibility(View.VISIBLE);
        this.flTab.setVisibility(View.VISIBLE);
        this.imgLoadSize = 0;
    }

    private String getYoutubeId(String url) {
        List<String> arr = new ArrayList<>();
        arr.add("https://m.youtube.com/watch?v=");
        arr.add("https://www.youtube.com/watch?v=");
        arr.add("https://youtube.be/");
        arr.add("https://m.youtube.com/watch?feature=youtu.be&v=");
        String id = "";
        if (url != null) {
            for (String s : arr) {
                if (url.startsWith(s)) {
                    id = url.replace(s, "");
                    if (id.contains("&")) {
                        id = id.substring(0, id.indexOf("&"));
                    } else if (id.contains("#")) {
                        id = id.substring(0, id.indexOf("#"));
                    }
                    return id;
                }
            }
        }
        return id;
    }

    private void initSearch() {
        // A null event means a soft-keyboard action, where only DONE searches. A hardware key
        // event searches on key-down with DONE or UNSPECIFIED, so the key-up of the same press
        // does not search again. Returning false keeps the default editor handling.
        etSearch.setOnEditorActionListener((textView, actionId, event) -> {
            if (event == null) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doSearch();
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    doSearch();
                }
            }
            return false;
        });
    }

    private void initSetting() {

        WebViewClient webViewClient = new WebViewClient();
        // Handles HTML fullscreen video and page progress. The two fields below save window state
        // while a fullscreen view is shown, so onHideCustomView can restore it.
        WebChromeClient webChromeClient = new WebChromeClient() {
            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;

            private int mOriginalOrientation;
            private int mOriginalSystemUiVisibility;

            @Override
            public void onHideCustomView() {
                ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
                this.mCustomView = null;
                getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                CustomViewCallback customViewCallback = this.mCustomViewCallback;
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                this.mCustomViewCallback = null;


                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                setRequestedOrientation(mOriginalOrientation);

                Handler delay = new Handler();
                // Resets the display-cutout mode one second after leaving fullscreen, on Android P
                // and newer only.
                delay.postDelayed(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                    }
                }, 1000);

                wvMain.clearFocus();

                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbLoading.setProgress(newProgress);

                // The loading bar's visibility works as a once-per-load latch. The first report of
                // 100 hides the bar and records history, so repeated 100 reports are skipped until
                // a progress below 100 shows the bar again.
                if (newProgress >= 100 && pbLoading.getVisibility() != View.GONE) {
                    tvName.setText(view.getTitle());
                    pbLoading.setVisibility(View.GONE);
                    curLink = view.getUrl();
                    tvName.setVisibility(View.VISIBLE);
                    etSearch.setVisibility(View.GONE);
                    imgRefresh.setVisibility(View.VISIBLE);
                    imgShare.setVisibility(View.VISIBLE);
                    flTab.setVisibility(View.VISIBLE);

                    HistoryModel item = new HistoryModel();
                    item.url = view.getUrl();
                    item.name = view.getTitle();
                    item.host = Utils.getHost(view.getUrl());
                    item.time = System.currentTimeMillis();
                    item.date = Utils.getCurrentDate();
                    item.icon = "";
                    item.image = "";
                    if (GlobalUtils.getInstance().mDatabase != null) {
                        // Inserts the history row before processLink, since processLink later
                        // updates this row's IMAGE and NAME by URL.
                        GlobalUtils.getInstance().mDatabase.insertHistory(item, true);
                        processLink(curLink);
                    }
                    imgLoadSize = 0;
                } else if (newProgress < 100 && pbLoading.getVisibility() != View.VISIBLE) {
                    pbLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (imgLoadSize == 0 && GlobalUtils.getInstance().mDatabase != null) {
                    // The icon is cached under the host name with dots replaced, so
                    // "m.youtube.com" is saved as "m_youtube_com.png". Hosts reported as "unknown"
                    // are not saved.
                    String host = Utils.getHost(view.getUrl());
                    host = host.replace(".", "_");

                    if (!host.equals("unknown")) {
                        String path = getCacheDir().getPath() + "/ImageUrl/" + host + ".png";
                        if (Utils.saveBitmap(path, icon, false)) {
                            GlobalUtils.getInstance().mDatabase.updateHistory(view.getUrl(), "ICON", path);
                        }
                    }
                }

                imgLoadSize++;

                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                // Stores the touch-icon URL itself rather than a cached file, and only when no
                // icon has been received yet for this load.
                if (imgLoadSize == 0 && GlobalUtils.getInstance().mDatabase != null) {
                    GlobalUtils.getInstance().mDatabase.updateHistory(view.getUrl(), "ICON", url);
                }

                imgLoadSize++;

                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // A second show request while a view is already shown closes the current one
                // instead of stacking another view.
                if (this.mCustomView != null) {
                    onHideCustomView();
                } else {
                    view.setBackgroundColor(Color.BLACK);
                    mCustomView = view;
                    // Saves the current UI visibility and requested orientation before the
                    // fullscreen changes overwrite them.
                    mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                    mOriginalOrientation = getRequestedOrientation();
                    mCustomViewCallback = callback;

                    ((FrameLayout) getWindow().getDecorView()).addView(mCustomView);

                    getWindow().getDecorView().setSystemUiVisibility(0x00000F06);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }


                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // Forces landscape (sensor-driven) while the fullscreen view is up;
                    // onHideCustomView puts back the saved orientation.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                super.onShowCustomView(view, callback);
            }
        };

        wvMain.setWebChromeClient(webChromeClient);
        wvMain.setWebViewClient(webViewClient);

        wvMain.getSettings().setBuiltInZoomControls(true);
        wvMain.getSettings().setDisplayZoomControls(false);
        wvMain.getSettings().setDomStorageEnabled(true);
        wvMain.getSettings().setDatabaseEnabled(true);
        wvMain.getSettings().setSupportZoom(true);
        wvMain.getSettings().setJavaScriptEnabled(true);
        wvMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvMain.getSettings().setUseWideViewPort(true);
        // With multiple windows unsupported, pages that open new windows load in this same
        // WebView.
        wvMain.getSettings().setSupportMultipleWindows(false);
        wvMain.getSettings().setAllowContentAccess(true);
        wvMain.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvMain.getSettings().setAllowFileAccessFromFileURLs(false);
        wvMain.getSettings().setAllowContentAccess(true);

        wvMain.getSettings().setAllowFileAccess(true);
        wvMain.getSettings().setMediaPlaybackRequiresUserGesture(false);

        this.wvMain.getSettings().setUseWideViewPort(true);
        // curLink must be set before this call; onCreate assigns it just before initSetting.
        this.wvMain.loadUrl(this.curLink);
        this.imgLoadSize = 0;
    }

    private boolean isHasYoutubeId(String url) {
        List<String> arr = new ArrayList<>();
        arr.add("https://m.youtube.com/watch?v=");
        arr.add("https://www.youtube.com/watch?v=");
        arr.add("https://youtube.be/");
        arr.add("https://m.youtube.com/watch?feature=youtu.be&v=");
        String id = "";
        if (url != null) {
            for (String s : arr) {
                if (url.startsWith(s)) {
                    id = url.replace(s, "");
                    if (id.contains("&")) {
                        id = id.substring(0, id.indexOf("&"));
                    } else if (id.contains("#")) {
                        id = id.substring(0, id.indexOf("#"));
                    }
                    break;
                }
            }
            return id.length() > 10;
        }
        return false;
    }

    private void playYT() {
        // PRO_SING counts direct launches and stops at 3. After three launches, and only when ads
        // are not removed, a confirmation dialog appears instead. The eventCompleted case
        // "OK_PRO_SING" runs the same launch without raising the count.
        int proSing = Utils.getIntPreferences(getApplicationContext(), "PRO_SING");
        if (!GlobalUtils.isRemoveAd(getApplicationContext()) && proSing >= 3) {
            ViewDialog.showConfirmExitAdDialog(WebNewPageActivity.this, getString(R.string.open_professional_karaoke_mode), false);
        } else {
            // Stops recording and playback, finishes this page, and opens the YouTube page 500 ms
            // later with the current song.
            mNativeVoice.stopRecordAndPlay();
            finish();
            new Handler().postDelayed(
                    () -> ReplaceToUtils.YoutubePage(WebNewPageActivity.this, mItem.mID, "", mItem.mTitle, mItem.mImage, false), 500);

            if (proSing < 3) {
                Utils.setIntPreferences(getApplicationContext(), "PRO_SING", proSing + 1);
            }
        }
    }

    /**
     * Runs after every completed load. It first hides the Pro Sing button and the record spinner
     * and resets the view timer, so a page that is not on YouTube leaves them hidden.
     */
    private void processLink(String url) {
        pbLoadingRecord.setVisibility(View.GONE);
        btnProSing.setVisibility(View.GONE);

        stopDelayTime();
        if (isHasYoutubeId(url)) {
            String id = getYoutubeId(url);
            KaraokeModel item = SelectData.getItem(id);
            // A null id means the video is not stored locally, so its title and image are fetched
            // from the page's preview metadata.
            if (item.mID == null) {
                RichPreview richPreview = new RichPreview(new ResponseListener() {
                    @Override
                    public void onData(MetaData data) {
                        try {
                            if (data != null && !"".equals(data.getUrl()) && GlobalUtils.getInstance().mDatabase != null) {
                                mItem = new KaraokeModel();
                                mItem.mID = id;
                                // The title is upper-cased before it is shown, saved with
                                // AddData.addKaraoke and written to the history row.
                                mItem.mTitle = data.getTitle().toUpperCase();
                                mItem.mImage = data.getImageurl();
                                // A missing preview image becomes "" so later readers of
                                // mItem.mImage get a string; only a real image URL goes into the
                                // history row.
                                if (mItem.mImage == null) {
                                    mItem.mImage = "";
                                } else {
                                    GlobalUtils.getInstance().mDatabase.updateHistory(url, "IMAGE", mItem.mImage);
                                }


                                // The button and view timer start only when the preview has a
                                // non-empty title.
                                if (mItem.mTitle != null && !mItem.mTitle.equals("")) {
                                    tvName.setText(mItem.mTitle);
                                    btnProSing.setVisibility(View.VISIBLE);
                                    AddData.addKaraoke(mItem, 0);
                                    //gọi api đếm số lượng bài hát
                                    startDelayTime();
                                    GlobalUtils.getInstance().mDatabase.updateHistory(url, "NAME", mItem.mTitle);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Hides the spinner on every outcome, including exceptions caught above
                        // and preview errors below.
                        pbLoadingRecord.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String e) {
                        pbLoadingRecord.setVisibility(View.GONE);
                    }
                });

                // The spinner is shown only when a preview request is actually sent.
                if (url != null && !url.isEmpty()) {
                    pbLoadingRecord.setVisibility(View.VISIBLE);
                    richPreview.getPreview(url);
                }
            } else {
                // A locally stored song is used directly; its image is copied into history unless
                // it is "".
                mItem = item;
                if (!"".equals(   mItem.mImage)) {
                    GlobalUtils.getInstance().mDatabase.updateHistory(url, "IMAGE", mItem.mImage);
                }

                btnProSing.setVisibility(View.VISIBLE);
                //gọi api đếm số lượng bài hát
                startDelayTime();
            }
        }
    }

    /**
     * Posts the song's count as a "COUNT" request via TaskHttp. The parameter order is id, title,
     * country value, stored country and image. The first country value becomes "ALLOW_UPDATE" when
     * the "afggfhgfhtytrtrnh" preference is non-empty. Items without an id are skipped, and
     * failures are only printed.
     */
    private void requestCount(KaraokeModel item) {
        if (item != null && item.mID != null) {


            try {
                String my_country = Utils.getStringPref(getApplicationContext(), "my_country");

                String userJson = Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh");
                if (!userJson.equals("")) {
                    my_country = "ALLOW_UPDATE";
                }

                String country = Utils.getStringPref(getApplicationContext(), "my_country");
                String[] arr = {item.mID, item.mTitle, my_country, country, item.mImage};

                new TaskHttp("COUNT",
                        "POST",
                        "http://karaoke-data.example/api/a_karaoke.php", MakeParamsHttp.count_karaoke(arr)).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first exit made while at least one song is saved sets IS_CHANGE_TO_RECENT_PAGE, selects
     * tab 2 and opens the main page, so this happens once per install. Every other exit shows the
     * interstitial ad and finishes.
     */
    private void showAdorChangeToMainPage() {
        if (!Utils.getBooleanPreferences(getApplicationContext(), "IS_CHANGE_TO_RECENT_PAGE")
                && SelectData.getItems("").size() > 0) {
            Utils.setBooleanPreferences(getApplicationContext(), "IS_CHANGE_TO_RECENT_PAGE", true);
            Utils.setIntPreferences(getApplicationContext(), "TAB", 2);
            ReplaceToUtils.MainPage(this);
        } else {
            InterstitialAds.showFAN();
            finish();
        }
    }

    /**
     * Cancels any running timer and schedules a new one every 1000 ms after a one-second delay.
     * Ticks run on the UI thread, and at the 120th tick (about two minutes on a page) the song is
     * reported once and the task cancels itself. The count is not reset here; processLink resets
     * it through stopDelayTime first.
     */
    private void startDelayTime() {
        if (viewTimer == null) {
            viewTimer = new Timer();
        } else {
            viewTimer.cancel();
        }

        viewTimer = new Timer();
        viewTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    countViewTime++;
                    if (countViewTime == 120) {
                        requestCount(mItem);
                        cancel();
                    }
                });
            }
        }, 1000, 1000);
    }

    private void startMic() {
        // The native mic opens only with headphones connected and the IS_VOICE preference on.
        if (Utils.isHeadPhone(getApplicationContext()) && Utils.getBooleanPreferences(getApplicationContext(), "IS_VOICE")) {
            mNativeVoice.eventKaraoke(new String[]{"OPEN_MIC2"});
        }
    }


    /**
     * Resets the count before cancelling, so the next startDelayTime starts from 0.
     */
    private void stopDelayTime() {
        countViewTime = 0;
        if (viewTimer != null) {
            viewTimer.cancel();
        }
    }

    @Override
    public void eventCompleted(Object obj) {
        // The event is a String array whose element 0 names the action. "HOME_SEARCH" carries the
        // engine index as text in element 1. Unknown actions are ignored.
        String[] data = (String[]) obj;
        switch (data[0]) {
            case "HOME_SEARCH":
                changeHomeSearch(Integer.parseInt(data[1]));
                return;
            case "OK_PRO_SING":
                // Needs a non-empty song id, because the YouTube page is opened with mItem.mID.
                if (mItem != null && mItem.mID != null && !mItem.mID.equals("")) {
                    mNativeVoice.stopRecordAndPlay();
                    finish();
                    new Handler().postDelayed(() ->
                            ReplaceToUtils.YoutubePage(this,
                                    mItem.mID, "", mItem.mTitle, mItem.mImage, false),
                            500);
                }
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and leaves the page only when there is nothing to
        // go back to.
        if (this.wvMain.canGoBack()) {
            this.wvMain.goBack();
        } else {
            showAdorChangeToMainPage();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Tapping the title switches to edit mode by hiding the title and toolbar icons and
        // showing a focused search box with the keyboard. doSearch and a finished load switch
        // back.
        if (v == tvName) {
            tvName.setVisibility(View.GONE);
            etSearch.setVisibility(View.VISIBLE);
            etSearch.setFocusable(true);
            etSearch.requestFocus();
            Utils.showKeyboard(this);

            imgRefresh.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
            flTab.setVisibility(View.GONE);
        } else if (v == imgSearch) {
            ViewDialog.showSearchEngineList(this);
        } else if (v == btnProSing) {
            // Pro Sing works only after processLink has set a song with a non-empty id.
            if (mItem != null && mItem.mID != null && !mItem.mID.equals("")) {
                playYT();
            }
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "WrongConstant"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_webview);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        ImageView imgBack = findViewById(R.id.imgBack);

        tvName = findViewById(R.id.tvName);

        wvMain = findViewById(R.id.wvMain);
        pbLoading = findViewById(R.id.pbLoading);
        etSearch = findViewById(R.id.etSearch);
        imgSearch = findViewById(R.id.imgSearch);
        btnProSing = findViewById(R.id.btnProSing);
        pbLoadingRecord = findViewById(R.id.pbLoadingRecord);
        imgRefresh = findViewById(R.id.imgRefresh);
        imgShare = findViewById(R.id.imgShare);
        flTab = findViewById(R.id.flTab);
        // PATH is required; requireNonNull throws if the extra is missing.
        String link = getIntent().getStringExtra("PATH");
        mKeySearch = link;
        // search keyword, with "karaoke" appended when missing
        String keyword = !Objects.requireNonNull(link).toLowerCase().contains("karaoke") ? link + " karaoke" : link;

        // This uses the same URL rules as doSearch, except that only search terms get the
        // "karaoke" suffix.
        if (!Utils.isURL(mKeySearch)) {
            link = KeyUtils.search_list[Utils.getIntPreferences(getApplicationContext(), "HOME_SEARCH")][2] + Uri.encode(keyword);
        } else if (!Objects.requireNonNull(link).startsWith("http")) {
            link = "http://" + link;
        }

        this.tvName.setText(link);
        imgBack.setOnClickListener(v -> {
            // When the page has back history, exit needs confirmation. The OK label sits in the
            // negative slot and leaves the page, and Cancel only closes the dialog. If the dialog
            // fails to show, the activity finishes directly.
            if (this.wvMain.canGoBack()) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebNewPageActivity.this);
                    builder.setTitle("Confirm exit?");
                    builder.setCancelable(false);
                    builder.setNegativeButton(android.R.string.ok, (dialog, id) -> {
                        showAdorChangeToMainPage();
                        dialog.cancel();
                    }).setPositiveButton(android.R.string.cancel, (dialog, id) -> dialog.cancel());
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                showAdorChangeToMainPage();
            }
        });

        this.curLink = link;

        // Configures the WebView and loads curLink, which must be assigned above first.
        initSetting();

        imgRefresh.setOnClickListener(v -> wvMain.reload());

        imgShare.setOnClickListener(v -> OpenFileUtils.openLink(this, wvMain.getUrl()));

        TouchEffectUtils.attach(imgRefresh);
        TouchEffectUtils.attach(imgShare);
        TouchEffectUtils.attach(imgSearch);

        tvName.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        btnProSing.setOnClickListener(this);

        initSearch();

        // Created before startMic, which uses it; onDestroy and both Pro Sing paths stop it.
        mNativeVoice = new VoiceNativeKaraoke(this);
        startMic();

        // Shows the current engine's icon, taken from column 1 of its search_list row.
        imgSearch.setImageResource(Integer.parseInt(KeyUtils.search_list[Utils.getIntPreferences(getApplicationContext(), "HOME_SEARCH")][1]));

        btnProSing.setText(getString(R.string.record) + "\nPro Sing");

        // Loads the interstitial ad up front so showAdorChangeToMainPage can show it on exit.
        InterstitialAds.loadFAN(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops audio and the view timer so no timer task reports or runs after the page is gone.
        mNativeVoice.stopRecordAndPlay();
        stopDelayTime();
    }

    @Override
    public void onResume() {
        // Registers for dialog callbacks each time the page comes to the front, so HOME_SEARCH and
        // OK_PRO_SING events reach this page.
        InterfaceUtils.mListener = this;
        super.onResume();
    }
}
