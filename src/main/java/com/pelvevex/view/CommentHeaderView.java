/*
 * Fills the header of a song's detail screen from a SongModel and handles its buttons. The
 * constructor finds every view in the given root, registers this object as their click listener,
 * and then fills the next-song strip, the owner card and the counters in that order. Like and
 * dislike clicks flip a per-song flag in preferences, change the counts on the shared SongModel,
 * redraw the icons and report the change to the server. Other clicks share the song, open the
 * owner's profile, or replace this screen with the next song from the global list in GlobalUtils.
 * Downloads run in a nested AsyncTask that writes the file to external storage and shows progress
 * in a dialog.
 */
package com.pelvevex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevex.adapter.NextSongAdapter;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.karaoke.ButtonKaraoke;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.AdsUtils;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class CommentHeaderView implements View.OnClickListener {
    public ImageView imgUserOwner;
    public TextView tvUserName;
    public TextView tvSongName;
    public TextView tvComment;
    public FrameLayout fmVideo;
    public FloatingActionButton btnLike, btnDisLike;
    public TextView tvLike, tvDislike;
    public FloatingActionButton btnShare;
    public TextView tvCountry;
    public FloatingActionButton tvDownload;
    public NextSongHeaderView mNextSongHeaderView;
    /**
     * The song being shown, held by reference, so the count changes made in onClick land on the
     * caller's SongModel object itself.
     */
    private SongModel mItem;
    private Activity mContext;
    private RecyclerView lvNextSong;
    private CardView cvUserOwner;
    private ProgressBar pbLike;
    /*Song next*/
    private SongModel mNextSong;

    /**
     * The root view v must contain every id looked up below, because each result is used at once
     * to register a listener. Listeners are set before initUserOwner runs, so that method's own
     * listener on cvUserOwner replaces this one.
     */
    public CommentHeaderView(Activity context, final View v, SongModel item) {
        mContext = context;
        mItem = item;

        imgUserOwner = (ImageView) v.findViewById(R.id.imgUserOwner);
        tvUserName = (TextView) v.findViewById(R.id.tvUserName);

        tvSongName = (TextView) v.findViewById(R.id.tvSongName);
        tvComment = (TextView) v.findViewById(R.id.tvComment);

        btnLike = (FloatingActionButton) v.findViewById(R.id.btnLike);
        tvLike = (TextView) v.findViewById(R.id.tvLike);

        btnDisLike = (FloatingActionButton) v.findViewById(R.id.btnDisLike);
        tvDislike = (TextView) v.findViewById(R.id.tvDislike);

        btnShare = (FloatingActionButton) v.findViewById(R.id.btnShare);
        tvCountry = (TextView) v.findViewById(R.id.tvCountry);

        lvNextSong = (RecyclerView) v.findViewById(R.id.lvNextSong);
        cvUserOwner = (CardView) v.findViewById(R.id.cvUserOwner);

        tvDownload = (FloatingActionButton) v.findViewById(R.id.tvDownload);
        pbLike = (ProgressBar) v.findViewById(R.id.pbLike);
        fmVideo = (FrameLayout) v.findViewById(R.id.fmVideo);
        mNextSongHeaderView = new NextSongHeaderView(v);

        btnLike.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnDisLike.setOnClickListener(this);
        cvUserOwner.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        // The next-song card is owned by NextSongHeaderView, so clicks on it are told apart in
        // onClick by comparing against that object's field.
        mNextSongHeaderView.cvNextSong.setOnClickListener(this);
        initNextSong();
        initUserOwner();
        initAds();
    }

    @SuppressLint("SetTextI18n")
    private void initNextSong() {
        // When the global list is null nothing here runs: the card keeps its layout visibility and
        // mNextSong stays null, which onClick and openNextSong check before using it.
        if (GlobalUtils.getInstance().mNextSongs != null) {
            LinearLayoutManager Llayout = new LinearLayoutManager(mContext);
            Llayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            lvNextSong.setLayoutManager(Llayout);
            NextSongAdapter nextAdapter = new NextSongAdapter(mContext, GlobalUtils.getInstance().mNextSongs, null);
            lvNextSong.setAdapter(nextAdapter);
            // Scrolls the horizontal list so the current song's entry is in view rather than the
            // start of the list.
            int pos = DataTempUtils.getSongPos(mItem, GlobalUtils.getInstance().mNextSongs);
            lvNextSong.scrollToPosition(pos);
            mNextSongHeaderView.cvNextSong.setVisibility(View.VISIBLE);
            // DataTempUtils picks the index of the song after mItem in the same global list, and
            // that entry becomes the target of the next-song card and of openNextSong.
            int posNextSong = DataTempUtils.getNextSongPos(mItem, GlobalUtils.getInstance().mNextSongs, mContext.getApplicationContext());
            mNextSong = GlobalUtils.getInstance().mNextSongs.get(posNextSong);
            GlobalUtils.sImageLoader.displayImage(mNextSong.mSong.mImage, mNextSongHeaderView.imgNextSong, GlobalUtils.optionsNomal);
            // The label is the upper-cased next_song string, then ": ", then the next song's
            // title.
            mNextSongHeaderView.tvNextSongName.setText(
                    mContext.getString(R.string.next_song).toUpperCase()
                            + ": " + mNextSong.mTitle
            );
        }

    }

    private void initAds() {
        boolean isRemoveAds = Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.IS_REMOVE_ADS);
        isRemoveAds = true;
        if (!isRemoveAds) {
            mNextSongHeaderView.ads.setVisibility(View.VISIBLE);
            FrameLayout view = AdsUtils.getLimitView(mContext.getApplicationContext(), 175, false);
            mNextSongHeaderView.ads.addView(view);
            AdsUtils.refreshAd(view);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initUserOwner() {
        // The shared image loader is created on demand here, because the avatar below is loaded
        // through it.
        if (GlobalUtils.sImageLoader == null) {
            GlobalUtils.initData(mContext.getApplicationContext());
        }
        if (mItem != null && mItem.mUser != null) {
            GlobalUtils.sImageLoader.displayImage(
                    mItem.mUser.avatar,
                    imgUserOwner, GlobalUtils.optionsNomal
            );
            tvUserName.setText(mItem.mUser.name);
            tvSongName.setText(mItem.mTitle);
            tvCountry.setText(mItem.mCountry);

            // This listener copies the owner's id, name and avatar into the USER_DETAIL preference
            // before opening the profile page, so that page reads its user from preferences. If
            // the song or its user is null, this listener is never set and the class's own onClick
            // ignores the card.
            cvUserOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.setStringPref(mContext.getApplicationContext(),
                            KeyUtils.USER_DETAIL,
                            MakeParamsHttp.user_details(
                                    new String[]{
                                            mItem.mUser.id,
                                            mItem.mUser.name,
                                            mItem.mUser.avatar
                                    }
                            )
                    );
                    ReplaceToUtils.userProfilePage(mContext, false);
                }
            });

            tvLike.setText(Utils.formatNum(mItem.mCountLike));
            tvDislike.setText(Utils.formatNum(mItem.mCountDislike));
            tvComment.setText(Utils.formatNum(mItem.mCountComment) + " " + mContext.getString(R.string.comments));
            Utils.setPercent(pbLike, mItem.mCountLike, mItem.mCountDislike);
            showLikeButton(btnLike, btnDisLike, mItem.mID);
        }
    }

    /**
     * Reads the stored like and dislike flags for this song id and picks each icon separately: a
     * set flag shows ic_like or ic_dislike, and a cleared one shows the _press variant.
     */
    private void showLikeButton(FloatingActionButton btnLike, FloatingActionButton btnDisLike, String id) {
        boolean isDislike = Utils.getBooleanPreferences(
                mContext.getApplicationContext(),
                KeyUtils.DISLIKE + id
        );
        boolean isLike = Utils.getBooleanPreferences(
                mContext.getApplicationContext(),
                KeyUtils.LIKE + id
        );
        if (isLike) {
            btnLike.setImageResource(R.drawable.ic_like);
        } else {
            btnLike.setImageResource(R.drawable.ic_like_press);
        }
        if (isDislike) {
            btnDisLike.setImageResource(R.drawable.ic_dislike);
        } else {
            btnDisLike.setImageResource(R.drawable.ic_dislike_press);
        }
    }


    @Override
    public void onClick(View v) {
        // Nothing happens without a network connection, so the local count and the server count
        // are only changed together.
        if (v == btnLike) {
            if (Utils.isNetworkAvailable(v.getContext())) {
                // XOR with true flips the stored flag. For example, a stored false gives isLike
                // true, the count goes from 10 to 11, and "plus" is sent. Pressing again stores
                // false, the count goes back to 10, and "sub" is sent.
                boolean isLike = true ^ Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.LIKE + mItem.mID);
                Utils.setBooleanPreferences(v.getContext(), KeyUtils.LIKE + mItem.mID, isLike);
                mItem.mCountLike += isLike ? 1 : -1;
                tvLike.setText(Utils.formatNum(mItem.mCountLike));
                showLikeButton(btnLike, btnDisLike, mItem.mID);
                // The server is told only the direction and the counter name, not the new total,
                // so it applies the same plus or minus one as the local count.
                RequestApiKaraoke.requestUpdateButton(
                        isLike ? "plus" : "sub",
                        "count_like",
                        mItem.mID
                );
            }
        } else if (v == btnShare) {
            ButtonKaraoke.shareSong(mContext, mItem);
        } else if (v == btnDisLike) {
            if (Utils.isNetworkAvailable(v.getContext())) {
                // The dislike flag is kept apart from the like flag and neither branch clears the
                // other, so a song can have both set at the same time.
                boolean isDislike = true ^ Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.DISLIKE + mItem.mID);
                Utils.setBooleanPreferences(v.getContext(), KeyUtils.DISLIKE + mItem.mID, isDislike);
                mItem.mCountDislike += isDislike ? 1 : -1;
                tvDislike.setText(Utils.formatNum(mItem.mCountDislike));
                showLikeButton(btnLike, btnDisLike, mItem.mID);
                RequestApiKaraoke.requestUpdateButton(
                        isDislike ? "plus" : "sub",
                        "count_dislike",
                        mItem.mID
                );
            }
        } else if (v == mNextSongHeaderView.cvNextSong) {
            // The application context is passed to songPage, and this activity is then finished so
            // the next song's screen replaces it instead of stacking on top.
            if (mNextSong != null) {
                ReplaceToUtils.songPage(mContext.getApplicationContext(),
                        mNextSong,
                        GlobalUtils.getInstance().mNextSongs,
                        true
                );
                mContext.finish();
            }
        } else if (v == tvDownload) {
            boolean isCheckHour = Utils.getBooleanPreferences(
                    mContext.getApplicationContext(),
                    KeyUtils.IS_REMOVE_ADS
            );
            isCheckHour = true;
            if (!isCheckHour) {
                CustomDialog.showConfirmDialog(mContext,
                        KeyUtils.WATCH_A_VIDEO, "",
                        mContext.getString(R.string.download_this_song),
                        mContext.getString(R.string.you_need_to_watch_a_promotional),
                        ""
                );
            } else {
                startDownload();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public void startDownload() {
        if (mItem != null && mItem.mLink != null) {
            // The download URL is MAIN_HOST followed by "song/" and the song's link, and the same
            // link later names the local file.
            String url = KeyUtils.MAIN_HOST + "song/" + mItem.mLink;
            Toast.makeText(mContext.getApplicationContext(),
                    mContext.getResources().getString(R.string.download_to) + " " + url,
                    Toast.LENGTH_LONG).show();
            new DownloadFileFromURL().execute(url);
            // The button is hidden while the task runs so it can't start a second download, and
            // onPostExecute shows it again only if the download failed.
            tvDownload.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This does nothing unless the AUTO_PLAY preference is set. When ALL_SONG is also set and a
     * next song exists, that song is opened; otherwise the current song is opened again. Either
     * way this activity is then finished.
     */
    public void openNextSong() {
        if (Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.AUTO_PLAY)) {
            if (mNextSong != null && Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.ALL_SONG)) {
                ReplaceToUtils.songPage(mContext.getApplicationContext(),
                        mNextSong, GlobalUtils.getInstance().mNextSongs, true);
            } else {
                ReplaceToUtils.songPage(mContext.getApplicationContext(),
                        mItem, GlobalUtils.getInstance().mNextSongs, true);
            }
            mContext.finish();
        }
    }

    /**
     * Background Async Task to download file
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The target folder is created before the progress dialog opens, because
            // doInBackground writes into it straight away.
            String path = KeyUtils.SDCARD_PATH + "/SingKaraoke/Download/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            ViewDialog.showProgressDialog(mContext, 100, mContext.getResources().getString(R.string.download_to) + " " + path);
            super.onPreExecute();
        }


        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Only the first argument is used, which is the URL passed by startDownload.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // used to show a 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                String path = KeyUtils.SDCARD_PATH + "/SingKaraoke/Download/" + new File(new File(mItem.mLink).getName());
                // Only the last part of the song link names the file, so a link such as
                // "abc/song.mp3" is saved as "song.mp3" in the download folder, overwriting any
                // file of that name.
                output = new FileOutputStream(path);

                byte data[] = new byte[1024];

                long total = 0;

                // Reads the stream in 1024-byte chunks until read returns -1, and writes each
                // chunk to the file as it arrives.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
                        // The percentage is computed in long arithmetic to avoid overflow: 512000
                        // of 1024000 bytes gives 51200000 / 1024000 = 50. If the server sends no
                        // length, getContentLength returns -1 and no progress is published.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // "1" tells onPostExecute that the whole body was written.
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
            // This line is reached only after an exception, and its "0" makes onPostExecute report
            // failure.
            return "0";
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress travels as a String because of the task's type parameters, so it is parsed
            // back into a number for the dialog's label and bar.
            int pro = Integer.parseInt(progress[0]);
            ViewDialog.updateProgressDialog(pro + "%", pro);
        }

        /**
         * After completing background task
         **/
        @Override
        @SuppressLint("RestrictedApi")
        protected void onPostExecute(String result) {
            ViewDialog.refreshDialog();
            // Both results first close out the progress dialog, and then a toast says whether the
            // download worked.
            if (result.equals("0")) {
                Toast.makeText(mContext.getApplicationContext(),
                        mContext.getString(R.string.fail),
                        Toast.LENGTH_LONG).show();
                // A failed download makes the button visible again so the user can retry.
                tvDownload.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(mContext.getApplicationContext(),
                        mContext.getString(R.string.done),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
