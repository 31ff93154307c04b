/*
 * Binds one user-post row of a RecyclerView feed. setItem takes the UserPostModel out of a
 * HomeModel and fills in the author, an optional wall owner, the time, the content, the first
 * comment, the like and dislike counts, and the media chosen by type_post. Like and dislike state
 * is kept in boolean preferences keyed by a prefix plus the post id. The click handlers flip that
 * flag, change the model's count in place, send the new count through RequestUser, and redraw
 * through showLikeButton and the shared pbLike bar. Because holders are recycled, setItem sets
 * views shown or hidden on each bind instead of relying on the previous state.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.model.UserPostModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.util.ArrayList;

/**
 * Holds the views of one post row. It is created once per inflated row and rebound by setItem each
 * time the row is reused.
 */
public class GroupUserPostView extends RecyclerView.ViewHolder {
    private TextView tvDislike;
    private TextView tvLike;
    private TextView tvTime;
    private TextView tvComment;
    private TextView tvCommentContent;
    private ImageView imgUserCommentAva;
    private LinearLayout llUserComment;
    private ProgressBar pbLike;
    private CardView cvUserPostAva;
    private TextView tvUserCommentName;
    private ImageView imgUserPostAva;
    private TextView tvUserPostName;
    private TextView tvToWall;
    private CardView cvUserWallAva;
    private ImageView imgUserWallAva;
    private TextView tvUserWallName;
    private ImageView imgOption;
    private TextView tvContent;
    private TextView tvSeeMore;
    private ImageView btnLike;
    private ImageView btnDisLike;
    private RelativeLayout rlComment;
    private CardView cvUserCommentAva;
    private ImageView imgBackground;
    private TextView tvTitle;
    private CardView cvPostMedia;
    private TextView tvOwner;
    /**
     * The whole row. showLikeButton reads colours from its context, and tapping it opens the
     * post's comment page.
     */
    private View mView;

    /**
     * Looks up each child once, so binding avoids repeated findViewById calls. A missing id leaves
     * its field null, and the first bind call on that field then throws.
     */
    public GroupUserPostView(View itemView) {
        super(itemView);
        tvDislike = itemView.findViewById(R.id.tvDislike);
        tvLike = itemView.findViewById(R.id.tvLike);
        tvTime = itemView.findViewById(R.id.tvTime);
        tvComment = itemView.findViewById(R.id.tvComment);
        tvCommentContent = itemView.findViewById(R.id.tvCommentContent);
        imgUserCommentAva = itemView.findViewById(R.id.imgUserCommentAva);
        llUserComment = itemView.findViewById(R.id.llUserComment);
        pbLike = itemView.findViewById(R.id.pbLike);
        cvUserPostAva = itemView.findViewById(R.id.cvUserPostAva);
        tvUserCommentName = itemView.findViewById(R.id.tvUserCommentName);
        imgUserPostAva = itemView.findViewById(R.id.imgUserPostAva);
        tvUserPostName = itemView.findViewById(R.id.tvUserPostName);
        tvToWall = itemView.findViewById(R.id.tvToWall);
        cvUserWallAva = itemView.findViewById(R.id.cvUserWallAva);
        imgUserWallAva = itemView.findViewById(R.id.imgUserWallAva);
        tvUserWallName = itemView.findViewById(R.id.tvUserWallName);
        imgOption = itemView.findViewById(R.id.imgOption);
        tvContent = itemView.findViewById(R.id.tvContent);
        tvSeeMore = itemView.findViewById(R.id.tvSeeMore);
        btnLike = itemView.findViewById(R.id.btnLike);
        btnDisLike = itemView.findViewById(R.id.btnDisLike);
        rlComment = itemView.findViewById(R.id.rlComment);
        cvUserCommentAva = itemView.findViewById(R.id.cvUserCommentAva);
        imgBackground = itemView.findViewById(R.id.imgBackground);
        tvTitle = itemView.findViewById(R.id.tvTitle);
        cvPostMedia = itemView.findViewById(R.id.cvPostMedia);
        tvOwner = itemView.findViewById(R.id.tvOwner);

        // The touch effect is attached here, once per holder, rather than on every bind.
        TouchEffectUtils.attach(btnLike);
        TouchEffectUtils.attach(btnDisLike);
        TouchEffectUtils.attach(tvUserPostName);
        TouchEffectUtils.attach(tvUserWallName);

        TouchEffectUtils.attach(imgOption);
        TouchEffectUtils.attach(tvSeeMore);

        mView = itemView;
    }

    /**
     * Installs a tap handler on tv that toggles this post's dislike flag. Without a network the
     * handler does nothing, so the flag, the count and the server value all stay unchanged.
     */
    private void clickDisLike(final UserPostModel postModel, View tv) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(view.getContext())) {
                    // The new state is the inverse of the stored flag. Example: stored false gives
                    // isDislike true, so count_dislike 4 becomes 5; a second tap stores false and
                    // returns it to 4.
                    boolean isDislike = !Utils.getBooleanPreferences(view.getContext(), "DISLIKE_POST" + postModel.id);
                    Utils.setBooleanPreferences(view.getContext(), "DISLIKE_POST" + postModel.id, isDislike);
                    postModel.count_dislike += isDislike ? 1 : -1;
                    // Clamps at zero. With a count of 0 and a stored true flag, undoing the
                    // dislike would otherwise give -1.
                    if (postModel.count_dislike < 0) {
                        postModel.count_dislike = 0;
                    }
                    // Sends the absolute new count, not a delta, for the count_dislike field of
                    // the user_post item.
                    RequestUser.like_item("user_post", "count_dislike",
                            String.valueOf(postModel.id), String.valueOf(postModel.count_dislike));
                    // Redraws only the dislike side, then recomputes the ratio bar from both
                    // counts.
                    showLikeButton(btnDisLike, tvDislike, "DISLIKE_POST", postModel.id, postModel.count_dislike);
                    Utils.setPercent(pbLike, postModel.count_like, postModel.count_dislike);
                }
            }
        });
    }

    /**
     * Mirrors clickDisLike for likes, using the LIKE_POST prefix and count_like. The two flags are
     * independent, so one post can be stored as both liked and disliked.
     */
    private void clickLike(final UserPostModel postModel, View tv) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(view.getContext())) {
                    boolean isLike = !Utils.getBooleanPreferences(view.getContext(), "LIKE_POST" + postModel.id);
                    Utils.setBooleanPreferences(view.getContext(), "LIKE_POST" + postModel.id, isLike);
                    postModel.count_like += isLike ? 1 : -1;
                    if (postModel.count_like < 0) {
                        postModel.count_like = 0;
                    }
                    RequestUser.like_item("user_post", "count_like",
                            String.valueOf(postModel.id), String.valueOf(postModel.count_like));
                    showLikeButton(btnLike, tvLike, "LIKE_POST", postModel.id, postModel.count_like);
                    Utils.setPercent(pbLike, postModel.count_like, postModel.count_dislike);
                }
            }
        });
    }

    /**
     * Opens the profile page of the given user on tap. The id, name and avatar are captured when
     * the listener is set, so each bind must call this again to replace them.
     */
    private void clickUserProfile(View view, final int idOwner, final String userName, final String userAvatar) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReplaceToUtils.userProfilePage(view.getContext(), String.valueOf(idOwner), userName, userAvatar, false);
            }
        });
    }

    /**
     * Draws one side of the like/dislike pair from the preference flag key+idPost and the given
     * count. The key picks the label, colour and icon set; any key other than LIKE_POST is drawn
     * as the dislike side.
     */
    private void showLikeButton(ImageView imgView, TextView tvView, String key, int idPost, int countLikeDisLike) {
        boolean isSave = Utils.getBooleanPreferences(imgView.getContext(), key + idPost);

        // A zero count shows only the label. A non-zero count shows the formatted number, a space
        // and the label, e.g. count 3 gives the number, then the likes string.
        if (countLikeDisLike == 0) {
            tvView.setVisibility(View.VISIBLE);
            if (key.equals("LIKE_POST")) {
                tvView.setText(tvView.getContext().getString(R.string.likes));
            } else {
                tvView.setText(tvView.getContext().getString(R.string.dislikes));
            }
        } else {
            tvView.setVisibility(View.VISIBLE);
            if (key.equals("LIKE_POST")) {
                tvView.setText(Utils.formatNum(countLikeDisLike) + " " + tvView.getContext().getString(R.string.likes));
            } else {
                tvView.setText(Utils.formatNum(countLikeDisLike) + " " + tvView.getContext().getString(R.string.dislikes));
            }
        }
        // Gray is set first, and the saved state below overrides it with blue for likes or red for
        // dislikes. This way a recycled row never keeps the colour from its previous post.
        tvView.setTextColor(Color.parseColor(mView.getContext().getString(R.color.gray)));
        if (key.equals("LIKE_POST")) {
            if (!isSave) {
                imgView.setImageResource(R.drawable.ic_like);
            } else {
                tvView.setTextColor(Color.parseColor(mView.getContext().getString(R.color.blue)));
                imgView.setImageResource(R.drawable.ic_like_press);
            }
        } else {
            if (!isSave) {
                imgView.setImageResource(R.drawable.ic_dislike);
            } else {
                tvView.setTextColor(Color.RED);
                imgView.setImageResource(R.drawable.ic_dislike_press);
            }
        }
    }

    /**
     * Binds the row to homeModel. When mPost is null nothing is changed, so the row keeps whatever
     * the previous bind left.
     */
    public void setItem(final Activity activity, final HomeModel homeModel) {
        final UserPostModel item = homeModel.mPost;
        if (item != null) {
            //Set Like
            showLikeButton(btnLike, tvLike, "LIKE_POST", item.id, item.count_like);
            //Set DisLike
            showLikeButton(btnDisLike, tvDislike, "DISLIKE_POST", item.id, item.count_dislike);

            //Set Comment
            if (item.count_comment == 0) {
                tvComment.setText(rlComment.getContext().getString(R.string.write_a_comment));
            } else {
                tvComment.setText(Utils.formatNum(item.count_comment) + " " + rlComment.getContext().getString(R.string.comments));
            }

            //Set user and time
            ViewUtils.loadURL(GlobalUtils.optionUser, item.user_post_avatar, imgUserPostAva);
            tvUserPostName.setText(item.user_post_name);
            // Shows a relative duration and then the formatted date, both taken from the same time
            // value.
            tvTime.setText(Utils.toDuration(item.time, tvTime.getContext()) + " - " + Utils.changeDateFormat(item.time));
            clickUserProfile(tvUserPostName, item.id_user, item.user_post_name, item.user_post_avatar);
            clickUserProfile(cvUserPostAva, item.id_user, item.user_post_name, item.user_post_avatar);

            // The wall target appears only when the post sits on another user's wall. A zero
            // id_user_follow, or one equal to the author's id, hides all three wall views.
            if (item.id_user_follow != 0 && item.id_user_follow != item.id_user) {
                ViewUtils.loadURL(GlobalUtils.optionUser, item.user_follow_avatar, imgUserWallAva);
                tvUserWallName.setText(item.user_follow_name);
                cvUserWallAva.setVisibility(View.VISIBLE);
                tvUserWallName.setVisibility(View.VISIBLE);
                tvToWall.setVisibility(View.VISIBLE);
                clickUserProfile(cvUserWallAva, item.id_user_follow, item.user_follow_name, item.user_follow_avatar);
                clickUserProfile(tvUserWallName, item.id_user_follow, item.user_follow_name, item.user_follow_avatar);
            } else {
                cvUserWallAva.setVisibility(View.GONE);
                tvUserWallName.setVisibility(View.GONE);
                tvToWall.setVisibility(View.GONE);
            }
            imgOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View imageView) {
                    ArrayList<String> listOptionDialog = new ArrayList<>();
                    listOptionDialog.add(activity.getString(R.string.copy_text));
                    // Parses the current user from a stored preference string each time the menu
                    // opens, so the options reflect whoever is signed in at tap time.
                    UserModel userModel = ParseJsonHttp.parseUser(Utils.getStringPref(imageView.getContext(), "afggfhgfhtytrtrnh"));
                    // Copy text is always offered. Delete is added when the current user is the
                    // author or the wall owner; edit is added only for the author. Example: author
                    // 7, wall 9, current user 9 gets copy and delete but not edit.
                    if (userModel.id != null && (item.id_user_follow == Utils.getNum(userModel.id) || item.id_user == Utils.getNum(userModel.id))) {
                        listOptionDialog.add(activity.getString(R.string.delete));
                        if (item.id_user == Utils.getNum(userModel.id)) {
                            listOptionDialog.add(activity.getString(R.string.edit));
                        }
                    }
                    // Photo posts (type 2) also offer a download. Every type except text-only (0)
                    // offers a report.
                    if (item.type_post == 2) {
                        listOptionDialog.add(activity.getString(R.string.download_photo));
                    }
                    if (item.type_post != 0) {
                        listOptionDialog.add(activity.getString(R.string.report_violations));
                    }
                    // The dialog receives the post id, content and link so the chosen option can
                    // act on them.
                    ViewDialog.showListDialog(activity, "POST SETTING", listOptionDialog,
                            String.valueOf(item.id), item.content, item.link);
                }
            });
            //Set Content
            tvContent.setText(item.content);
            // a recycled row may hold an expanded post: measure against the five lines again
            tvContent.setMaxLines(5);
            // Line count is only known after layout, so the check is posted to run once the text
            // has been measured with the five-line cap.
            tvContent.post(new Runnable() {
                @Override
                public void run() {
                    // Reaching the cap counts as overflow, so text of exactly five lines also
                    // shows the see-more control.
                    if (tvContent.getLineCount() >= tvContent.getMaxLines()) {
                        tvSeeMore.setVisibility(View.VISIBLE);
                        tvSeeMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The large cap shows the whole text. The next bind sets five
                                // again before measuring.
                                tvContent.setMaxLines(1000);
                                tvSeeMore.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        tvContent.setMaxLines(5);
                        tvSeeMore.setVisibility(View.GONE);
                    }
                }
            });

            //Show the first comment
            if (item.user_post_comment_list != null && item.user_post_comment_list.size() > 0 && item.user_post_comment_list.get(0).id != 0) {
                // Only the first list entry is shown. An entry whose id is 0 is treated as no
                // comment, and the block is hidden.
                llUserComment.setVisibility(View.VISIBLE);
                ViewUtils.loadURL(GlobalUtils.optionUser, item.user_post_comment_list.get(0).user_avatar, imgUserCommentAva);
                tvCommentContent.setText(item.user_post_comment_list.get(0).content);
                // Non-zero counts are appended to the name, e.g. 3 likes and 1 dislike give the
                // name, then a 3-likes part, then a 1-dislikes part, each after a dash.
                String username = item.user_post_comment_list.get(0).user_name;
                if (item.user_post_comment_list.get(0).count_like > 0) {
                    username += " - " + Utils.formatNum(item.user_post_comment_list.get(0).count_like) + " " + tvUserCommentName.getContext().getString(R.string.likes);
                }
                if (item.user_post_comment_list.get(0).count_dislike > 0) {
                    username += " - " + Utils.formatNum(item.user_post_comment_list.get(0).count_dislike) + " " + tvUserCommentName.getContext().getString(R.string.dislikes);
                }
                tvUserCommentName.setText(username);
                clickUserProfile(cvUserCommentAva, item.user_post_comment_list.get(0).user_id,
                        item.user_post_comment_list.get(0).user_name, item.user_post_comment_list.get(0).user_avatar);
                clickUserProfile(tvUserCommentName, item.user_post_comment_list.get(0).user_id,
                        item.user_post_comment_list.get(0).user_name, item.user_post_comment_list.get(0).user_avatar);
                TouchEffectUtils.attach(tvUserCommentName);
            } else {
                llUserComment.setVisibility(View.GONE);
            }

            //Set count like dislike
            Utils.setPercent(pbLike, item.count_like, item.count_dislike);

            // Tapping anywhere else on the row opens the comment page for this post.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReplaceToUtils.UserPostCommentPage(view.getContext(), item);
                }
            });

            //reset color
            showLikeButton(btnLike, tvLike, "LIKE_POST", item.id, item.count_like);
            //Check Like
            clickLike(item, tvLike);
            // Both the label and the icon toggle the like. Each bind replaces the listeners so
            // that they capture the current item.
            clickLike(item, btnLike);

            //Check dislike
            clickDisLike(item, btnDisLike);
            clickDisLike(item, tvDislike);

            //Show media by post type: 0 text, 1 link, 2 photo
            switch (item.type_post) {
                // Text-only posts hide the whole media card. A type_post outside 0, 1 and 2
                // matches no case and leaves the media views as the previous bind set them.
                case 0:
                    cvPostMedia.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                    tvOwner.setVisibility(View.GONE);
                    break;

                // Link posts show the preview image, the title and the host part of the link.
                case 1:
                    cvPostMedia.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                    tvOwner.setVisibility(View.VISIBLE);
                    ViewUtils.loadURL(GlobalUtils.optionSongFullImage, item.image, imgBackground);
                    tvTitle.setText(item.title);
                    tvOwner.setText(Utils.getHost(item.link));
                    cvPostMedia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A link with the song-page prefix opens the in-app song page when
                            // Utils.getNum gives a non-zero number for the rest of the link.
                            // Otherwise that link is opened with false, and any other link with
                            // true.
                            if (item.link != null && item.link.startsWith("https://songs.example/home?song=")) {
                                int id = Utils.getNum(item.link.replace("https://songs.example/home?song=", ""));
                                if (id != 0) {
                                    ReplaceToUtils.songPage(mView.getContext(), id);
                                } else {
                                    OpenFileUtils.openLink(activity, item.link, false);
                                }
                            } else {
                                OpenFileUtils.openLink(activity, item.link, true);
                            }
                        }
                    });
                    break;

                // Photo posts show only the image. Tapping it opens the comment page, as tapping
                // the row does.
                case 2:
                    cvPostMedia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReplaceToUtils.UserPostCommentPage(view.getContext(), item);
                        }
                    });
                    cvPostMedia.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                    tvOwner.setVisibility(View.GONE);
                    ViewUtils.loadURL(GlobalUtils.optionSongFullImage, item.image, imgBackground);
                    break;
            }
        }
    }
}
