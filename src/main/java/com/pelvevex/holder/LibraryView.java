/*
 * Sets up the library screen on the activity it is given and chooses the song to treat as current.
 * The constructor loads the layout, binds its views to fields, underlines the "ADD BEAT" label,
 * and loads a banner ad unless the remove-ads preference is set. It then connects the tab strip to
 * the view pager and resolves the current song from preferences and the shared database. A song
 * opened through the launching intent takes priority over the saved one. The result goes to
 * Globals.getInstance().mCurrentItem, and the colour setting and ad request go to static fields on
 * Globals.
 */
package com.pelvevex.holder;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.KeyWordUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.util.ExplorerUtils;
import com.pelvevex.util.Globals;
import com.pelvevex.util.KeyUtils;

import java.io.File;
import java.util.ArrayList;

public class LibraryView extends InterfaceUtils implements View.OnClickListener {

    private AppCompatActivity mActivity;
    private RelativeLayout rlSetting;
    public ImageView imgMenu;
    public EditText etName;
    public AdView ads;
    public PagerSlidingTabStrip tabsStrip;
    public SampleFragmentPagerAdapter mFragmentAdapter;

    public ViewPager viewPager;

    public LinearLayout llSelect;
    public ImageView tvSelect;
    public FloatingActionButton imgAddToFavorite;
    public FloatingActionButton imgAddToPlaylist;
    public FloatingActionButton imgDelete;
    public FloatingActionButton imgShare;
    public FloatingActionButton tvSelectAll;
    public FloatingActionButton imgSetting;
    public TextView tvStreamNetwork;

    public LibraryView(AppCompatActivity activity) {

        mActivity = activity;

        // The layout must be set before any findViewById call below, or those lookups return null.
        mActivity.setContentView(R.layout.activity_library);

        // Translucent status bars are only requested on API 21 and later; older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.etName = (EditText) mActivity.findViewById(R.id.tvName);
        this.imgMenu = (ImageView) mActivity.findViewById(R.id.imgMenu);
        this.ads = (AdView) activity.findViewById(R.id.ads);

        this.llSelect = (LinearLayout) mActivity.findViewById(R.id.llSelect);
        this.tvSelect = (ImageView) mActivity.findViewById(R.id.imgSelect);
        this.imgAddToFavorite = (FloatingActionButton) mActivity.findViewById(R.id.imgAddToFavorite);
        this.imgAddToPlaylist = (FloatingActionButton) mActivity.findViewById(R.id.imgAddToPlaylist);
        this.imgDelete = (FloatingActionButton) mActivity.findViewById(R.id.imgDelete);
        this.imgShare = (FloatingActionButton) mActivity.findViewById(R.id.imgShare);
        this.tvSelectAll = (FloatingActionButton) mActivity.findViewById(R.id.imgSelectAll);
        this.imgSetting = (FloatingActionButton) mActivity.findViewById(R.id.imgSetting);
        this.tvStreamNetwork = (TextView) mActivity.findViewById(R.id.tvStreamNetwork);
        this.rlSetting = (RelativeLayout) activity.findViewById(R.id.rlSetting);

        // The underline covers the whole text, from 0 to its length.
        SpannableString content = new SpannableString("ADD BEAT");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvStreamNetwork.setText(content);
        this.imgSetting.setOnClickListener(this);

        TouchEffectUtils.attach(tvSelect);
        TouchEffectUtils.attach(imgMenu);

        String color = Utils.getStringPreferences(mActivity.getApplicationContext(), KeyWordUtils.COLOR);

        // An empty preference is read as "0", so Globals.sColor gets 0 instead of parseInt failing
        // on "".
        if (color.equals("")) {
            color = "0";
        }

        Globals.sColor = Integer.parseInt(color);

        if (!Utils.getBooleanPreferences(mActivity.getApplicationContext(), KeyUtils.IS_REMOVE_ADS)) {
            // The request is built once and cached in Globals.sAds, so later screens reuse it
            // rather than building a new one.
            if (Globals.sAds == null) {
                Globals.sAds = new AdRequest.Builder().build();
            }
            ads.loadAd(Globals.sAds);
        }

        initTabHost();
        final Intent intent = mActivity.getIntent();
        final Uri mLink;
        mLink = intent.getData();
        // Only an intent that carries a data URI replaces the saved song.
        if (mLink != null) {

            // the file behind a file: or content: uri ("" when there is none)
            final String fPath = Utils.getRealPathFromURI(mActivity, mLink);
            final File fFile = new File(fPath);
            // The file is passed to ExplorerUtils.insertAudioDetails only if it exists, but its
            // path is saved under SAVE_SONG either way.
            if (fFile.exists()) {
                ExplorerUtils.insertAudioDetails(fFile);
            }
            // Saving before the database lookup below means that lookup searches for the song just
            // opened, not the one saved earlier.
            Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, fPath
            );
        }

        // With no database, mCurrentItem and the SAVE_SONG preference are left as they were.
        if (Globals.getInstance().mDatabase != null) {
            final ItemModel fItem = Globals.getInstance().mDatabase
                    .getMusic(Utils.getStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG));
            if (fItem != null) {
                // The saved value is overwritten with the item's own mDir, so the preference holds
                // the path as the database records it.
                Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, fItem.mDir);
                Globals.getInstance().mCurrentItem = fItem;
            } else {
                // Fall back to the first song in the library
                final ArrayList<ItemModel> fItems = Globals.getInstance().mDatabase.getMusics("", false);
                // An empty library leaves mCurrentItem and the saved path unchanged.
                if (fItems.size() > 0) {
                    final ItemModel fItem1 = fItems.get(0);
                    Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, fItem1.mDir);
                    Globals.getInstance().mCurrentItem = fItem1;
                }
            }
        }
    }

    /**
     * Attaches the pager, its adapter and the tab strip, then reopens the page stored under
     * CUR_PAGE.
     */
    private void initTabHost() {

        this.viewPager = (ViewPager) mActivity.findViewById(R.id.viewpager);

        mFragmentAdapter = new SampleFragmentPagerAdapter(mActivity.getSupportFragmentManager());
        // The adapter goes on before setViewPager, because the strip draws its tabs from the
        // pager's adapter.
        viewPager.setAdapter(mFragmentAdapter);

        this.tabsStrip = (PagerSlidingTabStrip) mActivity.findViewById(R.id.tabs);
        this.tabsStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.CUR_PAGE));
    }

    @Override
    public void onClick(View view) {
        // The visibility check makes later clicks do nothing once the button is gone.
        if (view == imgSetting && imgSetting.getVisibility() == View.VISIBLE) {
            imgSetting.setVisibility(View.GONE);
            // These new parameters have no alignment rules, so any positioning rules rlSetting had
            // are dropped. Only its width and height remain.
            RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlSetting.setLayoutParams(layout_description);
        }
    }
}
