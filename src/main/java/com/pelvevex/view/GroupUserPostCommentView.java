/*
 * Binds one post comment into a RecyclerView row: author, text, time, a coloured rank badge,
 * avatar, like/dislike state, and edit, delete and reply controls. showItem fills the views and
 * sets every click listener. The like and dislike listeners flip a per-comment boolean preference,
 * change the count on the model object itself, send the new count through RequestUser and redraw
 * through showLikeButton. The preference keys "LIKE_COMMENT_POST" + id and "DISLIKE_COMMENT_POST"
 * + id are the state shared between clicks and drawing. Edit, delete and reply do not change data
 * here; they open a dialog or send a string-array event through InterfaceUtils.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.UserPostCommentModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

/**
 * Views are looked up once in the constructor and reused each time the holder is bound to another
 * comment.
 */
public class GroupUserPostCommentView extends RecyclerView.ViewHolder {
    private ImageView imgUser;
    private TextView tvUserName;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvCounLike;
    private TextView tvCounDislike;
    private ImageView btnLike;
    private TextView tvEdit;
    private TextView tvDelete;
    private ImageView btnDislike;
    private TextView tvRepply;
    private TextView tvPos;

    public GroupUserPostCommentView(View itemView) {
        super(itemView);
        imgUser = itemView.findViewById(R.id.imgUser);
        tvUserName = itemView.findViewById(R.id.tvUserName);
        tvTime = itemView.findViewById(R.id.tvTime);
        tvContent = itemView.findViewById(R.id.tvContent);
        tvCounLike = itemView.findViewById(R.id.tvCounLike);
        tvCounDislike = itemView.findViewById(R.id.tvCountDislike);
        btnLike = itemView.findViewById(R.id.btnLike);
        tvEdit = itemView.findViewById(R.id.tvEdit);
        tvDelete = itemView.findViewById(R.id.tvDelete);
        btnDislike = itemView.findViewById(R.id.btnDislike);
        tvRepply = itemView.findViewById(R.id.tvRepply);
        tvPos = itemView.findViewById(R.id.tvPos);

        // These four views get their touch effect once here; edit and delete get theirs in
        // showItem, and only when myUserId is not 0.
        TouchEffectUtils.attach(tvRepply);
        TouchEffectUtils.attach(imgUser);
        TouchEffectUtils.attach(tvUserName);
        TouchEffectUtils.attach(tvContent);
    }

    /**
     * The listener always redraws btnDislike and tvCounDislike, whichever of the two views was
     * clicked. Example: preference false, count 3 gives isDisliked true, a stored true, count 4
     * and "4" sent; a second click stores false and goes back to 3.
     */
    private void clickDisLike(final UserPostCommentModel fItem, View btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network nothing happens: no preference, count or request changes.
                if (Utils.isNetworkAvailable(view.getContext())) {
                    boolean isDisliked = !Utils.getBooleanPreferences(view.getContext(), "DISLIKE_COMMENT_POST" + fItem.id);
                    Utils.setBooleanPreferences(view.getContext(), "DISLIKE_COMMENT_POST" + fItem.id, isDisliked);
                    fItem.count_dislike += !isDisliked ? -1 : 1;
                    // Keeps the count at 0 or above, e.g. undoing a stored dislike when the count
                    // is already 0 gives -1, which becomes 0.
                    if (fItem.count_dislike < 0) {
                        fItem.count_dislike = 0;
                    }
                    // The request carries the new absolute count, not a +1 or -1 step.
                    RequestUser.like_item("user_post_comment", "count_dislike", String.valueOf(fItem.id), String.valueOf(fItem.count_dislike));
                    showLikeButton(btnDislike, tvCounDislike, "DISLIKE_COMMENT_POST", fItem.id, fItem.count_dislike);
                }
            }
        });
    }

    /**
     * Works like clickDisLike, with the like key, like count and like views.
     */
    private void clickLike(final UserPostCommentModel fItem, View btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(view.getContext())) {
                    boolean isLiked = !Utils.getBooleanPreferences(view.getContext(), "LIKE_COMMENT_POST" + fItem.id);
                    Utils.setBooleanPreferences(view.getContext(), "LIKE_COMMENT_POST" + fItem.id, isLiked);
                    fItem.count_like += !isLiked ? -1 : 1;
                    if (fItem.count_like < 0) {
                        fItem.count_like = 0;
                    }
                    RequestUser.like_item("user_post_comment", "count_like", String.valueOf(fItem.id), String.valueOf(fItem.count_like));
                    showLikeButton(btnLike, tvCounLike, "LIKE_COMMENT_POST", fItem.id, fItem.count_like);
                }
            }
        });
    }

    /**
     * The stored flag picks the pressed or plain icon. A count of 0 hides the number with
     * INVISIBLE, so the row keeps its space.
     */
    private void showLikeButton(ImageView btn, TextView txt, String key, int id, int count) {
        boolean like = Utils.getBooleanPreferences(btn.getContext(), key + id);
        if (count == 0) {
            txt.setVisibility(View.INVISIBLE);
        } else {
            txt.setVisibility(View.VISIBLE);
            if (key.equals("LIKE_COMMENT_POST")) {
                txt.setText(Utils.formatNum(count));
            } else {
                txt.setText(Utils.formatNum(count));
            }
        }

        // Any key other than "LIKE_COMMENT_POST" gets the dislike icons.
        if (key.equals("LIKE_COMMENT_POST")) {
            if (!like) {
                btn.setImageResource(R.drawable.ic_like);
            } else {
                btn.setImageResource(R.drawable.ic_like_press);
            }
        } else {
            if (!like) {
                btn.setImageResource(R.drawable.ic_dislike);
            } else {
                btn.setImageResource(R.drawable.ic_dislike_press);
            }
        }
    }

    /**
     * Runs on every bind. Each listener is set again so that it holds the current fItem, not the
     * comment this recycled holder showed before.
     */
    public void showItem(Activity activity, final UserPostCommentModel fItem, int myUserId, int ownerId, int adminId, String topname) {
        tvUserName.setText(fItem.user_name);
        tvContent.setText(fItem.content);
        tvTime.setText(Utils.toDuration(fItem.time, tvTime.getContext()) + " - " + Utils.changeDateFormat(fItem.time));
        // The badge colour comes from the row position plus one, so the first row asks
        // Utils.getTopColor for 1.
        tvPos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Utils.getTopColor(getLayoutPosition() + 1))));
        tvPos.setText(topname);
        ViewUtils.loadURL(GlobalUtils.optionUser, fItem.user_avatar, imgUser);

        showLikeButton(btnLike, tvCounLike, "LIKE_COMMENT_POST", fItem.id, fItem.count_like);
        showLikeButton(btnDislike, tvCounDislike, "DISLIKE_COMMENT_POST", fItem.id, fItem.count_dislike);

        tvEdit.setText(tvEdit.getContext().getString(R.string.edit));
        tvDelete.setText(tvDelete.getContext().getString(R.string.delete));

        // Both start as GONE because a recycled holder may still show them VISIBLE from an earlier
        // comment.
        tvEdit.setVisibility(View.GONE);
        tvDelete.setVisibility(View.GONE);
        // When myUserId is 0, edit and delete stay hidden and their listeners are not set again.
        if (myUserId != 0) {
            TouchEffectUtils.attach(tvEdit);
            TouchEffectUtils.attach(tvDelete);
            if (myUserId == fItem.user_id) {
                tvEdit.setVisibility(View.VISIBLE);
                tvDelete.setVisibility(View.VISIBLE);
            } else {
                //Neu la ong chu thi co quyen delete bat ki comment no
                if (ownerId == myUserId || adminId == myUserId) {
                    tvDelete.setVisibility(View.VISIBLE);
                }
            }
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row position is read when the click happens and passed as a string, so
                    // the dialog result can be matched to its row.
                    ViewDialog.showEditCommentDialog(activity, "EDIT_COMMENT", String.valueOf(fItem.id), fItem.content, String.valueOf(getLayoutPosition()));
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Event layout: tag, comment id, content, row position.
                    InterfaceUtils.sendEvent(new String[]{"DELETE_COMMENT", String.valueOf(fItem.id), fItem.content, String.valueOf(getLayoutPosition())});
                }
            });
        }

        // The count text and the icon both toggle the same stored state.
        clickLike(fItem, tvCounLike);
        clickLike(fItem, btnLike);

        clickDisLike(fItem, btnDislike);
        clickDisLike(fItem, tvCounDislike);

        tvRepply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply event carries a prefix such as "@name: " for the input to use.
                InterfaceUtils.sendEvent(new String[]{"REPLY", "@" + fItem.user_name + ": "});
            }
        });
        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the user id as a string, with the name and avatar, to the profile page.
                ReplaceToUtils.userProfilePage(view.getContext(), String.valueOf(fItem.user_id), fItem.user_name, fItem.user_avatar,false);
            }
        });
        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReplaceToUtils.userProfilePage(view.getContext(), String.valueOf(fItem.user_id), fItem.user_name, fItem.user_avatar, false);
            }
        });
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the comment text shows the full content in a dialog.
                ViewDialog.showTextDialog(activity, fItem.content, 0L);
            }
        });
    }
}
