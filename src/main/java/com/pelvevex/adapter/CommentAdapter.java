/*
 * Binds comment rows for a ListView, showing like and dislike toggles, edit and delete actions,
 * reply and profile taps. Each row is built fresh in getView, and showItem fills it and wires its
 * listeners. Like and dislike state per comment lives in boolean preferences keyed by comment id,
 * so it survives restarts, while the counts shown are changed locally and sent to the server as +1
 * or -1. The signed-in user read in the constructor and the owner id set by swapData together
 * decide which actions a row offers and which layout it uses.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.CommentModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;
import com.pelvevex.view.CommentView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    private ArrayList<CommentModel> mData;
    private Activity mContext;
    private UserModel mUser;
    /**
     * Id of the owner of the commented item. It stays empty until swapData supplies it, and it
     * lets that user delete any comment.
     */
    private String mOwnerId;

    public CommentAdapter(Activity context, ArrayList<CommentModel> data) {
        this.mContext = context;
        this.mData = data;
        mUser = ParseJsonHttp.parseUser(Utils.getStringPref(context.getApplicationContext(), "afggfhgfhtytrtrnh"));
        mOwnerId = "";
    }

    /**
     * Shows the pressed icon when this device has disliked the comment.
     */
    private void showDislikeButton(ImageView imgDislike, TextView tvDislike, String id, int numDislike) {
        boolean isChecked = Utils.getBooleanPreferences(mContext.getApplicationContext(), "DISLIKE_COMMENT" + id);
        if (isChecked) {
            imgDislike.setImageResource(R.drawable.ic_dislike_press);
        } else
            imgDislike.setImageResource(R.drawable.ic_dislike);

        // INVISIBLE rather than GONE keeps the space of a zero count, so the layout does not shift
        // when it becomes 1.
        if (numDislike == 0) {
            tvDislike.setVisibility(View.INVISIBLE);
        } else
            tvDislike.setVisibility(View.VISIBLE);
    }

    /**
     * Fills one row and sets all of its click handlers. pos is the list index, used both for the
     * badge number and for deletion.
     */
    private void showItem(final CommentModel fItem, final CommentView fHolder, final int pos) {
        fHolder.tvUserName.setText(fItem.mUser.name);
        fHolder.tvContent.setText(fItem.mContent);
        fHolder.tvTime.setText(Utils.toDuration(fItem.mTime, mContext.getApplicationContext()) + " - " + Utils.changeDateFormat(fItem.mTime));
        // The badge counts down from the list size. Example: with 5 comments, pos 0 shows 5 and
        // pos 4 shows 1. The tint from getTopColor needs Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            fHolder.tvPos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Utils.getTopColor(mData.size() - pos))));
        fHolder.tvPos.setText(String.valueOf(mData.size() - pos));
        fHolder.tvCounLike.setText(Utils.formatNum(fItem.mCountLike));
        fHolder.tvCounDislike.setText(Utils.formatNum(fItem.mCountDislike));
        ViewUtils.loadURL(GlobalUtils.optionUser, fItem.mUser.avatar, fHolder.imgUser);
        showLikeButton(fHolder.btnLike, fHolder.tvCounLike, fItem.mID, fItem.mCountLike);
        showDislikeButton(fHolder.btnDislike, fHolder.tvCounDislike, fItem.mID, fItem.mCountDislike);
        fHolder.tvEdit.setText(fHolder.tvEdit.getContext().getString(R.string.edit));
        fHolder.tvDelete.setText(fHolder.tvDelete.getContext().getString(R.string.delete));
        fHolder.tvEdit.setVisibility(View.GONE);
        fHolder.tvDelete.setVisibility(View.GONE);
        // Edit and delete start hidden. The author of the comment gets both; the item owner gets
        // only delete. Guests get neither, and no handlers are set for them.
        if (mUser.id != null) {
            TouchEffectUtils.attach(fHolder.tvEdit);
            TouchEffectUtils.attach(fHolder.tvDelete);
            if (mUser.id.equals(fItem.mUser.id)) {
                fHolder.tvEdit.setVisibility(View.VISIBLE);
                fHolder.tvDelete.setVisibility(View.VISIBLE);
            } else if (mUser.id.equals(mOwnerId)) {
                fHolder.tvDelete.setVisibility(View.VISIBLE);
            }
            fHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewDialog.showEditCommentDialog(mContext, "EDIT_COMMENT", fItem.mID, fItem.mContent, pos + "");
                }
            });
            fHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row locally and redraws before the server delete is sent. The
                    // same owner id is kept.
                    mData.remove(pos);
                    swapData(mData, mOwnerId);
                    RequestApiKaraoke.deleteComment(fItem.mID);
                }
            });

            TouchEffectUtils.attach(fHolder.tvEdit);
            TouchEffectUtils.attach(fHolder.tvDelete);
        }
        fHolder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(v.getContext())) {
                    boolean isCheck = Utils.getBooleanPreferences(mContext.getApplicationContext(), "LIKE_COMMENT" + fItem.mID);
                    isCheck = !isCheck;
                    Utils.setBooleanPreferences(v.getContext(), "LIKE_COMMENT" + fItem.mID, isCheck);
                    fItem.mCountLike += isCheck ? 1 : -1;
                    fHolder.tvCounLike.setText(Utils.formatNum(fItem.mCountLike));
                    showLikeButton(fHolder.btnLike, fHolder.tvCounLike, fItem.mID, fItem.mCountLike);
                    RequestApiKaraoke.likeComment(fItem.mID, isCheck ? "+1" : "-1");
                }
            }
        });
        fHolder.btnDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(v.getContext())) {
                    boolean isCheck = Utils.getBooleanPreferences(mContext.getApplicationContext(), "DISLIKE_COMMENT" + fItem.mID);
                    isCheck = !isCheck;
                    Utils.setBooleanPreferences(v.getContext(), "DISLIKE_COMMENT" + fItem.mID, isCheck);
                    fItem.mCountDislike += isCheck ? 1 : -1;
                    fHolder.tvCounDislike.setText(Utils.formatNum(fItem.mCountDislike));
                    showDislikeButton(fHolder.btnDislike, fHolder.tvCounDislike, fItem.mID, fItem.mCountDislike);
                    RequestApiKaraoke.dislikeComment(fItem.mID, isCheck ? "+1" : "-1");
                }
            }
        });
        fHolder.tvRepply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts a REPLY event carrying an "@name: " prefix for whoever handles the
                // reply input.
                InterfaceUtils.sendEvent(new String[]{"REPLY", "@" + fItem.mUser.name + ": "});
            }
        });
        fHolder.imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceToUtils.userProfilePage(mContext.getApplicationContext(), fItem.mUser.id, fItem.mUser.name, fItem.mUser.avatar, false);
            }
        });
        fHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceToUtils.userProfilePage(mContext.getApplicationContext(), fItem.mUser.id, fItem.mUser.name, fItem.mUser.avatar, false);
            }
        });
        fHolder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text opens it in a dialog, which helps for comments cut off in the
                // row.
                ViewDialog.showTextDialog(mContext, fItem.mContent, 0L);
            }
        });

        TouchEffectUtils.attach(fHolder.tvUserName);
        TouchEffectUtils.attach(fHolder.imgUser);
        TouchEffectUtils.attach(fHolder.tvRepply);
        TouchEffectUtils.attach(fHolder.btnDislike);
        TouchEffectUtils.attach(fHolder.btnLike);
        TouchEffectUtils.attach(fHolder.tvContent);
    }

    private void showLikeButton(ImageView imgLike, TextView tvLike, String id, int numLike) {
        boolean isChecked = Utils.getBooleanPreferences(mContext.getApplicationContext(), "LIKE_COMMENT" + id);
        if (isChecked) {
            imgLike.setImageResource(R.drawable.ic_like_press);
        } else
            imgLike.setImageResource(R.drawable.ic_like);

        if (numLike == 0) {
            tvLike.setVisibility(View.INVISIBLE);
        } else
            tvLike.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CommentModel getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids move when rows are removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final CommentModel item = getItem(i);
        View viewParent;
        // && binds tighter than ||, so the right-side layout is used for comments by the item
        // owner (matched on mUser.id) or by the signed-in user (matched on mIDUser).
        if (mOwnerId != null && mOwnerId.equals(item.mUser.id) || mUser.id != null && mUser.id.equals(item.mIDUser))
            viewParent = LayoutInflater.from(mContext).inflate(R.layout.group_comment_song_right, null);
        else
            viewParent = LayoutInflater.from(mContext).inflate(R.layout.group_comment_song, null);
        CommentView commentView = new CommentView(viewParent);
        showItem(item, commentView, i);
        return viewParent;
    }

    /**
     * The owner id is stored after the notify call. It is used by rows built in later getView
     * calls.
     */
    public void swapData(ArrayList<CommentModel> data, String ownerId) {
        this.mData = data;
        notifyDataSetChanged();
        mOwnerId = ownerId;
    }
}
