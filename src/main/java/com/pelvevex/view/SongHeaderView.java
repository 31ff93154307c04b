/*
 * Shows the header of a song screen: the uploader's avatar, name and country, like, dislike, view
 * and comment counts, a favourite star, a follow button, the post title and a carousel of next
 * songs. The constructor finds the widgets, registers this object as their click listener, reads
 * the signed-in user from a stored preference string into mUserOwner, and then fills the next-song
 * panel and the uploader section in that order. Like, dislike and favourite taps compare against
 * records in the shared local database, update the model counts and send requests through
 * RequestApiKaraoke and RequestUser. openNextSong and startDownload are called from outside; the
 * download runs as an AsyncTask that writes into KeyUtils.DOWNLOAD_FOLDER and reports progress
 * through ViewDialog.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvevex.adapter.NextSongAdapter;
import com.pelvevex.ads.NativeDialogAds;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Holds references to the header widgets and to the comment bar in the activity. It is the
 * listener for most of them, and onClick tells the sources apart by comparing the clicked view
 * with each field.
 */
public class SongHeaderView implements View.OnClickListener {
    public ImageView imgUser;
    public EditText etComment;
    public ImageView imgDone;
    public Button btnSort;
    public Button btnSing;
    public Button btnReport;
    /**
     * Used both to find the comment-bar views in the activity layout and to finish the activity
     * when a next song is opened.
     */
    private Activity mContext;
    private ImageView imgUserOwner;
    private TextView tvUserName;
    private TextView tvComment;
    private FloatingActionButton btnLike;
    private TextView tvLike;
    private FloatingActionButton btnDisLike;
    private TextView tvDislike;
    public FloatingActionButton btnShare;
    public TextView tvCountry;
    private RecyclerView lvNextSong;
    private CardView cvUserOwner;
    public FloatingActionButton tvDownload;
    private ProgressBar pbLike;
    private FloatingActionButton btnFav;
    private TextView tvCountView;
    private Button btnFollow;
    private TextView tvPostTitle;
    /**
     * The song being shown; taps change its counts, mIsLike and mUser.isFollow in place, so those
     * fields can differ from what was loaded.
     */
    private SongModel mItem;
    /**
     * The signed-in user parsed from preferences; a null id is treated as not logged in by the
     * follow handler and skips the follow query.
     */
    private UserModel mUserOwner;
    /**
     * The entry picked from the global next-song list; when null, the next panel is hidden, a tap
     * on it does nothing and auto-play has nothing to open.
     */
    private SongModel mNextSong;
    private NextSongHeaderView mNextSongHeaderView;
    private CardView cvAds;


    public SongHeaderView(Activity context, View view, SongModel song) {
        mContext = context;
        mItem = song;
        // header view
        imgUserOwner = view.findViewById(R.id.imgUserOwner);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvComment = view.findViewById(R.id.tvComment);
        btnLike = view.findViewById(R.id.btnLike);
        tvLike = view.findViewById(R.id.tvLike);
        btnDisLike = view.findViewById(R.id.btnDisLike);
        tvDislike = view.findViewById(R.id.tvDislike);
        btnShare = view.findViewById(R.id.btnShare);
        tvCountry = view.findViewById(R.id.tvCountry);
        lvNextSong = view.findViewById(R.id.lvNextSong);
        cvUserOwner = view.findViewById(R.id.cvUserOwner);
        tvDownload = view.findViewById(R.id.tvDownload);
        pbLike = view.findViewById(R.id.pbLike);
        btnFav = view.findViewById(R.id.btnFav);
        tvCountView = view.findViewById(R.id.tvCountView);
        btnFollow = view.findViewById(R.id.btnFollow);
        btnReport = view.findViewById(R.id.btnReport);
        tvPostTitle = view.findViewById(R.id.tvPostTitle);
        btnSort = view.findViewById(R.id.btnSort);
        btnSing = view.findViewById(R.id.btnSing);
        cvAds = view.findViewById(R.id.cvAds);
        // comment view
        imgUser = mContext.findViewById(R.id.imgUser);
        etComment = mContext.findViewById(R.id.etComment);
        imgDone = mContext.findViewById(R.id.imgDone);
        // next song view
        mNextSongHeaderView = new NextSongHeaderView(view);
        // add event
        btnLike.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnDisLike.setOnClickListener(this);
        // initUserOwner replaces this listener when the song has an uploader; onClick has no
        // branch for this card, so without that replacement a tap does nothing.
        cvUserOwner.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
        btnFav.setOnClickListener(this);
        // The user must be parsed before initUserOwner runs, because that method reads
        // mUserOwner.id.
        String userData = Utils.getStringPref(btnFollow.getContext(), "afggfhgfhtytrtrnh");
        mUserOwner = ParseJsonHttp.parseUser(userData);
        mNextSongHeaderView.cvNextSongImage.setOnClickListener(this);
        // mNextSongHeaderView is created above because initNextSong writes into its views.
        initNextSong();
        initUserOwner();
    }

    /**
     * Sends an action notification from the signed-in user to the song's uploader, carrying the
     * song id, title and image. Every id goes through Utils.getNum, and nothing is sent if the
     * model, the user or the karaoke record is missing.
     */
    private void addToNoti(String action, String status) {
        if (mItem != null && mUserOwner != null && mItem.mUser != null && mItem.mSong != null) {
            RequestUser.insert_action_noti(
                    Utils.getNum(mUserOwner.id),
                    Utils.getNum(mItem.mUser.id),
                    Utils.getNum(mItem.mID),
                    action,
                    status,
                    mItem.mTitle,
                    mItem.mSong.mImage);
        }
    }

    private void initNextSong() {
        // An empty or null global list hides the next panel and leaves mNextSong null.
        if (GlobalUtils.getInstance().mNextSongs != null && GlobalUtils.getInstance().mNextSongs.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            lvNextSong.setLayoutManager(linearLayoutManager);
            lvNextSong.setAdapter(new NextSongAdapter(mContext, GlobalUtils.getInstance().mNextSongs));
            mNextSongHeaderView.fmNextSong.setVisibility(View.VISIBLE);
            // getNextSongPos picks the index of the entry to play after mItem. The carousel
            // scrolls to that same index so the highlighted item matches the panel.
            int pos = DataTempUtils.getNextSongPos(mItem, GlobalUtils.getInstance().mNextSongs, mContext.getApplicationContext());
            mNextSong = GlobalUtils.getInstance().mNextSongs.get(pos).mUserSong;
            lvNextSong.scrollToPosition(pos);
            if (mNextSong == null) {
                mNextSongHeaderView.fmNextSong.setVisibility(View.GONE);
            } else {
                // A next song without a karaoke record gets an initialised placeholder, so the
                // image load below can read mImage.
                if (mNextSong.mSong == null) {
                    mNextSong.mSong = new KaraokeModel();
                    mNextSong.mSong.initKaraoke();
                }
                ViewUtils.loadURL(GlobalUtils.optionSong, mNextSong.mSong.mImage, mNextSongHeaderView.imgNextSong);
                // Gives a label such as "NEXT SONG: <title>", with the string resource
                // upper-cased.
                mNextSongHeaderView.tvNextSongName.setText(mContext.getString(R.string.next_song).toUpperCase() + ": " + mNextSong.mTitle);
            }
        } else
            mNextSongHeaderView.fmNextSong.setVisibility(View.GONE);
    }

    private void initUserOwner() {
        // Runs before any other GlobalUtils read in this method.
        GlobalUtils.initData(mContext.getApplicationContext());
        if (mItem != null && mItem.mUser != null) {
            ViewUtils.loadURL(GlobalUtils.optionUser, mItem.mUser.avatar, imgUserOwner);
            tvUserName.setText(mItem.mUser.name);
            tvCountry.setText(mItem.mCountry);
            // Open the owner's profile when the avatar card is clicked
            cvUserOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReplaceToUtils.userProfilePage(mContext, mItem.mUser.id, mItem.mUser.name, mItem.mUser.avatar, false);
                }
            });
            // Show count component
            String likes = Utils.formatNum(mItem.mCountLike);
            tvLike.setText(likes + " " + tvLike.getContext().getString(R.string.likes));
            String dislike = Utils.formatNum(mItem.mCountDislike);
            tvDislike.setText(dislike + " " + tvLike.getContext().getString(R.string.dislikes));
            String views = Utils.formatNum(mItem.mCountView);
            tvCountView.setText(views + " " + tvCountView.getContext().getString(R.string.views));
            String comment = Utils.formatNum(mItem.mCountComment);
            tvComment.setText(comment + " " + mContext.getString(R.string.comments));
            // Besides the star icon, this hides the like and dislike labels when their count is
            // zero. It uses INVISIBLE, so their space in the layout is kept.
            showFavUserButton(btnFav, mItem.mUser.id);
            // The progress bar shows the share of likes against dislikes.
            Utils.setPercent(pbLike, mItem.mCountLike, mItem.mCountDislike);
            showLikeButton(btnLike, btnDisLike, mItem.mID);
            // The follow state is only queried for a logged-in user; changeFollow is the public
            // entry that repaints the button once that state is known.
            if (mUserOwner.id != null)
                RequestUser.isFollowUser(mUserOwner.id, mItem.mUser.id);
            // A non-empty post title is shown in quotes and opens in a text dialog when tapped; a
            // null or empty title hides the view.
            if (mItem.mPostTitle != null && !mItem.mPostTitle.equals("")) {
                TouchEffectUtils.attach(tvPostTitle);
                tvPostTitle.setText("\"" + mItem.mPostTitle + "\"");
                tvPostTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewDialog.showTextDialog(mContext, mItem.mPostTitle, 0L);
                    }
                });
            } else
                tvPostTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the uploader id under the "FAV_USER" record type to pick the filled or empty star.
     */
    private void showFavUserButton(FloatingActionButton button, String key) {
        if (GlobalUtils.getInstance().mDatabase.isSongLikeExist(key, "FAV_USER")) {
            button.setImageResource(R.drawable.icon_star_select);
        } else
            button.setImageResource(R.drawable.icon_star);
        if (mItem.mCountLike == 0)
            tvLike.setVisibility(View.INVISIBLE);
        else
            tvLike.setVisibility(View.VISIBLE);
        if (mItem.mCountDislike == 0)
            tvDislike.setVisibility(View.INVISIBLE);
        else
            tvDislike.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the like and dislike records for the key separately, so the two icons are chosen
     * independently of each other.
     */
    private void showLikeButton(FloatingActionButton btnLike, FloatingActionButton btnDislike, String key) {
        boolean isDislike = GlobalUtils.getInstance().mDatabase.isSongLikeExist(key, "DISLIKE");
        boolean isLike = GlobalUtils.getInstance().mDatabase.isSongLikeExist(key, "hgfhfdhffhfghfg");
        if (isLike) {
            btnLike.setImageResource(R.drawable.ic_like);
        } else
            btnLike.setImageResource(R.drawable.ic_like_press);
        if (isDislike) {
            btnDislike.setImageResource(R.drawable.ic_dislike);
        } else
            btnDislike.setImageResource(R.drawable.ic_dislike_press);
    }

    /**
     * Stores the flag in the model and restyles the button. Lollipop and later get a background
     * tint, and earlier versions get a plain background colour.
     */
    public void changeFollow(boolean isFollow) {
        if (mItem != null && mItem.mUser != null) {
            mItem.mUser.isFollow = isFollow;
            if (mItem.mUser.isFollow) {
                btnFollow.setText(mContext.getString(R.string.unfollow));
                btnFollow.setTextColor(Color.BLACK);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    btnFollow.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                } else
                    btnFollow.setBackgroundColor(Color.GRAY);
            } else {
                btnFollow.setText(mContext.getString(R.string.follow));
                // The colour resource is read as text and parsed by Color.parseColor.
                btnFollow.setTextColor(Color.parseColor(mContext.getString(R.color.colorAccentPress)));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    btnFollow.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mContext.getString(R.color.colorAccent))));
                } else
                    btnFollow.setBackgroundColor(Color.parseColor(mContext.getString(R.color.colorAccent)));
            }
        }
    }

    /**
     * Native ads are attached to the card only when GlobalUtils reports that ads have not been
     * removed.
     */
    public void initAds() {
        if (!GlobalUtils.isRemoveAd(cvAds.getContext()))
            NativeDialogAds.getView(cvAds);
    }

    @Override
    public void onClick(View view) {
        if (view == btnLike) {
            // The new state is the opposite of whether a like record exists. insertSongLike is
            // called either way, and showLikeButton then rereads the database for the icons.
            // Example: 10 likes with no record gives like=true, a count of 11, a "plus" request
            // and a notification; a second tap gives 10 and a "sub" request with no notification.
            boolean like = !GlobalUtils.getInstance().mDatabase.isSongLikeExist(mItem.mID, "hgfhfdhffhfghfg");
            mItem.mIsLike = like;
            GlobalUtils.getInstance().mDatabase.insertSongLike(mItem, "hgfhfdhffhfghfg");
            showLikeButton(btnLike, btnDisLike, mItem.mID);
            mItem.mCountLike += like ? 1 : -1;
            tvLike.setText(Utils.formatNum(mItem.mCountLike) + " " + tvLike.getContext().getString(R.string.likes));
            RequestApiKaraoke.requestUpdateButton(!like ? "sub" : "plus", "count_like", mItem.mID);
            if (like)
                addToNoti("count_like", "Like");
        } else if (view == btnDisLike) {
            // The same toggle as the like branch, on the "DISLIKE" record and count_dislike; the
            // like record and count are not touched.
            boolean dislike = !GlobalUtils.getInstance().mDatabase.isSongLikeExist(mItem.mID, "DISLIKE");
            mItem.mIsLike = dislike;
            GlobalUtils.getInstance().mDatabase.insertSongLike(mItem, "DISLIKE");
            showLikeButton(btnLike, btnDisLike, mItem.mID);
            mItem.mCountDislike += dislike ? 1 : -1;
            tvDislike.setText(Utils.formatNum(mItem.mCountDislike) + " " + tvLike.getContext().getString(R.string.dislikes));
            RequestApiKaraoke.requestUpdateButton(!dislike ? "sub" : "plus", "count_dislike", mItem.mID);
            if (dislike)
                addToNoti("count_dislike", "Dislike");
        } else if (view == btnShare) {
            ViewDialog.showShareDialog(mContext, null, mItem);
        } else if (view == mNextSongHeaderView.cvNextSongImage) {
            if (mNextSong != null) {
                // Opens the next song's page with the whole next list and finishes this activity.
                ReplaceToUtils.songPage(mContext.getApplicationContext(), mNextSong, GlobalUtils.getInstance().mNextSongs, true);
                mContext.finish();
            }
        } else if (view == tvDownload) {
            Toast.makeText(mContext.getApplicationContext(), "Sorry, download function is no longer supported", Toast.LENGTH_LONG).show();
        } else if (view == btnFav) {
            if (mItem != null && mItem.mUser != null) {
                // The favourite is keyed by the uploader's id rather than the song id, so it
                // covers all of that user's songs.
                boolean like = !GlobalUtils.getInstance().mDatabase.isSongLikeExist(mItem.mUser.id, "FAV_USER");
                mItem.mIsLike = like;
                GlobalUtils.getInstance().mDatabase.insertSongLike(mItem, "FAV_USER");
                if (mUserOwner != null && mItem.mIsLike) {
                    // The favourite notification is sent with an empty avatar string and the
                    // localized "you" text in the title slot.
                    String userAvata = "";
                    RequestUser.insert_action_noti(
                            Utils.getNum(mUserOwner.id),
                            Utils.getNum(mItem.mUser.id),
                            Utils.getNum(mItem.mUser.id),
                            "like_user",
                            mContext.getString(R.string.likes),
                            mContext.getString(R.string.you),
                            userAvata);
                }
                showLikeButton(btnFav, btnFav, mItem.mUser.id);
                showFavUserButton(btnFav, mItem.mUser.id);
            }
        } else if (view == btnFollow) {
            // A missing user id only shows the login message. Following also requires a network
            // connection; the flag is flipped first, then sent, then repainted.
            if (mUserOwner.id == null) {
                Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getString(R.string.login_and_follow_your_idol), Toast.LENGTH_LONG).show();
            } else if (mItem != null && mItem.mUser != null && mItem.mUser.id != null && Utils.isNetworkAvailable(mContext.getApplicationContext())) {
                mItem.mUser.isFollow = !mItem.mUser.isFollow;
                RequestUser.requestFollow(mUserOwner.id, mItem.mUser.id, mItem.mUser.isFollow);
                changeFollow(mItem.mUser.isFollow);
            }
        }
    }

    /**
     * Acts only when the AUTO_PLAY preference is on. With ALL_SONG on, it opens mNextSong and then
     * advances mNextSong to the entry after it, so repeated calls walk the list. Otherwise it
     * reopens the current song.
     */
    public void openNextSong() {
        if (Utils.getBooleanPreferences(mContext.getApplicationContext(), "AUTO_PLAY")) {
            if (Utils.getBooleanPreferences(mContext.getApplicationContext(), "ALL_SONG")) {
                if (mNextSong != null) {
                    try {
                        // Open Next Song
                        ReplaceToUtils.youtubeUserSongPage(mContext.getApplicationContext(), mNextSong.mSong.mID, "http://songs.example/karaoke/song/" + mNextSong.mLink, mItem.mID);
                        // Any exception here, such as a null karaoke record, is printed. mNextSong
                        // keeps its old value if the lookup did not finish.
                        int pos = DataTempUtils.getNextSongPos(mNextSong, GlobalUtils.getInstance().mNextSongs, mContext.getApplicationContext());
                        mNextSong = GlobalUtils.getInstance().mNextSongs.get(pos).mUserSong;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else
                ReplaceToUtils.youtubeUserSongPage(mContext.getApplicationContext(), mItem.mSong.mID, "http://songs.example/karaoke/song/" + mItem.mLink, mItem.mID);
        }
    }

    //<editor-fold desc="Download Song">
    public void startDownload() {
        // Needs a link on the song. It builds the download URL, announces it in a toast and starts
        // the task. The download button stays hidden until a failed result shows it again.
        if (mItem != null && mItem.mLink != null) {
            final String url_link = "http://songs.example/karaoke/song/" + mItem.mLink;
            String msg = mContext.getResources().getString(R.string.download_to) + " " + url_link;
            Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            new DownloadFileFromURL().execute(url_link);
            tvDownload.setVisibility(View.GONE);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground streams the file on
     * a worker thread. The string result is "1" for success and "0" for failure, and onPostExecute
     * branches on it.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            String folder = KeyUtils.DOWNLOAD_FOLDER;
            // File.mkdir creates only the last directory level, so the parent of the download
            // folder must already exist.
            if (!(new File(folder).exists()))
                new File(folder).mkdir();
            // The dialog is created with a maximum of 100, matching the percentages published
            // below.
            ViewDialog.showProgressDialog(mContext, 100,
                    mContext.getResources().getString(R.string.download_to) + " " + folder);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength returns -1 when the server sends no length.
                int lenghtOfFile = conection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                File linkFile = new File(mItem.mLink);
                // Only the last path segment of the link is kept. A link "a/b/song.mp3" is saved
                // as "song.mp3" in the download folder, overwriting any file of the same name.
                File file = new File(linkFile.getName());
                String path = KeyUtils.DOWNLOAD_FOLDER + "/" + file;
                output = new FileOutputStream(path);
                byte data[] = new byte[1024];
                long total = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // a server that sends no length (chunked) gets no percentage
                    if (lenghtOfFile > 0) {
                        // The percentage uses long arithmetic before the cast. For example, 512000
                        // of 1024000 bytes gives 51200000 / 1024000 = 50.
                        publishProgress(String.valueOf((int) ((total * 100) / lenghtOfFile)));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // "1" is returned only after the whole stream was written and flushed.
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // a failed download closes them too
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only when an exception was caught above.
            return "0";
        }

        /**
         * The percentage arrives as text and is parsed back to an int for both the label and the
         * bar.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            ViewDialog.updateProgressDialog(Integer.parseInt(progress[0]) + "%", Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is refreshed before the result toast. A failure shows the download button
            // again so the user can retry.
            ViewDialog.refreshDialog();
            if (result.equals("0")) {
                Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.fail), Toast.LENGTH_LONG).show();
                tvDownload.setVisibility(View.VISIBLE);
            } else
                Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.done), Toast.LENGTH_LONG).show();
        }

    }
    //</editor-fold>

}
