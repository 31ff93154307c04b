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

    private void changeFollow(boolean isFollow) {
        if (isFollow) {
            btnFollow.setText(mView.getContext().getString(R.string.unfollow));
            btnFollow.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= 21) {
                btnFollow.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            } else {
                btnFollow.setBackgroundColor(Color.GRAY);
            }
        } else {
            btnFollow.setText(itemView.getContext().getString(R.string.follow));
            btnFollow.setTextColor(Color.parseColor(itemView.getContext().getString(R.color.colorAccentPress)));
            if (Build.VERSION.SDK_INT >= 21) {
                btnFollow.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(itemView.getContext().getString(R.color.colorAccent))));
            } else {
                btnFollow.setBackgroundColor(Color.parseColor(itemView.getContext().getString(R.color.colorAccent)));
            }
        }
    }

    private void hightlight(TextView txtNote, String message, String replayTo, String filter) {

        try {
            if (filter.equals("") || !replayTo.toUpperCase().contains(filter.toUpperCase())) {
                txtNote.setText(message);
            } else {
                int start = replayTo.toUpperCase().indexOf(filter.toUpperCase());
                int end = start + filter.length();
                Spannable bSpan = Spannable.Factory.getInstance().newSpannable(message);
                bSpan.setSpan(new BackgroundColorSpan(0xFF69F0AE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtNote.setText(bSpan);
            }
        } catch (Exception e) {
            txtNote.setText(message);
        }
    }

    private void listUserSong(UserModel userModel) {
        ReplaceToUtils.userProfilePage(mView.getContext(),
                userModel.id,
                userModel.name,
                userModel.avatar
                , false);
    }

    private void showFavUserButton(FloatingActionButton fbAdd, String songId) {
        if (GlobalUtils.getInstance().mDatabase.isSongLikeExist(songId, "FAV_USER")) {
            fbAdd.setImageResource(R.drawable.icon_star_select);
        } else {
            fbAdd.setImageResource(R.drawable.icon_star);
        }
    }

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

    public void hideItem() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        itemView.setLayoutParams(params);
    }

    public void setItem(HomeModel fItem,String filter) {
        SongModel itemHome = fItem.mUserSong;
        if (itemHome != null && itemHome.mUser != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                tvPos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Utils.getTopColor(Utils.getNum(fItem.mPos)))));
            }
            tvPos.setText(fItem.mPos);

            tvName.setText(itemHome.mUser.name);
            if (itemHome.mUser.total_songs > 0) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(Utils.formatNum(itemHome.mUser.total_songs) + " " + mView.getContext().getString(R.string.songs));
            } else {
                tvTime.setVisibility(View.INVISIBLE);
            }

            if (itemHome.mUser.total_views > 0) {
                tvView.setVisibility(View.VISIBLE);
                tvView.setText(Utils.formatNum(itemHome.mUser.total_views) + " " + mView.getContext().getString(R.string.views));
            } else {
                tvView.setVisibility(View.INVISIBLE);
            }

            tvCountry.setText(itemHome.mCountry);

            if (!"".equals(itemHome.mUser.description)) {
                tvMoreDetails.setText(itemHome.mUser.description);
                tvMoreDetails.setTextColor(Color.parseColor(mView.getResources().getString(R.color.colorPrimary)));
            } else {
                String contentInfo = itemHome.mTitle != null ? itemHome.mTitle.toLowerCase() : "";
                tvMoreDetails.setText(contentInfo);
                tvMoreDetails.setTextColor(Color.GRAY);
            }

            hightlight(tvName,itemHome.mUser.name,itemHome.mUser.name,filter);

            ViewUtils.loadURL(GlobalUtils.optionUser, itemHome.mUser.avatar, imgUser);

            btnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemHome.mIsLike = !GlobalUtils.getInstance().mDatabase.isSongLikeExist(itemHome.mUser.id, "FAV_USER");

                    GlobalUtils.getInstance().mDatabase.insertSongLike(itemHome, "FAV_USER");

                    showLikeButton(btnFav, btnFav, itemHome.mUser.id);
                    showFavUserButton(btnFav, itemHome.mUser.id);
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listUserSong(itemHome.mUser);
                }
            });
            showFavUserButton(btnFav, itemHome.mUser.id);
        }
    }

    public void setItemFollow(HomeModel itemHome,String filter) {
        SongModel itemVip = itemHome.mUserSong;
        if (itemVip != null && itemVip.mUser != null) {
            setItem(itemHome,filter);
            btnFollow.setVisibility(View.VISIBLE);
            changeFollow(itemHome.mUserSong.mUser.isFollow);

            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserModel user = ParseJsonHttp.parseUser(Utils.getStringPref(v.getContext(), "afggfhgfhtytrtrnh"));
                    if (user.id == null) {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.login_and_follow_your_idol), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (itemHome.mUserSong.mUser.id != null && Utils.isNetworkAvailable(v.getContext())) {
                        itemHome.mUserSong.mUser.isFollow = !itemHome.mUserSong.mUser.isFollow;
                        RequestUser.requestFollow(user.id,  itemHome.mUserSong.mUser.id, itemHome.mUserSong.mUser.isFollow);
                        changeFollow(itemHome.mUserSong.mUser.isFollow);
                    }
                }
            });
        }
    }

    public void showItem() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
    }
}
