/*
 * Binds one karaoke entry of a home list row, together with its long-press options dialog.
 * setMainview stores the activity that the dialog later uses and wires the clicks for play,
 * favorite toggle, delete and long press. Favorite state is the KaraokeModel's mFav flag, 1 for on
 * and 0 for off, flipped in place by add_fav from both the star button and the dialog. Deletes
 * report success by sending a DELETE_MAIN event with the row position rather than changing the
 * list here. The dialog offers sing, record, favorite, YouTube and share actions and, except on
 * API level N, a horizontal list of songs from history for the same item.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvevex.adapter.MainAdapter;
import com.pelvevex.adapter.TextAdapter;
import com.pelvevex.ads.FanNativeBannerAds;
import com.pelvevex.data.AddData;
import com.pelvevex.data.DeleteData;
import com.pelvevex.data.SelectData;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupMainView extends RecyclerView.ViewHolder {
    private FloatingActionButton imgGMFav;
    private TextView tvGMTitle, tvPath;
    public TextView tvCountry;
    private Activity mActivity;
    private ImageView imgThump, imgDelete;
    private View mView;
    /**
     * Last dialog opened by this holder; kept so a new long press dismisses it before opening
     * another.
     */
    private Dialog mDialog;

    public GroupMainView(View itemView) {
        super(itemView);
        mView = itemView;
        imgGMFav = itemView.findViewById(R.id.imgGMFav);
        tvGMTitle = itemView.findViewById(R.id.tvGMTitle);
        tvPath = itemView.findViewById(R.id.tvPath);
        tvCountry = itemView.findViewById(R.id.tvCountry);
        imgThump = itemView.findViewById(R.id.imgThump);
        imgDelete = itemView.findViewById(R.id.imgDelete);
        this.mView = itemView;
    }

    /**
     * Collapses the row to zero height at full width while it stays in the adapter. showItem
     * restores wrap-content height.
     */
    public void hideItem() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        itemView.setLayoutParams(param);
    }

    public void showItem() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(param);
    }

    /**
     * Flips mFav between 1 and 0 and swaps the star icon to match, then passes the item and the
     * new flag to AddData. The shared model is changed in place, so the dialog label follows on
     * its next opening.
     */
    private void add_fav(final KaraokeModel fItem) {
        if (fItem.mFav == 1) {
            imgGMFav.setImageResource(R.drawable.icon_star);
            fItem.mFav = 0;
        } else {
            imgGMFav.setImageResource(R.drawable.icon_star_select);
            fItem.mFav = 1;
        }

        AddData.addKaraoke(fItem, 0);
        AddData.updateFav(fItem.mID, fItem.mTitle, fItem.mFav);
    }

    /**
     * The local history delete is always tried. For type 3, the remote delete is also issued and
     * status is forced to 1, so the event fires whatever the local result was.
     */
    private void clickDelete(int type, int position, String id, String name) {
        int status = DeleteData.deleteKaraokeHistory(id, name);
        if (type == 3) {
            status = 1;
            RequestApiKaraoke.deleteKaraoke(id);
        }
        if (status > 0) {
            // Removal is left to the event's listener. Position 4 sends {"DELETE_MAIN", "4"}.
            InterfaceUtils.sendEvent(new String[]{"DELETE_MAIN", position + ""});
        }
    }

    public void setMainview(final Activity mActivity, final HomeModel item, final ArrayList<HomeModel> data, final String filterName) {
        final KaraokeModel fItem = item.mKaraoke;
        this.mActivity = mActivity;
        // Without a karaoke model, nothing is rebound or wired, so the recycled views keep their
        // previous content and listeners.
        if (fItem != null) {
            if (fItem.mFav == 1) {
                imgGMFav.setImageResource(R.drawable.icon_star_select);
            } else {
                imgGMFav.setImageResource(R.drawable.icon_star);
            }
            tvPath.setText("");
            if (fItem.mCountry != null) {
                tvCountry.setText(fItem.mCountry);
            } else {
                tvCountry.setText("");
            }
            try {
                // A null mImage throws inside equals and is caught, and an empty one skips
                // loading. Either way, the thumbnail keeps whatever it showed before.
                if (!fItem.mImage.equals("")) {
                    ViewUtils.loadURL(GlobalUtils.optionSong, fItem.mImage, imgThump);
                }
            } catch (NullPointerException n) {
                n.printStackTrace();
            }

            // getAdapterPosition is read at click time, so the position sent stays correct after
            // earlier rows have been removed.
            imgDelete.setOnClickListener(view -> clickDelete(item.mType, getAdapterPosition(), fItem.mID, fItem.mTitle));
            // Only types 8 and 9 show the delete button, even though clickDelete also handles type
            // 3.
            if (item.mType == 9 || item.mType == 8) {
                imgDelete.setVisibility(View.VISIBLE);
            } else {
                imgDelete.setVisibility(View.GONE);
            }
            hightlight(tvGMTitle, fItem.mTitle, fItem.mTitle, filterName);

            imgGMFav.setOnClickListener(view -> add_fav(fItem));

            // Tapping opens singing with the whole list and the row's current layout position.
            mView.setOnClickListener(view -> ReplaceToUtils.singWithYoutube(mActivity, data, getLayoutPosition(), fItem.mTitle, fItem.mID, fItem.mImage));

            mView.setOnLongClickListener(view -> {
                showListDialog(data, fItem);
                return true;
            });
        }
    }

    /**
     * Finds the first case-insensitive match of filterName in modelName and applies a background
     * span at those offsets in content. For "Hello World" and filter "world", startPos is 6 and
     * endPos is 11. An empty filter or no match shows plain text, and so does any exception, such
     * as a null argument or offsets beyond the length of content.
     */
    private void hightlight(TextView tv, String content, String modelName, String filterName) {
        try {
            if (filterName.equals("") || !modelName.toLowerCase().contains(filterName.toLowerCase())) {
                tv.setText(content);
                return;
            }
            int startPos = modelName.toLowerCase().indexOf(filterName.toLowerCase());
            int endPos = startPos + filterName.length();

            Spannable word = Spannable.Factory.getInstance().newSpannable(content);
            word.setSpan(new BackgroundColorSpan(0xFF69F0AE), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(word);
        } catch (Exception e) {
            tv.setText(content);
        }
    }

    private void showListDialog(final ArrayList<HomeModel> data, final KaraokeModel fItem) {
        try {
            // The dismiss is wrapped in a try block so that a failure there cannot stop the new
            // dialog from being built.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_list_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        // Only width and height are taken from the copied attributes: the dialog fills the screen
        // width and wraps its height.
        if (mDialog.getWindow() != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (mDialog.getWindow() != null) {
                mDialog.getWindow().setLayout(lp.width, lp.height);
            }
        }
        final RecyclerView recyclerSongs = mDialog.findViewById(R.id.rvUserSong);
        LinearLayout llButtons = mDialog.findViewById(R.id.llCMCDButton);
        ListView lvContent = mDialog.findViewById(R.id.lvCMCDContent);
        FrameLayout fmAds = mDialog.findViewById(R.id.fmAds);
        Button btnPlay = mDialog.findViewById(R.id.btnPlay);

        // The ad frame is filled unless ads are removed for this app context, in which case it is
        // hidden.
        if (!GlobalUtils.isRemoveAd(mActivity.getApplicationContext())) {
            FanNativeBannerAds.getView(fmAds);
        } else {
            fmAds.setVisibility(View.GONE);
        }


        TextView tvTitleHead = mDialog.findViewById(R.id.tvCMCDTitle);
        tvTitleHead.setText(fItem.mTitle);

        // The label reflects mFav as it is when the dialog opens.
        String favorite;
        if (fItem.mFav == 1) {
            favorite = mActivity.getString(R.string.delete) + " " + mActivity.getString(R.string.favorite);
        } else {
            favorite = mActivity.getString(R.string.favorite);
        }

        // The order of these five labels is what the click listener's index checks rely on.
        TextAdapter adapter = new TextAdapter(mActivity, Arrays.asList(mActivity.getString(R.string.sing_online).toLowerCase(), "record", favorite, mActivity.getString(R.string.play_on_youtube), mActivity.getString(R.string.share)), "NONE");
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener((parent, view, pos, id) -> {
            if (pos == 0) {
                ReplaceToUtils.singWithYoutube(mActivity, data, getLayoutPosition(), fItem.mTitle, fItem.mID, fItem.mImage);
            } else if (pos == 1) {
                // Record sets the IS_RECORD preference first, then navigates exactly as the sing
                // option does.
                Utils.setBooleanPreferences(mActivity.getApplicationContext(), "IS_RECORD", true);
                ReplaceToUtils.singWithYoutube(mActivity, data, getLayoutPosition(), fItem.mTitle, fItem.mID, fItem.mImage);
            } else if (pos == 2) {
                add_fav(fItem);
            } else if (pos == 3) {
                OpenFileUtils.openLink(mActivity, "https://www.youtube.com/watch?v=" + fItem.mID, false);
            } else if (pos == 4) {
                // Share parses the stored user, turns its id into a number with getNum and opens
                // post creation prefilled with the short YouTube link.
                int userID = Utils.getNum(ParseJsonHttp.parseUser(Utils.getStringPref(mActivity, "afggfhgfhtytrtrnh")).id);
                ReplaceToUtils.createPostPage(mActivity, userID, "https://youtu.be/" + fItem.mID);
            }

            // The dialog closes after any row is chosen.
            mDialog.dismiss();
        });

        llButtons.setVisibility(View.GONE);
        // The related-song list is skipped only when the device runs API level N.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            // Reads up to 500 history entries for this id and keeps the user song from type 4
            // entries only.
            ArrayList<HomeModel> dataHomes = SelectData.getHistory(mActivity.getApplicationContext(), fItem.mID, 500);
            ArrayList<SongModel> songData = new ArrayList<>();

            for (HomeModel h : dataHomes) {
                if (h.mType == 4) {
                    songData.add(h.mUserSong);
                }
            }
            ArrayList<HomeModel> dataHomesFeaturedSongs = GlobalUtils.getInstance().getHomeFromSong(songData, 1200);
            // The horizontal song list is made visible only when at least one item comes back.
            if (dataHomesFeaturedSongs.size() > 0) {
                recyclerSongs.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerSongs.setLayoutManager(layoutManager);
                MainAdapter recyclerAdapterFeatureSongs = new MainAdapter(mActivity, dataHomesFeaturedSongs, "", 0);
                recyclerSongs.setAdapter(recyclerAdapterFeatureSongs);
            }
        }
        btnPlay.setVisibility(View.VISIBLE);
        // Dismisses before navigating, so the dialog is not left open behind the new screen.
        btnPlay.setOnClickListener(view -> {
            mDialog.dismiss();
            ReplaceToUtils.singWithYoutube(mActivity, data, getLayoutPosition(), fItem.mTitle, fItem.mID, fItem.mImage);
        });
        try {
            mDialog.show();
        } catch (WindowManager.BadTokenException b) {
            Toast.makeText(mActivity.getApplicationContext(), "BadTokenException", Toast.LENGTH_LONG).show();
        }
    }
}
