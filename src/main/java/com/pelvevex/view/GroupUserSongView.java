/*
 * Binds one RecyclerView row that shows a user's profile summary: a ranked position badge, a name
 * highlighted by the search filter, song and view counts, country, a description line, an avatar,
 * a favourite star and, in one mode, a follow button. setItem fills the views and attaches the
 * star and row click listeners, and setItemFollow runs setItem and then adds the follow button.
 * The favourite state is read from and written to the database held by the GlobalUtils singleton,
 * while the follow state lives on the bound UserModel and is changed in place. hideItem and
 * showItem collapse or restore the row's height.
 */
package com.pelvevex.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

public class GroupUserSongView extends RecyclerView.ViewHolder {

    private TextView tvCountry, tvName, tvView, tvTime, tvPos, tvMoreDetails;
    private ImageView imgUser;
    private View mView;
    private FloatingActionButton btnFav;
    private Button btnFollow;

    /**
     * Looks up every child view once so that each later bind reuses them; mView and itemView refer
     * to the same root view.
     */
    public GroupUserSongView(View itemView) {
        super(itemView);
        mView = itemView;
        tvCountry = itemView.findViewById(R.id.tvCountry);
        tvName = itemView.findViewById(R.id.tvName);
        imgUser = itemView.findViewById(R.id.imgUser);
        tvView = itemView.findViewById(R.id.tvView);
        tvTime = itemView.findViewById(R.id.tvTime);
        tvPos = itemView.findViewById(R.id.tvPos);
        btnFav = itemView.findViewById(R.id.btnFav);
        btnFollow = itemView.findViewById(R.id.btnFollow);
        tvMoreDetails = itemView.findViewById(R.id.tvMoreDetails);
    }

    /**
     * True shows the unfollow label in black on gray, and false shows the follow label in accent
     * colours. Tint lists exist only from API 21, so older devices get a flat background colour
     * instead. Color.parseColor throws IllegalArgumentException unless each colour resource's
     * string form is a hex colour.
     */
    private void changeFollow(boolean isFollow) {
        if (isFollow) {
            btnFollow.setText(mView.getContext().getString(R.string.unfollow));
            btnFollow.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnFollow.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            } else {
                btnFollow.setBackgroundColor(Color.GRAY);
            }
        } else {
            btnFollow.setText(itemView.getContext().getString(R.string.follow));
            btnFollow.setTextColor(Color.parseColor(itemView.getContext().getString(R.color.colorAccentPress)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnFollow.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(itemView.getContext().getString(R.color.colorAccent))));
            } else {
                btnFollow.setBackgroundColor(Color.parseColor(itemView.getContext().getString(R.color.colorAccent)));
            }
        }
    }

    /**
     * Matching ignores case, but the offset is found in itemTitle and applied to text, so both
     * must line up character by character. For example, with text "Anna Lee" and filter "lee",
     * indexOf gives 5 and end is 8, so "Lee" gets the green background. An empty filter or no
     * match sets plain text. A null argument or a span outside text throws, and the catch falls
     * back to plain text.
     */
    private void hightlight(TextView textView, String text, String itemTitle, String filter) {

        try {
            if (filter.equals("") || !itemTitle.toUpperCase().contains(filter.toUpperCase())) {
                textView.setText(text);
            } else {
                int start = itemTitle.toUpperCase().indexOf(filter.toUpperCase());
                int end = start + filter.length();
                Spannable bSpan = Spannable.Factory.getInstance().newSpannable(text);
                bSpan.setSpan(new BackgroundColorSpan(0xFF69F0AE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(bSpan);
            }
        } catch (Exception e) {
            textView.setText(text);
        }
    }

    /**
     * Opens the profile page for this user, passing id, name and avatar; the trailing false is
     * passed through unchanged.
     */
    private void listUserSong(UserModel userModel) {
        ReplaceToUtils.userProfilePage(mView.getContext(),
                userModel.id,
                userModel.name,
                userModel.avatar
                , false);
    }

    /**
     * The star shows as selected only when a "FAV_USER" record exists for this id.
     */
    private void showFavUserButton(FloatingActionButton fbAdd, String songId) {
        if (GlobalUtils.getInstance().mDatabase.isSongLikeExist(songId, "FAV_USER")) {
            fbAdd.setImageResource(R.drawable.icon_star_select);
        } else {
            fbAdd.setImageResource(R.drawable.icon_star);
        }
    }

    /**
     * Each icon is chosen from its own database record. The plain icon is used when the record
     * exists and the pressed icon when it does not.
     */
    private void showLikeButton(FloatingActionButton fbLike, FloatingActionButton fbDislike, String songId) {
        boolean isDislike = GlobalUtils.getInstance().mDatabase.isSongLikeExist(songId, "DISLIKE");
        boolean isLike = GlobalUtils.getInstance().mDatabase.isSongLikeExist(songId, "hgfhfdhffhfghfg");
        if (isLike) {
            fbLike.setImageResource(R.drawable.ic_like);
        } else {
            fbLike.setImageResource(R.drawable.ic_like_press);
        }

        if (isDislike) {
            fbDislike.setImageResource(R.drawable.ic_dislike);
        } else {
            fbDislike.setImageResource(R.drawable.ic_dislike_press);
        }
    }

    /**
     * Replaces the row's layout params with full width and zero height, so the row stays in the
     * adapter but takes no space.
     */
    public void hideItem() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        itemView.setLayoutParams(params);
    }

    /**
     * If the model has no song or no user, nothing is bound, and a recycled holder keeps the
     * previous row's text and listeners.
     */
    public void setItem(HomeModel homeModel,String filter) {
        SongModel userSong = homeModel.mUserSong;
        if (userSong != null && userSong.mUser != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The badge colour comes from the numeric value of mPos. Below API 21 the badge
                // keeps its default background.
                tvPos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Utils.getTopColor(Utils.getNum(homeModel.mPos)))));
            }
            tvPos.setText(homeModel.mPos);

            tvName.setText(userSong.mUser.name);
            // A zero count hides the label with INVISIBLE rather than GONE, so it still takes
            // space and the neighbouring views do not shift.
            if (userSong.mUser.total_songs > 0) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(Utils.formatNum(userSong.mUser.total_songs) + " " + mView.getContext().getString(R.string.songs));
            } else {
                tvTime.setVisibility(View.INVISIBLE);
            }

            if (userSong.mUser.total_views > 0) {
                tvView.setVisibility(View.VISIBLE);
                tvView.setText(Utils.formatNum(userSong.mUser.total_views) + " " + mView.getContext().getString(R.string.views));
            } else {
                tvView.setVisibility(View.INVISIBLE);
            }

            tvCountry.setText(userSong.mCountry);

            // A non-empty description is shown in the primary colour. Otherwise the lowercased
            // title is shown in gray, or empty text if the title is null.
            if (!"".equals(userSong.mUser.description)) {
                tvMoreDetails.setText(userSong.mUser.description);
                tvMoreDetails.setTextColor(Color.parseColor(mView.getResources().getString(R.color.colorPrimary)));
            } else {
                String contentInfo = userSong.mTitle != null ? userSong.mTitle.toLowerCase() : "";
                tvMoreDetails.setText(contentInfo);
                tvMoreDetails.setTextColor(Color.GRAY);
            }

            // Replaces the plain name set above with the highlighted version.
            hightlight(tvName,userSong.mUser.name,userSong.mUser.name,filter);

            ViewUtils.loadURL(GlobalUtils.optionUser, userSong.mUser.avatar, imgUser);

            // The listener captures the current model, and a new one is set on each bind, so a
            // recycled row acts on its own user. mIsLike is set to the opposite of whether a
            // "FAV_USER" record exists now, and the model is then passed to insertSongLike. Both
            // redraw calls then read the database again.
            btnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userSong.mIsLike = !GlobalUtils.getInstance().mDatabase.isSongLikeExist(userSong.mUser.id, "FAV_USER");

                    GlobalUtils.getInstance().mDatabase.insertSongLike(userSong, "FAV_USER");

                    showLikeButton(btnFav, btnFav, userSong.mUser.id);
                    showFavUserButton(btnFav, userSong.mUser.id);
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listUserSong(userSong.mUser);
                }
            });
            // Draws the star's starting state for this bind, before any click.
            showFavUserButton(btnFav, userSong.mUser.id);
        }
    }

    /**
     * Adds the follow button on top of setItem. It uses the same null guard, so rows without a
     * user leave the button as it was.
     */
    public void setItemFollow(HomeModel itemHome,String filter) {
        SongModel itemVip = itemHome.mUserSong;
        if (itemVip != null && itemVip.mUser != null) {
            setItem(itemHome,filter);
            btnFollow.setVisibility(View.VISIBLE);
            changeFollow(itemHome.mUserSong.mUser.isFollow);

            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The signed-in user is parsed from a stored preference. With no id, the click
                    // only shows a login toast and changes nothing.
                    UserModel user = ParseJsonHttp.parseUser(Utils.getStringPref(v.getContext(), "afggfhgfhtytrtrnh"));
                    if (user.id == null) {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.login_and_follow_your_idol), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Without a target id or a network connection, the click does nothing.
                    // Otherwise the flag is flipped on the model first, the request is sent with
                    // the new value, and the button is redrawn, so a later bind shows the same
                    // state.
                    if (itemHome.mUserSong.mUser.id != null && Utils.isNetworkAvailable(v.getContext())) {
                        itemHome.mUserSong.mUser.isFollow = !itemHome.mUserSong.mUser.isFollow;
                        RequestUser.requestFollow(user.id,  itemHome.mUserSong.mUser.id, itemHome.mUserSong.mUser.isFollow);
                        changeFollow(itemHome.mUserSong.mUser.isFollow);
                    }
                }
            });
        }
    }

    /**
     * Undoes hideItem by restoring full width and wrap-content height.
     */
    public void showItem() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
    }
}
