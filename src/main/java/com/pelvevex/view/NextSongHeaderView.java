/*
 * Holds the views of the next-song header, looked up once, and gives the cover card the shared
 * touch effect.
 */
package com.pelvevex.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;

public class NextSongHeaderView {
    public FrameLayout fmNextSong;
    public CardView cvNextSongImage;
    public ImageView imgNextSong;
    public TextView tvNextSongName;

    public NextSongHeaderView(View view) {
        fmNextSong = view.findViewById(R.id.fmNextSong);
        cvNextSongImage = view.findViewById(R.id.cvNextSongImage);
        imgNextSong = view.findViewById(R.id.imgNextSong);
        tvNextSongName = view.findViewById(R.id.tvNextSongName);
        TouchEffectUtils.attach(cvNextSongImage);
    }
}
