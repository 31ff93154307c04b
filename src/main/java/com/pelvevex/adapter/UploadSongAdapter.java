/*
 * Binds a mixed list of SongModel rows, where each row is either an uploaded-song entry or an
 * author entry, into the `group_song` layout for a ListView. Each row is chosen by `getMainview`,
 * which reuses or inflates the view and its holder. It then hands the row to `getSongView` or
 * `getUserView`. Those two methods fill the text and images, highlight the search key in the title
 * and wire the click handlers. Like, dislike and favourite states live in boolean preferences
 * keyed by song or user id, so the icons survive scrolling and restarts. `mKey` and `mCanDelete`
 * are shared by every row and are refreshed together with the list in `swapData`.
 */
package com.pelvevex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import androidx.cardview.widget.CardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevex.data.AddData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaoke.ButtonKaraoke;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;
import com.pelvevex.view.UploadSongHolder;

import java.util.ArrayList;

/**
 * `BaseAdapter` over `mData`, whose item count and positions come straight from the list.
 */
public class UploadSongAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<SongModel> mData;
    /**
     * Current search text used by `hightlight`; an empty string turns highlighting off.
     */
    private String mKey;
    /**
     * One delete permission for the whole list, not per row, computed from the last item's author.
     */
    private boolean mCanDelete;

    /**
     * Replaces the list and the search key, then recomputes `mCanDelete`. It assumes `mData` is
     * non-null, since `size()` is called on it.
     */
    public void swapData(ArrayList<SongModel> list, String text) {
        mData = list;
        mKey = text;
        this.notifyDataSetChanged();

        String authorID = "";
        // With an empty list the author id stays "" and that empty id is what `canDelete`
        // receives.
        if (mData.size() > 0) {
            authorID = mData.get(mData.size() - 1).mUser.id;
        }
        mCanDelete = GlobalUtils.canDelete(mContext.getApplicationContext(), authorID);
    }

    /**
     * Stores the activity used for inflation, preferences and dialogs. The `mCanDelete` rule here
     * is the same as in `swapData`, applied to the first list.
     */
    public UploadSongAdapter(Activity context, ArrayList<SongModel> data, String txt) {
        this.mContext = context;
        mData = data;
        mKey = txt;
        String authorID = "";
        if (mData.size() > 0) {
            authorID = mData.get(mData.size() - 1).mUser.id;
        }
        mCanDelete = GlobalUtils.canDelete(mContext.getApplicationContext(), authorID);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SongModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Looks up every child view once and stores the holder as the view's tag, so recycled rows
     * skip repeated `findViewById` calls.
     */
    private UploadSongHolder initHolder(View v) {
        UploadSongHolder h = new UploadSongHolder();
        h.btnComment = v.findViewById(R.id.btnComment);
        h.btnDisLike = v.findViewById(R.id.btnDisLike);
        h.btnLike = v.findViewById(R.id.btnLike);
        h.btnShare = v.findViewById(R.id.btnShare);
        h.imgDelete = v.findViewById(R.id.imgDelete);
        h.imgSong = v.findViewById(R.id.imgSong);
        h.imgUser = v.findViewById(R.id.imgUser);
        h.tvDislike = v.findViewById(R.id.tvDislike);
        h.tvLike = v.findViewById(R.id.tvLike);
        h.tvSongTittle = v.findViewById(R.id.tvSongTittle);
        h.tvUser = v.findViewById(R.id.tvUser);
        h.tvView = v.findViewById(R.id.tvView);
        h.tvTime = v.findViewById(R.id.tvTime);
        h.tvSing = v.findViewById(R.id.tvSing);
        h.llButton = v.findViewById(R.id.llButton);
        h.btnFav = v.findViewById(R.id.btnFav);
        h.tvPos = v.findViewById(R.id.tvPos);
        h.cvSong = v.findViewById(R.id.cvSong);
        h.cvUser = v.findViewById(R.id.cvUser);
        h.tvComment = v.findViewById(R.id.tvComment);
        h.tvCountry = v.findViewById(R.id.tvCountry);
        h.tvCommentContent = v.findViewById(R.id.tvCommentContent);
        h.tvMine = v.findViewById(R.id.tvMine);
        h.tvEdited = v.findViewById(R.id.tvEdited);
        h.pbLike = v.findViewById(R.id.pbLike);
        // The touch effect is attached only when the holder is built, because the `cvUser` view
        // itself is kept across recycling.
        TouchEffectUtils.attach(h.cvUser);
        v.setTag(h);
        return h;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMainview(position, convertView);
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    private View getMainview(final int position, View v) {
        final SongModel item = getItem(position);

        if (item != null) {
            UploadSongHolder holder;
            // A null `convertView` means no view is available to reuse, so a new row is inflated.
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.group_song, null);
                holder = initHolder(v);
            } else {
                holder = (UploadSongHolder) v.getTag();
            }

            // A reused view with no holder tag would crash the binding below, so a fresh row is
            // inflated in that case too.
            if (holder == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.group_song, null);
                holder = initHolder(v);
            }

            // Shows a 1-based rank; position 0 displays "1".
            holder.tvPos.setText(position + 1 + "");

            // Song entry or author entry
            if (item.mUser.total_songs == 0) {
                getSongView(position, holder, item, v);
            } else {
                getUserView(holder, item, v);
            }

            ViewUtils.showTextFileTyle(holder.tvMine, item.mLink);
        }
        return v;
    }

    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    private void getUserView(UploadSongHolder holder, final SongModel item, View v) {
        // Author
        holder.tvSongTittle.setText(item.mUser.name);
        holder.tvUser.setText(item.mSong.mTitle);
        holder.tvTime.setText(Utils.formatNum(item.mUser.total_songs) + " " + v.getContext().getString(R.string.songs));
        holder.tvView.setText(Utils.formatNum(item.mUser.total_views) + " " + v.getContext().getString(R.string.views));
        holder.tvCountry.setText(item.mCountry);
        // `text` and `key` are the same string here, so the highlight indexes always fall inside
        // the displayed name.
        hightlight(holder.tvSongTittle, item.mUser.name, item.mUser.name);
        GlobalUtils.sImageLoader.displayImage(item.mSong.mImage, holder.imgSong, GlobalUtils.optionsNomal);
        ViewUtils.loadURL(mContext, item.mUser.avatar, holder.imgUser);

        holder.imgDelete.setVisibility(View.GONE);
        holder.tvSing.setVisibility(View.GONE);
        holder.llButton.setVisibility(View.GONE);
        holder.btnFav.setVisibility(View.VISIBLE);
        showFavUserButton(holder.btnFav, item.mUser.id);

        // ON CLICK FAVORITE
        holder.btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing, so the stored favourite flag and the star stay
                // unchanged.
                if (Utils.isNetworkAvailable(v.getContext())) {
                    boolean fav = !Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.FAV_USER + item.mUser.id);
                    Utils.setBooleanPreferences(v.getContext(), KeyUtils.FAV_USER + item.mUser.id, fav);
                    // This call sets the same button's image twice from the like and dislike
                    // flags. The star image is then set again by `showFavUserButton` on the next
                    // line, so the favourite state is what shows.
                    showLikeButton(holder.btnFav, holder.btnFav, item.mUser.id);
                    showFavUserButton(holder.btnFav, item.mUser.id);
                }
            }
        });

        // ON CLICK USER
        holder.cvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUserSong(item.mUser);
            }
        });

        // ON CLICK SONG
        holder.cvSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the song page with the tapped item and the whole current list.
                ReplaceToUtils.songPage(mContext.getApplicationContext(), item, mData, false);
            }
        });

        // Tapping anywhere else on the author row also opens the author's profile.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUserSong(item.mUser);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void getSongView(final int position, UploadSongHolder holder, final SongModel item, View v) {
        holder.tvSongTittle.setText(item.mSong.mTitle);
        holder.tvUser.setText(item.mUser.name);
        holder.tvLike.setText(Utils.formatNum(item.mCountLike));
        holder.tvDislike.setText(Utils.formatNum(item.mCountDislike));
        holder.tvComment.setText(Utils.formatNum(item.mCountComment));

        holder.tvCountry.setText(item.mCountry);
        holder.tvTime.setText(item.mTime);
        holder.tvView.setText(Utils.formatNum(item.mCountView) + " " + v.getContext().getString(R.string.views));
        hightlight(holder.tvSongTittle, item.mTitle, item.mTitle);
        GlobalUtils.sImageLoader.displayImage(item.mSong.mImage, holder.imgSong, GlobalUtils.optionsNomal);
        ViewUtils.loadURL(mContext, item.mUser.avatar, holder.imgUser);
        TouchEffectUtils.attach(holder.imgDelete);
        holder.pbLike.setVisibility(View.VISIBLE);
        // `Utils.setPercent` receives the like and dislike counts for the `pbLike` bar.
        Utils.setPercent(holder.pbLike, item.mCountLike, item.mCountDislike);
        // `mContent` non-null means the row carries a comment excerpt. It is shown as "content - N
        // likes"; otherwise the line is hidden so a recycled row doesn't keep an old comment.
        if (item.mContent != null) {
            holder.tvCommentContent.setVisibility(View.VISIBLE);
            holder.tvCommentContent.setText(item.mContent + " - " + Utils.formatNum(item.mCommentLikes) + " " + v.getContext().getString(R.string.likes));
        } else {
            holder.tvCommentContent.setVisibility(View.GONE);
        }

        // a recycled author row hid these and showed the star
        holder.tvSing.setVisibility(View.VISIBLE);
        holder.llButton.setVisibility(View.VISIBLE);
        holder.btnFav.setVisibility(View.GONE);

        // CAN DELETE
        if (!mCanDelete) {
            holder.imgDelete.setVisibility(View.GONE);
        } else {
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // The position and the song id are passed as strings with the `DELETE_SONG`
                    // key, so the confirm dialog can identify which row and which song to remove.
                    CustomDialog.showConfirmDialog(mContext, KeyUtils.DELETE_SONG, position + "", v.getContext().getString(R.string.are_you_sure), v.getContext().getString(R.string.delete) + " " + item.mSong.mTitle, item.mID + "");
                }
            });
        }

        // ON CLICK COMMENT
        holder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceToUtils.songPage(mContext.getApplicationContext(), item, mData, false);
            }
        });

        // Sets both thumb icons from stored flags before the handlers can change them.
        showLikeButton(holder.btnLike, holder.btnDisLike, item.mID);

        // ON CLICK
        holder.btnDisLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(v.getContext())) {
                    // Flips this song's stored dislike flag. The like flag is never touched here,
                    // so each button toggles only its own state.
                    boolean dislike = !Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.DISLIKE + item.mID);
                    Utils.setBooleanPreferences(v.getContext(), KeyUtils.DISLIKE + item.mID, dislike);
                    // The local count follows the new flag: 7 dislikes plus a new dislike gives 8
                    // and sends "plus"; undoing gives 6 and sends "sub". The server call is made
                    // after the row is updated, so the display does not wait for the network.
                    item.mCountDislike = (dislike ? item.mCountDislike + 1 : item.mCountDislike - 1);
                    holder.tvDislike.setText(Utils.formatNum(item.mCountDislike));
                    showLikeButton(holder.btnLike, holder.btnDisLike, item.mID);
                    RequestApiKaraoke.requestUpdateButton((dislike ? "plus" : "sub"), "count_dislike", item.mID);
                }
            }
        });

        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(v.getContext())) {
                    // Same toggle for likes, for example 10 becomes 11 and "plus" is sent with
                    // "count_like". The count is kept on the model object so it holds when the row
                    // is rebound.
                    boolean like = !Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.LIKE + item.mID);
                    Utils.setBooleanPreferences(v.getContext(), KeyUtils.LIKE + item.mID, like);
                    item.mCountLike = (like ? item.mCountLike + 1 : item.mCountLike - 1);
                    holder.tvLike.setText(Utils.formatNum(item.mCountLike));
                    showLikeButton(holder.btnLike, holder.btnDisLike, item.mID);
                    RequestApiKaraoke.requestUpdateButton((like ? "plus" : "sub"), "count_like", item.mID);
                }
            }
        });

        // ON CLICK SHARE
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonKaraoke.shareSong(mContext, item);
            }
        });

        holder.tvSing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the karaoke option dialog for this song and also passes the song to
                // `AddData.addItem` with 0.
                new ViewDialog().alertKaraokeOption(mContext, "SingOnline", item.mSong.mTitle, item.mSong.mImage, item.mSong.mID);
                AddData.addItem(item.mSong, 0);
            }
        });

        // ON CLICK USER
        holder.cvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUserSong(item.mUser);
            }
        });

        // A tap on the row body opens the song page, like the comment button does.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceToUtils.songPage(mContext.getApplicationContext(), item, mData, false);
            }
        });
    }

    // TEXT SEARCH HIGHLIGHT
    private void hightlight(TextView tvSongTittle, String text, String key) {
        try {
            if (mKey.equals("")) {
                tvSongTittle.setText(text);
            } else {
                if (key.toUpperCase().contains(mKey.toUpperCase())) {
                    int index = key.toUpperCase().indexOf(mKey.toUpperCase());
                    int end = index + mKey.length();
                    Spannable Text = Spannable.Factory.getInstance().newSpannable(text);
                    Text.setSpan(new BackgroundColorSpan(0xff69f0ae), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvSongTittle.setText(Text);
                } else {
                    tvSongTittle.setText(text);
                }
            }
        } catch (Exception e) {
            tvSongTittle.setText(text);
        }
    }

    // SHOW LIKE / DISLIKE
    private void showLikeButton(FloatingActionButton btnLike, FloatingActionButton btnDisLike, String item) {
        boolean isDislike = Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.DISLIKE + item);
        boolean isLike = Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.LIKE + item);
        if (isLike) {
            btnLike.setImageResource(R.drawable.ic_like);
        } else {
            btnLike.setImageResource(R.drawable.ic_like_press);
        }
        if (isDislike) {
            btnDisLike.setImageResource(R.drawable.ic_dislike);
        } else {
            btnDisLike.setImageResource(R.drawable.ic_dislike_press);
        }
    }

    // SHOW FAVORITE USER
    private void showFavUserButton(FloatingActionButton btnFav, String item) {
        boolean isFav = Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.FAV_USER + item);
        if (isFav) {
            btnFav.setImageResource(R.drawable.icon_star_select);
        } else {
            btnFav.setImageResource(R.drawable.icon_star);
        }
    }

    // DETAIL USER SONG
    private void listUserSong(UserModel item) {
        String user = MakeParamsHttp.user_details(new String[]{item.id, item.name, item.avatar});
        Utils.setStringPref(mContext.getApplicationContext(), KeyUtils.USER_DETAIL, user);
        ReplaceToUtils.userProfilePage(mContext, false);
    }
}
