/*
 * Fills a RecyclerView row for one offline karaoke item. The constructor looks up the row's views
 * once, and setItem fills them on each bind. Items whose mID is "VIDEO" get a red badge and an
 * image loaded from mDir; all other items get a blue badge and a fixed music icon.
 */
package com.pelvevex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ViewUtils;

public class GroupMediaOfflineView extends RecyclerView.ViewHolder {
    private View mView;
    private TextView tvName, tvTime, tvPos;
    private ImageView imgMain;

    public GroupMediaOfflineView(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        imgMain = itemView.findViewById(R.id.imgMain);
        tvPos = itemView.findViewById(R.id.tvPos);
        tvTime = itemView.findViewById(R.id.tvTime);
        mView = itemView;
    }

    public void setItem(final KaraokeModel item) {
        tvName.setText(item.mTitle);
        tvTime.setText(item.mTime);
        // getLayoutPosition is zero-based, so the first row shows 1.
        tvPos.setText(String.valueOf(getLayoutPosition() + 1));
        // mID must not be null, because equals is called on it.
        if (item.mID.equals("VIDEO")) {
            tvPos.setBackgroundResource(R.drawable.corner_red);
            ViewUtils.loadURL(GlobalUtils.optionBackground, item.mDir, imgMain);
        } else {
            tvPos.setBackgroundResource(R.drawable.corner_cycle_blue);
            imgMain.setImageResource(R.drawable.ic_music_black);
        }
        // The listener is set again on every bind, so a recycled row sends PLAY with the mDir of
        // the item it now shows.
        mView.setOnClickListener(view -> InterfaceUtils.sendEvent(new String[]{"PLAY", item.mDir}));
    }
}
