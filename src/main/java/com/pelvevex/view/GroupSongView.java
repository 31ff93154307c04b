/*
 * Binds one song entry of a mixed feed list (HomeModel items) into a RecyclerView row and wires up
 * what the user can do with it. setItem is the entry point: it skips items that carry no song,
 * fills the rank badge, then bindSongView fills titles, counts, images, the first-comment preview
 * and the click handlers. Views are looked up once in the constructor and reused on each bind, so
 * most branches set visibility both ways to clear state left over from a recycled row. A long
 * press opens showListDialog, a four-entry action menu, and hideItem and showItem collapse or
 * restore the row's height.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.adapter.TextAdapter;
import com.pelvevex.ads.FanNativeBannerAds;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.LocalDataUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds a row's view references. The Activity passed in is kept for work that needs an activity
 * rather than a plain context: dialogs, the ad check and navigation.
 */
public class GroupSongView extends RecyclerView.ViewHolder {
    private final View mView;
    private final Activity mActivity;
    private final TextView tvSongTittle, tvUser, tvLike, tvDislike, tvCountry, tvUserCommentName,
            tvCommentContent, tvComment, tvView, tvTime, tvPostTitle, tvMine, tvPos;
    private final FrameLayout cvUser;
    private final ProgressBar pbLike;
    private final ImageView imgBackground, imgUser, imgDelete, imgUserCommentAva;
    private final LinearLayout llUserComment;
    private final RelativeLayout rlComment,rlLike, rlDislike;

    /**
     * Each child view is found once here. The row layout must contain every one of these ids; if
     * one is missing, findViewById returns null and the first bind that touches that field throws.
     */
    public GroupSongView(View v, Activity activity) {
        super(v);
        mView = v;
        mActivity = activity;
        imgDelete = mView.findViewById(R.id.imgDelete);
        imgUser = mView.findViewById(R.id.imgUser);
        tvDislike = mView.findViewById(R.id.tvDislike);
        tvLike = mView.findViewById(R.id.tvLike);
        tvSongTittle = mView.findViewById(R.id.tvSongTittle);
        tvUser = mView.findViewById(R.id.tvUser);
        tvView = mView.findViewById(R.id.tvView);
        tvTime = mView.findViewById(R.id.tvTime);
        tvPos = mView.findViewById(R.id.tvPos);
        cvUser = mView.findViewById(R.id.cvUser);
        tvComment = mView.findViewById(R.id.tvComment);
        tvCountry = mView.findViewById(R.id.tvCountry);
        tvCommentContent = mView.findViewById(R.id.tvCommentContent);
        tvMine = mView.findViewById(R.id.tvMine);
        imgUserCommentAva = mView.findViewById(R.id.imgUserCommentAva);
        llUserComment = mView.findViewById(R.id.llUserComment);
        imgBackground = mView.findViewById(R.id.imgBackground);
        tvPostTitle = mView.findViewById(R.id.tvPostTitle);
        pbLike = mView.findViewById(R.id.pbLike);
        rlDislike = mView.findViewById(R.id.rlDislike);
        rlLike = mView.findViewById(R.id.rlLike);
        rlComment = mView.findViewById(R.id.rlComment);
        tvUserCommentName = mView.findViewById(R.id.tvUserCommentName);
    }

    /**
     * Fills every view from fItem and attaches the row's listeners. pos indexes listItem and is
     * captured by the click handlers, so each listener keeps the position from the moment the row
     * was bound.
     */
    private void bindSongView(Activity activity, int pos, SongModel fItem, ArrayList<HomeModel> listItem,
                             String keyword) {
        tvSongTittle.setText(fItem.mSong.mTitle);
        tvUser.setText(fItem.mUser.name);
        tvCountry.setText(fItem.mCountry);
        // A null or empty post title clears the text, so a recycled row does not keep showing the
        // previous item's quoted title.
        if (fItem.mPostTitle != null && !fItem.mPostTitle.equals("")) {
            tvPostTitle.setText("\"" + fItem.mPostTitle + "\"");
        } else {
            tvPostTitle.setText("");
        }
        tvTime.setText(Utils.toDuration(fItem.mTime, activity.getApplicationContext()));

        // A zero count hides the whole like block. Any other count shows the formatted number
        // followed by the localized word, for example 1200 likes becomes formatNum(1200) + " " +
        // the likes string. The dislike, comment and view blocks below follow the same rule.
        if (fItem.mCountLike == 0) {
            rlLike.setVisibility(View.GONE);
        } else {
            rlLike.setVisibility(View.VISIBLE);
            tvLike.setText(Utils.formatNum(fItem.mCountLike) +
                    " " + mView.getContext().getString(R.string.likes));
        }

        if (fItem.mCountDislike == 0) {
            rlDislike.setVisibility(View.GONE);
        } else {
            rlDislike.setVisibility(View.VISIBLE);
            tvDislike.setText(Utils.formatNum(fItem.mCountDislike) + " " +
                    mView.getContext().getString(R.string.dislikes));
        }

        if (fItem.mCountComment == 0) {
            rlComment.setVisibility(View.GONE);
        } else {
            rlComment.setVisibility(View.VISIBLE);
            tvComment.setText(Utils.formatNum(fItem.mCountComment) +
                    " " + mView.getContext().getString(R.string.comments));
        }
        if (fItem.mCountView == 0) {
            tvView.setVisibility(View.GONE);
        } else {
            tvView.setVisibility(View.VISIBLE);
            tvView.setText(Utils.formatNum(fItem.mCountView) + " " +
                    mView.getContext().getString(R.string.views).toUpperCase());
        }

        // This replaces the text set on tvSongTittle above with fItem.mTitle, adding a highlight
        // where the search keyword matches.
        hightlight(tvSongTittle, fItem.mTitle, fItem.mTitle, keyword);

        ViewUtils.loadURL(GlobalUtils.optionSong, fItem.mSong.mImage, imgBackground);
        ViewUtils.loadURL(GlobalUtils.optionUser, fItem.mUser.avatar, imgUser);
        TouchEffectUtils.attach(imgDelete);
        // The bar's value is set from the like and dislike counts together.
        Utils.setPercent(pbLike, fItem.mCountLike, fItem.mCountDislike);

        // Only the first comment is previewed, and only when its content is non-null. Otherwise
        // the preview block is hidden.
        if (fItem.mComment != null && fItem.mComment.size() > 0 && fItem.mComment.get(0).mContent != null) {
            ViewUtils.loadURL(GlobalUtils.optionUser, fItem.mComment.get(0).mUsetAva, imgUserCommentAva);
            llUserComment.setVisibility(View.VISIBLE);
            tvCommentContent.setText(fItem.mComment.get(0).mContent);
            String name = fItem.mComment.get(0).mUserName;
            if (fItem.mComment.get(0).mCommentCountLikes > 0) {
                name += " - " + Utils.formatNum(fItem.mComment.get(0).mCommentCountLikes) +
                        " " + mView.getContext().getString(R.string.likes);
            }
            tvUserCommentName.setText(name);
            llUserComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment list is read again when the click happens, not copied at bind
                    // time.
                    ReplaceToUtils.userProfilePage(v.getContext(),
                            fItem.mComment.get(0).mIDUser,
                            fItem.mComment.get(0).mUserName,
                            fItem.mComment.get(0).mUsetAva, false);
                }
            });
        } else {
            llUserComment.setVisibility(View.GONE);
        }

        // For type 11 the button does not delete the song directly. It flips the local like record
        // and asks the list to drop the row.
        if (listItem.get(pos).mType == 11) {
            // For this item type the button toggles the like state and removes the item from the list
            imgDelete.setVisibility(View.VISIBLE);
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isLike is true when no like is stored for this song yet. For example, with
                    // no stored like and mCountLike 5, the item becomes liked, the count becomes
                    // 6, and "plus" is sent to the server. With a stored like the count drops to 4
                    // and "sub" is sent.
                    boolean isLike = !GlobalUtils.getInstance().mDatabase.isSongLikeExist(fItem.mID, "hgfhfdhffhfghfg");
                    fItem.mIsLike = isLike;
                    GlobalUtils.getInstance().mDatabase.insertSongLike(fItem, "hgfhfdhffhfghfg");
                    fItem.mCountLike += isLike ? +1 : -1;
                    tvLike.setText(Utils.formatNum(fItem.mCountLike));
                    RequestApiKaraoke.requestUpdateButton(isLike ? "plus" : "sub", "count_like", fItem.mID);

                    // The event carries the holder's current layout position, not the bind-time
                    // pos, so it still points at this row if items above it have moved since the
                    // bind.
                    InterfaceUtils.sendEvent(new String[]{"DELETE_MAIN", getLayoutPosition() + ""});
                }
            });
        } else if (!GlobalUtils.canDelete(mActivity.getApplicationContext(), fItem.mUser.id, listItem.get(pos).mType)) {
            imgDelete.setVisibility(View.GONE);
        } else {
            imgDelete.setVisibility(View.VISIBLE);
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For other types, only rows that canDelete allows show the button. The
                    // confirm dialog receives the bind-time position as a string and the song id,
                    // tagged "DELETE_SONG".
                    CustomDialog.showConfirmDialog(mActivity, "DELETE_SONG",
                            pos + "",
                            mView.getContext().getString(R.string.are_you_sure),
                            mView.getContext().getString(R.string.delete) + " " + fItem.mSong.mTitle,
                            fItem.mID + "");
                }
            });
        }

        cvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceToUtils.userProfilePage(mView.getContext(), fItem.mUser.id, fItem.mUser.name,
                        fItem.mUser.avatar, true);
            }
        });

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row opens the song page, along with the page data that getSamePage
                // builds from the list and this position.
                ReplaceToUtils.songPage(mView.getContext(), fItem, LocalDataUtils.getSamePage(listItem, pos),
                        false);
            }
        });

        mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showListDialog(fItem, listItem, pos);
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        });

    }

    /**
     * Sets text on textView and gives a green background to the first case-insensitive match of
     * keySearch inside itemTitle. Positions are found in itemTitle but applied to text, so both
     * must line up; every caller here passes the same string for both.
     */
    private void hightlight(TextView textView, String text, String itemTitle, String keySearch) {
        try {
            // Example: itemTitle "Hello World" and keySearch "world" give startPos 6 and endPos
            // 11, so "World" is highlighted. An empty keyword or no match shows the plain text.
            if (!keySearch.equals("") && itemTitle.toUpperCase().contains(keySearch.toUpperCase())) {
                int startPos = itemTitle.toUpperCase().indexOf(keySearch.toUpperCase());
                int endPos = startPos + keySearch.length();

                Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);
                spanText.setSpan(new BackgroundColorSpan(0xFF69F0AE), startPos, endPos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spanText);
            } else {
                textView.setText(text);
            }
        } catch (Exception e) {
            textView.setText(text);
        }
    }

    /**
     * Builds and shows a full-width, title-less dialog listing four actions for the song, with an
     * optional ad slot and a cancel button.
     */
    private void showListDialog(SongModel fItem, ArrayList<HomeModel> listItem, int pos) {
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_list_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // Only the width and height of lp are applied. Copying the current attributes first just
        // starts lp from the window's existing values.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            lp.copyFrom(dialog.getWindow().getAttributes());
        }
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(lp.width, lp.height);
        }

        RelativeLayout btnCancel = dialog.findViewById(R.id.rlCMCDCancel);
        RelativeLayout btnAccept = dialog.findViewById(R.id.rlOk);
        ListView listView = dialog.findViewById(R.id.lvCMCDContent);
        FrameLayout frAds = dialog.findViewById(R.id.fmAds);

        // The ad view is filled only when ads have not been removed; otherwise its container is
        // hidden.
        if (!GlobalUtils.isRemoveAd(mActivity.getApplicationContext())) {
            FanNativeBannerAds.getView(frAds);
        } else {
            frAds.setVisibility(View.GONE);
        }

        TextView tvTittle = dialog.findViewById(R.id.tvCMCDTitle);
        tvTittle.setText(fItem.mTitle);
        TouchEffectUtils.attach(btnCancel);
        // The order of this list defines the position indexes handled in onItemClick: 0, 1, 2, 3
        // match these four strings in turn.
        TextAdapter textAdapter = new TextAdapter(mActivity, Arrays.asList(
                mActivity.getString(R.string.play_sound_only),
                mActivity.getString(R.string.play_voice_with_youtube_sound),
                mActivity.getString(R.string.sing_online).toLowerCase(),
                mActivity.getString(R.string.share)), "NONE");
        listView.setAdapter(textAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Index 1 opens the same song page as a row tap, index 0 plays the song's media
                // link, index 2 starts online singing for the song, and index 3 shares it.
                if (position == 1) {
                    ReplaceToUtils.songPage(mView.getContext(), fItem, LocalDataUtils.getSamePage(listItem, pos),
                            false);
                } else if (position == 0) {
                    ReplaceToUtils.playVideoPage(mActivity, "http://media.example/karaoke/song/" + fItem.mLink, fItem.mTitle,
                            fItem.mUser.avatar);
                } else if (position == 2) {
                    // This uses getLayoutPosition() at click time, while the other entries use the
                    // bind-time pos.
                    ReplaceToUtils.singWithYoutube(mActivity, listItem, getLayoutPosition(),
                            fItem.mTitle, fItem.mSong.mID, fItem.mSong.mImage);
                } else if (position == 3) {
                    String song = "https://share.example/home?song=" + fItem.mID;
                    // The current user is parsed from a stored preference string, and that user's
                    // id is passed along with the share link to the post-creation page.
                    ReplaceToUtils.createPostPage(mActivity, Utils.getNum(ParseJsonHttp.
                            parseUser(Utils.getStringPref(mActivity, "afggfhgfhtytrtrnh")).id), song);
                }
                // The dialog closes after any entry, including an index that matches no branch.
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Only the list and Cancel are offered; the accept button is hidden.
        btnAccept.setVisibility(View.GONE);
        try {
            // If the activity's window token is no longer valid, show() throws BadTokenException.
            // A toast is shown instead of letting the app crash.
            dialog.show();
        } catch (WindowManager.BadTokenException exception) {
            Toast.makeText(mActivity.getApplicationContext(), "BadTokenException", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collapses the row to zero height while keeping it in the list; showItem undoes this.
     */
    public void hideItem() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        itemView.setLayoutParams(param);
    }

    /**
     * Binds only when the item holds a song. Otherwise nothing is set, and the views keep whatever
     * an earlier bind left in them. The mActivity parameter shadows the field of the same name.
     */
    public void setItem(Activity mActivity, HomeModel item, int pos, ArrayList<HomeModel> listData, String keyword) {
        SongModel fItem = item.mUserSong;
        if (fItem != null) {
            tvPos.setText(item.mPos);
            // setBackgroundTintList exists only from API 21. On older devices the badge keeps its
            // default background, with no rank colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tvPos.setBackgroundTintList(ColorStateList
                        .valueOf(Color.parseColor(Utils.getTopColor(Utils.getNum(item.mPos)))));
            }
            bindSongView(mActivity, pos, fItem, listData, keyword);
            // tvMine is updated from the song's link after the main bind.
            ViewUtils.showTextFileTyle(tvMine, fItem.mLink);
        }

    }

    /**
     * Restores the row to full width and content height after hideItem.
     */
    public void showItem() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(param);
    }
}
