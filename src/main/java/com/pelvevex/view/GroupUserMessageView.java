/*
 * Binds one conversation-list row: the avatar, name, last message and a relative time, with unread
 * conversations drawn in bold and a blue name. The constructor looks up the child views once and
 * hides the follow button, and setItem fills them from a UserMessageModel each time the holder is
 * bound. Tapping the row opens the message page and tapping the avatar opens the user's profile,
 * both using the bound item's id, name and avatar.
 */
package com.pelvevex.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.UserMessageModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

public class GroupUserMessageView extends RecyclerView.ViewHolder {
    private final TextView tvName, tvMessage, tvTime;
    private final ImageView imgUser;
    private final Button btnFollow;
    private final View mView;

    public GroupUserMessageView(View v) {
        super(v);
        this.mView = v;
        imgUser = mView.findViewById(R.id.imgUser);
        tvName = mView.findViewById(R.id.tvName);
        tvMessage = mView.findViewById(R.id.tvMessage);
        btnFollow = mView.findViewById(R.id.btnFollow);
        tvTime = mView.findViewById(R.id.tvTime);
        // The follow button is hidden here and never shown again by this holder.
        btnFollow.setVisibility(View.GONE);
    }

    public void setItem(UserMessageModel item) {
        ViewUtils.loadURL(GlobalUtils.optionUser, item.avatar, imgUser);
        tvMessage.setText(item.message);
        tvName.setText(item.name);

        String duration = Utils.toDuration(item.time,
                tvTime.getContext());
        // With an unread count such as 3 and a duration text D, the time label reads "+3 - D".
        if (item.mess_not_read_count > 0) {
            duration = "+" + item.mess_not_read_count + " - " + duration;
            tvMessage.setTypeface(tvMessage.getTypeface(), Typeface.BOLD);
            tvTime.setTypeface(tvTime.getTypeface(), Typeface.BOLD);
            tvName.setTextColor(Color.parseColor(tvName.getContext().getString(R.color.blue)));
        } else {
            // Holders are reused, so the normal typeface and black name are set explicitly;
            // otherwise bold styling from an earlier unread item would remain.
            tvMessage.setTypeface(Typeface.create(tvMessage.getTypeface(), Typeface.NORMAL));
            tvTime.setTypeface(Typeface.create(tvTime.getTypeface(), Typeface.NORMAL));
            tvName.setTextColor(Color.parseColor(tvName.getContext().getString(R.color.black)));
        }

        tvTime.setText(duration);

        // Listeners are replaced on every bind so each click uses the item currently shown, not
        // one from an earlier bind.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReplaceToUtils.MessagePage(view.getContext(), item.id, item.avatar, item.name);
            }
        });

        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile page takes the id as a String, so the numeric id is converted here.
                ReplaceToUtils.userProfilePage(view.getContext(), String.valueOf(item.id),
                        item.name, item.avatar, false);
            }
        });
    }
}
