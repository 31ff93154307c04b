/*
 * Binds one HistoryModel to a history row: name, formatted time, url and a thumbnail, plus two
 * click actions. Tapping the row opens the entry through OpenFileUtils. Tapping the delete icon
 * only sends a DELETE_HISTORY event with the row's position and leaves the removal to whoever
 * handles that event.
 */
package com.pelvevex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.HistoryModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

class HistoryView extends RecyclerView.ViewHolder {

    private final TextView tvName;
    private final TextView tvLink;
    private final TextView tvTime;
    private final ImageView imgImage;
    private final ImageView imgDelete;
    private final View mView;

    public HistoryView(View view) {
        super(view);
        tvName = view.findViewById(R.id.tvName);
        tvLink = view.findViewById(R.id.tvLink);
        tvTime = view.findViewById(R.id.tvTime);
        imgImage = view.findViewById(R.id.imgImage);
        imgDelete = view.findViewById(R.id.imgDelete);
        mView = view;
    }

    public void setItem(HistoryModel history) {
        tvName.setText(history.name);
        tvTime.setText(Utils.toDuration(history.time, tvTime.getContext()));
        tvLink.setText(history.url);
        // When image equals "" the icon is loaded instead; any other value, null included, is
        // passed through unchanged.
        ViewUtils.loadURL(GlobalUtils.optionSong, "".equals(history.image) ? history.icon : history.image, imgImage);

        mView.setOnClickListener(v -> {
            OpenFileUtils.openHistory(tvTime.getContext(), history);
        });

        imgDelete.setOnClickListener(v -> {
            // getLayoutPosition is read at click time rather than at bind time, so it reflects
            // where the row sits after earlier rows have moved.
            InterfaceUtils.sendEvent(new String[]{"DELETE_HISTORY", String.valueOf(getLayoutPosition())});
        });
    }
}
