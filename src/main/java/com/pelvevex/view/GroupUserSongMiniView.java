/*
 * Binds a small avatar tile for one user song in a RecyclerView list. setItem takes the SongModel
 * from a HomeModel and, when one is present, shows the user's avatar and an optional view-count
 * badge, and opens the song page on tap.
 */
package com.pelvevex.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.util.ArrayList;

public class GroupUserSongMiniView extends RecyclerView.ViewHolder {

    private CardView cvUser;
    private ImageView imgUser;
    private TextView tvView;

    public GroupUserSongMiniView(View itemView) {
        super(itemView);
        cvUser = itemView.findViewById(R.id.cvUser);
        imgUser = itemView.findViewById(R.id.imgUser);
        tvView = itemView.findViewById(R.id.tvView);
    }

    /**
     * A zero view count hides the badge. Otherwise the tint comes from Utils.getTopColor with the
     * 1-based adapter position, so the first row passes 1; the tint is applied only on Lollipop
     * and later.
     */
    private void bindSongView(final SongModel songModel) {
        if (songModel.mCountView == 0) {
            tvView.setVisibility(View.GONE);
        } else {
            tvView.setVisibility(View.VISIBLE);
            tvView.setText(Utils.formatNum(songModel.mCountView));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tvView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Utils.getTopColor(getAdapterPosition() + 1))));
            }
        }
        ViewUtils.loadURL(GlobalUtils.optionUser, songModel.mUser.avatar, imgUser);
        cvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the song page with an empty list of related home items.
                ReplaceToUtils.songPage(cvUser.getContext(), songModel, new ArrayList<HomeModel>(), false);
            }
        });
    }

    /**
     * Does nothing when mUserSong is null, leaving the views as the previous bind set them.
     */
    public void setItem(HomeModel homeModel) {
        final SongModel userSong = homeModel.mUserSong;
        if (userSong != null) {
            bindSongView(homeModel.mUserSong);
        }
    }
}
