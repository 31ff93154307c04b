/*
 * Builds the video manager screen on the given activity and picks the song that should be current.
 * The constructor sets the layout, binds its widgets into mostly public fields for other code to
 * use, and reads the saved color into GlobalUtils.sColor. It then builds the tab pager on the page
 * saved under CUR_PAGE. Next it records any file passed in the launch intent and saves its path
 * under SAVE_SONG. It then matches that saved path against the database, or falls back to the
 * first stored song, and stores the result in the shared mCurrentItem. onClick only handles the
 * settings button, collapsing it into a full-width settings bar.
 */
package com.pelvevex.view;

import android.net.Uri;
import android.os.Build;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.pelvevex.model.MainModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.LocalDataUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoManagerView extends InterfaceUtils implements View.OnClickListener {
	/**
	 * Every view lookup goes through this activity, so its content view has to be set before any
	 * field is bound.
	 */
	private AppCompatActivity mActivity;
	public EditText etName;
	public ImageView imgMenu;
	public AdView ads;
	public LinearLayout llSelect;
	public ImageView tvSelect;
	public FloatingActionButton imgAddToFavorite;
	public FloatingActionButton imgAddToPlaylist;
	public FloatingActionButton imgDelete;
	public FloatingActionButton imgShare;
	public FloatingActionButton tvSelectAll;
	public TextView tvStreamNetwork;
	public FloatingActionButton imgSetting;
	private RelativeLayout rlSetting;
	public PagerSlidingTabStrip tabsStrip;
	public ViewPager viewPager;
	public SampleFragmentPagerAdapter mFragmentAdapter;
	public VideoManagerView(AppCompatActivity activity) {
		mActivity = activity;
		// Must stay before the findViewById calls below, since they search this layout and would
		// find nothing without it.
		mActivity.setContentView(R.layout.activity_video_manager);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = mActivity.getWindow();
			// On API 21 and above the status bar becomes translucent, so the layout can draw
			// beneath it.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		etName = activity.findViewById(R.id.tvName);
		imgMenu = mActivity.findViewById(R.id.imgMenu);
		ads = mActivity.findViewById(R.id.ads);
		llSelect = activity.findViewById(R.id.llSelect);
		tvSelect = mActivity.findViewById(R.id.imgSelect);
		imgAddToFavorite = (FloatingActionButton) mActivity
				.findViewById(R.id.imgAddToFavorite);

		imgAddToPlaylist = (FloatingActionButton) mActivity
				.findViewById(R.id.imgAddToPlaylist);
		imgDelete = (FloatingActionButton) mActivity
				.findViewById(R.id.imgDelete);
		imgShare = (FloatingActionButton) mActivity
				.findViewById(R.id.imgShare);
		tvSelectAll = (FloatingActionButton) mActivity
				.findViewById(R.id.imgSelectAll);
		imgSetting = (FloatingActionButton) mActivity
				.findViewById(R.id.imgSetting);
		tvStreamNetwork = mActivity.findViewById(R.id.tvStreamNetwork);
		rlSetting = mActivity.findViewById(R.id.rlSetting);
		SpannableString content = new SpannableString("ADD BEAT");
		// The underline spans the whole label, from index 0 to its length of 8.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tvStreamNetwork.setText(content);
		// Only the settings button is routed to this class; the other public buttons are left for
		// callers to wire up.
		imgSetting.setOnClickListener(this);

		TouchEffectUtils.attach(tvSelect);
		TouchEffectUtils.attach(imgMenu);

		String color = Utils.getStringPreferences(mActivity.getApplicationContext(), KeyWordUtils.COLOR);
		// An empty stored color is parsed as "0"; a stored "5", for example, sets sColor to 5.
		GlobalUtils.sColor = Integer.parseInt(color.equals("")?"0":color);

		Utils.getBooleanPreferences(mActivity.getApplicationContext(), KeyUtils.IS_REMOVE_ADS);

		// Ad loading is switched off
		if (false){
			AdRequest adRequest = new AdRequest.Builder().build();
			ads.loadAd(adRequest);
		}
		initTabHost();

		Uri uri = mActivity.getIntent().getData();
		if (uri != null) {
			// The URI path is treated as a local file path and inserted only if that file exists,
			// yet the path is saved as SAVE_SONG either way.
			File file = new File(uri.getPath());
			if (file.exists()) {
				LocalDataUtils.insertAudioDetails(file);
			}
			Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, uri.getPath());
		}
		// Without a database, the constructor stops here and leaves mCurrentItem unchanged.
		if (GlobalUtils.getInstance().mDatabase == null){
			return;
		}
		// Looks up the song by the saved path; on a match its mDir is written back so the
		// preference matches the stored entry.
		MainModel model = GlobalUtils.getInstance().mDatabase.getMusic(Utils.getStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG));
		if (model != null) {
			Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, model.mDir);
			GlobalUtils.getInstance().mCurrentItem = model;
		} else {
			// Falls back to the first song in the list from getMusics("", false); an empty list
			// leaves both the preference and mCurrentItem untouched.
			ArrayList<MainModel> lists = GlobalUtils.getInstance().mDatabase.getMusics("", false);
			if (lists.size() > 0) {
				MainModel newModel = lists.get(0);
				Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, newModel.mDir);
				GlobalUtils.getInstance().mCurrentItem = newModel;
			}

		}
	}

	private void initTabHost() {
		viewPager = mActivity.findViewById(R.id.viewpager);
		mFragmentAdapter = new SampleFragmentPagerAdapter(mActivity.getSupportFragmentManager());
		viewPager.setAdapter(mFragmentAdapter);
		tabsStrip = mActivity.findViewById(R.id.tabs);
		tabsStrip.setViewPager(viewPager);
		// Reopens the tab saved under CUR_PAGE; this works only after the adapter is attached
		// above.
		viewPager.setCurrentItem(Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.CUR_PAGE));
	}

	@Override
	public void onClick(View view) {
		// After the button is hidden, rlSetting gets full width and a height that wraps its
		// content.
		if (view == imgSetting && imgSetting.getVisibility() == View.VISIBLE) {
			imgSetting.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlSetting.setLayoutParams(lp);
		}
	}
}
