/*
 * Bundles the widgets of one uploaded-song row so they are found once and reused: song and user
 * images with their cards, title, user, country, position and view texts, a button bar with like,
 * dislike, comment, share and favourite buttons, their count labels, and a like progress bar.
 */
package com.pelvevex.view;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.cardview.widget.CardView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UploadSongHolder {
    public ImageView imgSong, imgDelete;
    public TextView tvSongTittle;
    public TextView tvUser;
    public TextView tvCountry;
    public TextView tvPos;
    public TextView tvView;
    public ImageView imgUser;
    public CardView cvSong;
    public CardView cvUser;
    public LinearLayout llButton;
    public FloatingActionButton btnLike,btnDisLike,btnComment,btnShare,btnFav;
    public TextView tvLike,tvDislike,tvComment,tvTime;
    public ProgressBar pbLike;
    public TextView tvMine,tvEdited,tvCommentContent,tvSing;
}
