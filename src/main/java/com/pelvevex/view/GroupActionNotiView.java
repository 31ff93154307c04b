/*
 * Binds one notification row in a RecyclerView: the time, the sender avatar, an optional post
 * image and a styled sentence built from the sender name, an action word, the quoted content and
 * the post title. setItem drives the binding. It calls setText, which rewrites model.content and
 * model.post_title in place, and then showIsRead. The read state lives in boolean preferences
 * keyed by notification id, main post id and content, so the key is built from the content as
 * setText left it. Tapping the main card opens a post, song or profile page according to
 * post_type, marks the row read and repaints its background.
 */
package com.pelvevex.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.ActionNotiModel;
import com.pelvevex.model.UserPostModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

public class GroupActionNotiView extends RecyclerView.ViewHolder {
    private TextView tvTime, tvContent;
    private CardView cvUser, cvMain;
    private ImageView imgUserPostAva, imgMainPost;
    private LinearLayout llMain;

    public GroupActionNotiView(View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.tvTime);
        cvUser = itemView.findViewById(R.id.cvUserPostAva);
        imgUserPostAva = itemView.findViewById(R.id.imgUserPostAva);
        tvContent = itemView.findViewById(R.id.tvContent);
        imgMainPost = itemView.findViewById(R.id.imgMainPost);
        cvMain = itemView.findViewById(R.id.cvMain);
        llMain = itemView.findViewById(R.id.llMain);
        TouchEffectUtils.attach(cvUser);
    }

    /**
     * Builds the sentence as name, action, "content" and then ▸ title. When the notification came
     * from the current user, the name shown is "You".
     */
    private void setText(ActionNotiModel model, int current_user_id) {
        String action = "";
        String from_user_name = model.from_user_name;
        if (current_user_id == model.id_noti_from_user) {
            from_user_name = "You";
        }
        // For like and dislike types, a localized word replaces model.content and action stays
        // empty. For comment, song upload and post creation types, only action is set. Any other
        // type leaves both unchanged.
        switch (model.post_type) {
            case "like_post":
            case "count_like":
                model.content = tvContent.getContext().getString(R.string.likes);
                break;
            case "add_post_comment":
            case "comment_song":
                action = tvContent.getContext().getString(R.string.comments);
                break;
            case "count_dislike":
            case "dislike_post":
                model.content = tvContent.getContext().getString(R.string.dislikes);
                break;
            case "add_song":
                action = tvContent.getContext().getString(R.string.upload) + " " + tvContent.getContext().getString(R.string.song);
                break;
            case "add_post":
                action = tvContent.getContext().getString(R.string.create_a_post);
                break;
        }

        // Text longer than 48 characters is cut to 48, its newlines are turned into spaces and
        // "..." is added. A 60-character name therefore becomes 51 characters.
        if (from_user_name != null && from_user_name.length() > 48) {
            from_user_name = from_user_name.substring(0, 48).replace("\n", " ") + "...";
        }
        if (model.content != null && model.content.length() > 48) {
            model.content = model.content.substring(0, 48).replace("\n", " ") + "...";
        }
        // Titles are not shortened, only flattened to one line.
        if (model.post_title != null) {
            model.post_title = model.post_title.replace("\n", " ");
        }
        SimpleSpanBuilder builder = new SimpleSpanBuilder();
        if (from_user_name != null) {
            builder.appendWithSpace(from_user_name, new StyleSpan(Typeface.BOLD));
        }
        builder.appendWithSpace(action.toLowerCase());
        // Dislike types quote the content in the red text color; every other type uses blue.
        ForegroundColorSpan fcs;
        if (model.post_type.equals("count_dislike") || model.post_type.equals("dislike_post")) {
            fcs = new ForegroundColorSpan(Color.parseColor(tvContent.getContext().getString(R.color.red_text)));
        } else {
            fcs = new ForegroundColorSpan(Color.parseColor(tvContent.getContext().getString(R.color.blue)));
        }
        builder.append("\"" + model.content + "\"", fcs);
        // The title follows the ▸ separator in bold only when it is non-empty and the type is not
        // add_post.
        if (!(model.post_type.equals("add_post")) && model.post_title != null && !(model.post_title.equals(""))) {
            builder.append(" ▸ ");
            builder.append(model.post_title, new StyleSpan(Typeface.BOLD));
        }
        tvContent.setText(builder.build());
    }

    private void showIsRead(ActionNotiModel model) {
        // The key joins the post id and the content with no separator. For id 7, main post 12 and
        // content "Hi", the key is "is_read_7_12Hi".
        boolean isRead = Utils.getBooleanPreferences(tvContent.getContext(), "is_read_" + model.id + "_" + model.id_main_post + model.content);

        if (isRead) {
            llMain.setBackgroundColor(Color.TRANSPARENT);
        } else {
            llMain.setBackgroundColor(Color.parseColor("#204e9fd2"));
        }

    }

    /**
     * Rebinds every view and listener on each call, because the holder is reused for other rows.
     */
    public void setItem(final ActionNotiModel fItem, final int currentUserId) {
        tvTime.setText(Utils.toDuration(fItem.time, tvTime.getContext()) + " - " + Utils.changeDateFormat(fItem.time));
        ViewUtils.loadURL(GlobalUtils.optionUser, fItem.from_user_avatar, imgUserPostAva);
        // The image is explicitly set to GONE when missing, so a recycled row does not keep the
        // previous post's picture.
        if (fItem.post_image != null && !fItem.post_image.equals("")) {
            ViewUtils.loadURL(GlobalUtils.optionSong, fItem.post_image, imgMainPost);
            imgMainPost.setVisibility(View.VISIBLE);
        } else {
            imgMainPost.setVisibility(View.GONE);
        }
        cvUser.setOnClickListener(view -> ReplaceToUtils.userProfilePage(view.getContext(), String.valueOf(fItem.id_noti_from_user), fItem.from_user_name, fItem.from_user_avatar, false));
        cvMain.setOnClickListener(view -> {
            // Post-related types open the post comment page; counter, song and song comment types
            // open the song page; follow and user-like types open the sender's profile. Other
            // types navigate nowhere but are still marked read.
            switch (fItem.post_type) {
                case "like_post":
                case "add_post_comment":
                case "add_post":
                case "dislike_post":
                    // The shared GlobalUtils.mPostTemp is replaced by a minimal post that carries
                    // only the id and the title as content, and this is what the comment page
                    // receives.
                    GlobalUtils.mPostTemp = new UserPostModel();
                    GlobalUtils.mPostTemp.id = fItem.id_main_post;
                    GlobalUtils.mPostTemp.content = fItem.post_title;
                    ReplaceToUtils.UserPostCommentPage(view.getContext(), GlobalUtils.mPostTemp);
                    break;
                case "count_like":
                case "count_dislike":
                case "add_song":
                case "comment_song":
                    ReplaceToUtils.songPage(view.getContext(), fItem.id_main_post);
                    break;
                case "follow":
                case "like_user":
                    ReplaceToUtils.userProfilePage(view.getContext(), String.valueOf(fItem.id_noti_from_user), fItem.from_user_name, fItem.from_user_avatar, false);
                    break;
            }
            // Uses the same key format as showIsRead, so the background switches to transparent as
            // soon as the row is tapped.
            Utils.setBooleanPreferences(tvContent.getContext(), "is_read_" + fItem.id + "_" + fItem.id_main_post + fItem.content, true);
            showIsRead(fItem);
        });
        // setText must run before showIsRead. That way the read key is built from the rewritten
        // content, matching what the click handler reads later.
        setText(fItem, currentUserId);
        showIsRead(fItem);
    }
}
