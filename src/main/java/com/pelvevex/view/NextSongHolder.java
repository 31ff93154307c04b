/*
 * A list row that shows a numbered entry and, when tapped, opens it and closes the current
 * activity. setSong opens a song page and setKaraoke opens a YouTube page, each rebinding the
 * click listener so a recycled row opens its current item.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.ViewUtils;

import java.util.ArrayList;

public class NextSongHolder extends RecyclerView.ViewHolder {
    private CardView cvMain;
    private ImageView imgMain;
    private TextView tvName, tvPos;

    public NextSongHolder(View itemView) {
        super(itemView);
        cvMain = itemView.findViewById(R.id.cvMain);
        imgMain = itemView.findViewById(R.id.imgMain);
        tvName = itemView.findViewById(R.id.tvName);
        tvPos = itemView.findViewById(R.id.tvPos);
        TouchEffectUtils.attach(cvMain);
    }

    public void setSong(final Activity activity, final SongModel song, final ArrayList<HomeModel> data, int pos) {
        // Positions are zero-based, so the first row is shown as "1".
        tvPos.setText(String.valueOf(pos + 1));
        tvName.setText(song.mTitle);
        // A song with no nested mSong passes an empty image link.
        ViewUtils.loadURL(GlobalUtils.optionSong, song.mSong != null ? song.mSong.mImage : "", imgMain);
        cvMain.setOnClickListener(view -> {
            ReplaceToUtils.songPage(activity.getApplicationContext(), song, data, true);
            // Finishing after starting the next page stops the old screen from staying on the back
            // stack.
            activity.finish();
        });
    }

    public void setKaraoke(final Activity activity, final KaraokeModel item, int pos) {
        tvPos.setText(String.valueOf(pos + 1));
        tvName.setText(item.mTitle);
        ViewUtils.loadURL(GlobalUtils.optionSong, item.mImage, imgMain);
        cvMain.setOnClickListener(view -> {
            // A null mDir is passed as "".
            ReplaceToUtils.YoutubePage(activity, item.mID, item.mDir != null ? item.mDir : "", item.mTitle, item.mImage, true);
            activity.finish();
        });
    }
}
