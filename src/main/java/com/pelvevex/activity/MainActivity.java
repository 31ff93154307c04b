/*
 * Runs the main screen: a pager of home tabs, a search box with suggestions, a navigation drawer,
 * a banner ad and social login. Most work comes back as string-array events. While resumed, the
 * activity registers itself as the shared InterfaceUtils listener. The karaoke API and user-post
 * handlers get each event first, and anything they leave is routed by its first element to a pager
 * fragment, a preference or a view update. Search text, tab options and reload requests all end in
 * the HomeFragment of the shown tab, found through the pager's current item.
 */
package com.pelvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.pelvevex.adapter.HomeFragment;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaoke.TaskKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.user.GetDataUser;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.SocialUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;
import com.pelvevex.view.MainView;
import com.pelvevex.view.NavigationLeftView;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements InterfaceUtils.EventListener {
    private MainView mMainView;
    private NavigationLeftView mNavigationView;
    /**
     * Collects Facebook login results; it only receives them because onActivityResult forwards
     * each activity result to it.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GlobalUtils.initData(getApplicationContext());
        mMainView = new MainView(this);
        mNavigationView = new NavigationLeftView(this);
        mMainView.initPager();
        mMainView.initAds();
        mCallbackManager = CallbackManager.Factory.create();
        SocialUtils.initFacebookLogin(mCallbackManager);
        initSearch();
        // The saved HOME_SEARCH index picks a row of KeyUtils.search_list whose second column
        // holds a drawable id as text; the same lookup runs again when a HOME_SEARCH event changes
        // the choice.
        mMainView.imgSearch.setImageResource(Integer.parseInt(KeyUtils.search_list[Utils.getIntPreferences(this, "HOME_SEARCH")][1]));
        mMainView.vpMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mMainView.changeOptionSong(position);
            }
        });
        // The dialog type carries the tab, e.g. TIME3 on tab 3; the choice returns as event TIME3
        // and only reloads if tab 3 is still shown, through the default branch of eventCompleted.
        mMainView.tvTime.setOnClickListener(v -> ViewDialog.showListDialog(this, "TIME" + mMainView.vpMain.getCurrentItem(),
                new ArrayList<>(Arrays.asList(KeyUtils.TIME_TYPE)), "", "", ""));
        mMainView.tvCountry.setOnClickListener(v -> ViewDialog.showListDialog(this, "COUNTRY", LocalDataUtils.getCoutryList("all"), "", "", ""));
        mMainView.btnUp.setOnClickListener(v -> getFragment().rvMain.scrollToPosition(0));
        showBackground();
        // The answer arrives as an IMAGE event, which stores the image and calls showBackground
        // again; until then only a previously stored image is shown.
        RequestApiKaraoke.requestImage(getApplicationContext());
    }

    private void initSearch() {
        mMainView.etAMSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Picking a suggestion also sets the text; skipping that case keeps a selection
                // from starting another suggestion lookup.
                if (!mMainView.etAMSearchContent.isPerformingCompletion()) {
                    // Empty text shows local suggestions instead of querying; this also runs when
                    // the clear button empties the box.
                    if (s.toString().equals("")) {
                        LocalDataUtils.showAutoTest(MainActivity.this, mMainView.etAMSearchContent);
                    } else {
                        new TaskKaraoke.AutoComplete(MainActivity.this, mMainView.etAMSearchContent, s.toString()).execute();
                    }
                }
            }
        });
        mMainView.etAMSearchContent.setOnItemClickListener((parent, view, position, id) -> search());
        // Returning true consumes only the search action, so other editor actions keep their
        // default handling.
        mMainView.etAMSearchContent.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        mMainView.imgAMSearchClean.setOnClickListener(v -> {
            mMainView.etAMSearchContent.setText("");
            // Calls the tab directly with an empty key, so it reloads unfiltered without adding an
            // empty entry to the search log.
            getFragment().search("");
        });
    }

    private void search() {
        String key = mMainView.etAMSearchContent.getText().toString().trim();
        // Only non-empty keys are logged, but an empty key still reaches the tab and clears its
        // filter.
        if (!key.equals("")) {
            Utils.setArrayPref(this, "SEARCH_LOG", key);
        }
        Utils.hideKeyboard(this);
        getFragment().search(key);
    }

    private HomeFragment getFragment() {
        // Follows the pager, so events routed here go to whichever tab is shown when they arrive.
        return mMainView.mPageAdapter.getFragment(mMainView.vpMain.getCurrentItem());
    }

    private void showBackground() {
        String image = Utils.getStringPref(this, "IMAGE");
        // An empty preference means no background image is stored yet; the main view and the
        // drawer get the same image.
        if (!image.equals("")) {
            ViewUtils.loadURL(GlobalUtils.optionBackground, image, mMainView.imgBackground);
            ViewUtils.loadURL(GlobalUtils.optionBackground, image, mNavigationView.imgBG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming makes this activity the receiver of sendEvent calls again after another screen
        // may have taken the listener.
        InterfaceUtils.mListener = this;
        mMainView.showUserInfo();
        mMainView.changeFollowCount();
        mMainView.updateMessageSize();
        mMainView.mAdBannerView.resumeAd();
        // Both flags are one-shot requests held in GlobalUtils; each is cleared before acting, so
        // a later resume doesn't repeat the tab change or the reload.
        if (GlobalUtils.sIsChangeTab) {
            GlobalUtils.sIsChangeTab = false;
            mMainView.changeTab();
        }
        if (GlobalUtils.sIsReset) {
            GlobalUtils.sIsReset = false;
            getFragment().load(true);
        }
    }

    @Override
    protected void onDestroy() {
        mMainView.mAdBannerView.releaseAd();
        // Cleared only if still this activity, so a screen that registered itself in the meantime
        // keeps receiving events.
        if (InterfaceUtils.mListener == this) {
            InterfaceUtils.mListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback manager picks its own login result out of every result; the Google
        // result is matched by the request code the login dialog started it with.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ViewDialog.GOOGLE_SIGN_IN) {
            SocialUtils.initGoogleLogin(this, data);
        }
    }

    @Override
    public void eventCompleted(Object obj) {
        String[] data = (String[]) obj;
        // Either handler returning true means it consumed the event; data[0] names the event and
        // the remaining elements are its payload.
        if (RequestApiKaraoke.eventApi(this, data) || GetDataUser.getPost(getApplicationContext(), data)) {
            return;
        }
        int tab = mMainView.vpMain.getCurrentItem();
        switch (data[0]) {
            // Song lists go to the karaoke tab at index 3 and record events to tab 2, whatever tab
            // is shown; the next group goes to the shown tab.
            case "GET_SONG":
                mMainView.mPageAdapter.getFragment(3).eventCompleted(data);
                break;
            case "GET_RECORD":
            case "PARENT_HOME_CLICK":
                mMainView.mPageAdapter.getFragment(2).eventCompleted(data);
                break;
            case "GET_UPLOAD_SONG_DONE":
            case "a_post.php?action=get_follow_user_song_list":
            case "DELETE_MAIN":
            case "DELETE_RECORD":
            case "DELETE_UPLOAD_SONG_DONE":
            case "DELETE_HISTORY":
                getFragment().eventCompleted(data);
                break;
            case "IMAGE":
                Utils.setStringPref(this, "IMAGE", ParseJsonHttp.parseImage(this, data[1]));
                showBackground();
                break;
            case "SEND_MESSAGE":
                // Posted so the count updates on the UI thread whichever thread delivered the
                // event.
                runOnUiThread(() -> mMainView.updateMessageSize());
                break;
            case "a_post.php?action=count_action_noti":
                mMainView.showActionNotiCount(data[1]);
                break;
            case "a_user.php?action=follow_friend":
                // A payload of 1 counts as success; anything else shows the failure text.
                Toast.makeText(this, getString(data[1].trim().equals("1") ? R.string.successfully : R.string.fail), Toast.LENGTH_LONG).show();
                break;
            case "OPEN_LOCAL_FILE":
                ReplaceToUtils.YoutubePage(this, data[1], data[2], data[3], data[4], false);
                break;
            case "HOME_SEARCH":
                // data[1] is the chosen row of search_list: it is saved and its icon shown, and
                // any non-empty search text is opened in a web page at once.
                Utils.setIntPreferences(this, "HOME_SEARCH", Utils.getNum(data[1]));
                mMainView.imgSearch.setImageResource(Integer.parseInt(KeyUtils.search_list[Utils.getNum(data[1])][1]));
                String key = mMainView.etAMSearchContent.getText().toString().trim();
                if (!key.equals("")) {
                    ReplaceToUtils.webNewPageActivity(this, key);
                }
                break;
            case "SHOW_LOADDING":
                findViewById(R.id.pbMain).setVisibility(View.VISIBLE);
                break;
            case "HIDE_LOADDING":
                findViewById(R.id.pbMain).setVisibility(View.GONE);
                break;
            // Each of these option changes refreshes the option display for the shown tab and
            // reloads it from its first page.
            case "COUNTRY":
            case "SORT_TOP":
            case "SORT_TOP5":
                mMainView.changeOptionSong(tab);
                getFragment().load(true);
                break;
            default:
                if (data[0].equals("TIME" + tab)) {
                    mMainView.changeOptionSong(tab);
                    getFragment().load(true);
                }
                break;
        }
    }
}
