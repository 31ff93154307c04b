/*
 * Shows a user's photo posts full screen in a swipeable pager, with the selected post's text,
 * time, counts and a comment link laid over it. The list is the shared one held by GlobalUtils,
 * not a copy. When an image is opened on its own (no post id but a user id), it is moved or
 * inserted at index 0, and an unknown image gets a placeholder whose real post is requested.
 * Server replies come back through eventCompleted once onResume registers this activity as
 * InterfaceUtils.mListener, and reaching the last page requests ten more posts to append.
 */
package com.pelvevex.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelvevex.fragment.ImagePagerAdapter;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.UserPostModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import java.util.ArrayList;

public class PhotoListActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener {

    private ImagePagerAdapter mPageAdapter;
    private ArrayList<UserPostModel> mUserPost;
    private ViewPager vpMain;
    private LinearLayout llMain, llButton, llBottom;
    private TextView tvName, tvContent, tvSeeMore, tvTime, tvLike, tvDislike, tvComment;
    /**
     * Both come from the intent and default to 0 when absent; a zero id_post with a non-zero
     * id_user selects the single-image path in initData.
     */
    private int id_post, id_user;
    private String name;
    private boolean mIsLoading;
    private int mExtra; // 1 when the opened photo is not one of the photos the profile loaded

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        vpMain = findViewById(R.id.vpMain);
        llMain = findViewById(R.id.llMain);
        tvName = findViewById(R.id.tvName);
        tvContent = findViewById(R.id.tvContent);
        tvSeeMore = findViewById(R.id.tvSeeMore);
        tvTime = findViewById(R.id.tvTime);
        tvLike = findViewById(R.id.tvLike);
        tvComment = findViewById(R.id.tvComment);
        tvDislike = findViewById(R.id.tvDislike);
        llButton = findViewById(R.id.llButton);
        llBottom = findViewById(R.id.llBottom);

        // Only llBottom is wired to this activity, and onClick checks for it.
        llBottom.setOnClickListener(this);

        TouchEffectUtils.attach(tvSeeMore);
        TouchEffectUtils.attach(llBottom);

        // initData sets the adapter and fills the first page's details directly, because the page
        // listener added afterwards is not called for the initially shown page.
        initData();
        initViewPager();
    }

    private void initData() {
        mUserPost = new ArrayList<>();
        id_post = getIntent().getIntExtra("id_post", 0);
        id_user = getIntent().getIntExtra("id_user", 0);
        String image = getIntent().getStringExtra("image");
        name = getIntent().getStringExtra("name");
        // Removes and inserts below change GlobalUtils' list as well, since both names refer to
        // the same object.
        mUserPost = GlobalUtils.getInstance().mUserPostTemps;
        if (id_post == 0 && id_user != 0) {
            // Move the opened image to the front, or add a placeholder and fetch its post
            boolean isFound = false;
            UserPostModel model = new UserPostModel();
            // Breaking right after remove keeps the for-each iterator from advancing over the
            // changed list.
            for (UserPostModel data : mUserPost) {
                if (data.image != null && data.image.equals(image)) {
                    isFound = true;
                    model = data;
                    mUserPost.remove(data);
                    break;
                }
            }
            // An image not in the list becomes a placeholder built from the intent extras until
            // the get_post_by_image reply replaces it.
            if (!isFound) {
                model.id_user = id_user;
                model.user_post_avatar = image;
                model.user_post_name = name;
                model.image = image;
                RequestUser.get_post_by_image(id_user, image);
                // The placeholder was not loaded by paging, so it is left out of the paging
                // offset: with 11 items in the list, the next request starts at 10.
                mExtra = 1;
            }
            mUserPost.add(0, model);
        }
        mPageAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mUserPost);
        vpMain.setAdapter(mPageAdapter);
        // The pager is still on item 0 here, so this shows the post at the front of the list.
        initDetail(mUserPost.get(vpMain.getCurrentItem()));
    }

    private void initDetail(UserPostModel post) {
        // An id of 0 marks a post whose details are not loaded, so counts, text and time are
        // hidden and only a name is shown.
        if (post.id == 0) {
            llButton.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvName.setText(post.user_post_name);
        } else {
            llButton.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(Utils.toDuration(post.time, tvTime.getContext()) + " - " + Utils.changeDateFormat(post.time));
            tvContent.setText(post.content);
            // Runs after layout, so the line count reflects the new text; reaching the limit shows
            // "see more", which lifts the limit to 1000 lines.
            tvContent.post(new Runnable() {
                @Override
                public void run() {
                    if (tvContent.getLineCount() >= tvContent.getMaxLines()) {
                        tvSeeMore.setVisibility(View.VISIBLE);
                        tvSeeMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
            tvLike.setText(String.valueOf(post.count_like));
            tvDislike.setText(String.valueOf(post.count_dislike));
            tvComment.setText(post.count_comment + " " + tvLike.getContext().getString(R.string.comments));
        }
        // Overrides the name set above in both branches with the name passed in the intent.
        tvName.setText(name);
    }

    private void initViewPager() {
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position < mUserPost.size()) {
                    UserPostModel post = mUserPost.get(position);
                    initDetail(post);
                    // mIsLoading blocks repeat requests and is cleared only when a non-empty page
                    // arrives, so an empty reply stops further loading.
                    if (!mIsLoading && position == mUserPost.size() - 1) {
                        mIsLoading = true;
                        // Example: 20 items with a placeholder (mExtra 1) request 10 posts
                        // starting at offset 19.
                        RequestUser.get_post_by_user_and_type(mUserPost.size() - mExtra,
                                10, id_user, 2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while dispatching a touch is swallowed and the event is reported as
        // handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void eventCompleted(Object result) {
        // data[0] names the event or request and data[1] carries the JSON reply body.
        String[] data = (String[]) result;
        // HIDE_MINE toggles the whole info overlay on and off.
        if ("HIDE_MINE".equals(data[0])) {
            if (llMain.getVisibility() == View.VISIBLE) {
                llMain.setVisibility(View.GONE);
            } else {
                llMain.setVisibility(View.VISIBLE);
            }
        } else if ("a_post.php?action=get_post_by_image".equals(data[0])) {
            UserPostModel post = ParseJsonHttp.parseUserPost(data[1]);
            // Only a real post replaces the placeholder at index 0, and the details are redrawn
            // only if page 0 is on screen.
            if (post.id != 0) {
                if (mUserPost.size() > 0) {
                    mUserPost.set(0, post);
                    if (vpMain.getCurrentItem() == 0) {
                        initDetail(post);
                    }
                }
            }
        } else if ("a_post.php?action=get_post_by_user_and_type".equals(data[0])) {
            ArrayList<UserPostModel> posts = ParseJsonHttp.parseUserPosts(data[1]);
            if (posts.size() > 0) {
                mUserPost.addAll(posts);
                mPageAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == llBottom) {
            // Posts with id 0 have no loaded details, so tapping the bar does nothing for them.
            if (mUserPost.get(vpMain.getCurrentItem()).id != 0) {
                ReplaceToUtils.UserPostCommentPage(this, mUserPost.get(vpMain.getCurrentItem()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registering on each resume makes this activity the receiver of replies while it is in
        // front.
        InterfaceUtils.mListener = this;
        super.onResume();
    }
}
