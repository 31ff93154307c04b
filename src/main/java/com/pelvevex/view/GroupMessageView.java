/*
 * Fills a RecyclerView row for one chat message. The constructor caches the views and adds a touch
 * effect to the resend icon. setItem sets the text, loads the sender's avatar for messages the
 * user does not own, and offers resend for unsent messages. It also shows the time on selected
 * positions. Tapping the row opens a dialog with the full text and time.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.message.RequestMessage;
import com.pelvevex.model.MessageModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

public class GroupMessageView extends RecyclerView.ViewHolder {
    private View mView;
    private TextView tvContent, tvTime;
    private ImageView imgAvatar, imgResend;

    public GroupMessageView(View itemView) {
        super(itemView);
        mView = itemView;
        imgAvatar = itemView.findViewById(R.id.imgAvatar);
        tvContent = itemView.findViewById(R.id.tvContent);
        imgResend = itemView.findViewById(R.id.imgResend);
        tvTime = itemView.findViewById(R.id.tvTime);
        TouchEffectUtils.attach(imgResend);
    }

    /**
     * pos is given by the caller and is used only to decide whether the time is shown.
     */
    public void setItem(final Activity activity, final MessageModel item, final int pos) {
        tvContent.setText(item.message);
        if (!item.isOwner) {
            ViewUtils.loadURL(GlobalUtils.optionUser, item.from_user_avatar, imgAvatar);
        }
        if (item.is_send) {
            imgResend.setVisibility(View.GONE);
        } else {
            imgResend.setVisibility(View.VISIBLE);
            // On tap the icon hides at once, and the item is tagged with type "message" before it
            // is passed to sendNotification.
            imgResend.setOnClickListener(v -> {
                imgResend.setVisibility(View.GONE);
                item.type = "message";
                RequestMessage.sendNotification(item);
            });
        }
        // Show the timestamp on every tenth message
        if (pos % 10 == 0) {
            tvTime.setVisibility(View.VISIBLE);
            // Both parts come from item.time: a relative duration, then " - ", then the absolute
            // date and time.
            tvTime.setText(Utils.toDuration(item.time, tvTime.getContext()) + " - " + Utils.convertMilisecondToDateTime(item.time));
        } else {
            tvTime.setVisibility(View.GONE);
        }

        mView.setOnClickListener(view -> ViewDialog.showTextDialog(activity, item.message, item.time));
    }
}
