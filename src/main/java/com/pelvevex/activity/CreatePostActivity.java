/*
 * Lets the signed-in user write a text post, optionally with a link preview (type 1) or a gallery
 * image (type 2), and send it to their own wall or another user's. The media fields type, link,
 * title, host and image are shared state: initMedia clears them, and previewLink/processALink,
 * processImage and the GET_SONG_DONE reply fill them. The upload click then sends them with the
 * text. Server and dialog replies arrive asynchronously through eventCompleted, which reaches this
 * activity while it is the InterfaceUtils listener, set in onResume and cleared in onDestroy.
 * isLoading blocks a second upload while a request is pending.
 */
package com.pelvevex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelvevex.ads.NativeDialogAds;
import com.pelvevex.dialog.LoadingDialog;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.user.GetDataUser;
import com.pelvevex.user.RequestUser;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.RealPathUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;

import java.io.File;
import java.io.FileOutputStream;

public class CreatePostActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener {
    /**
     * Parsed in onCreate from a stored preference; a null id means nobody is signed in, which the
     * upload click checks.
     */
    UserModel fUser;
    private EditText etWriteAPost;
    /**
     * Owner of the target wall; 0 means the poster's own wall and is replaced with the user's own
     * id on upload.
     */
    private int toUserId;
    /**
     * Post kind sent to the server: 0 plain text, 1 link with preview, 2 image.
     */
    private int type;
    private String link;
    private String title;
    private String host;
    private String image;

    private Button btnUpload;

    private CardView cvPostMedia;

    private ImageView imgBackground;
    private ImageView imgDelete;
    private ImageView imgBack;
    private LinearLayout llPostPhoto;
    private LinearLayout llPostLink;
    private Button btnTerm;
    private TextView tvTitle;
    private TextView tvOwner;

    private boolean isLoading;

    /**
     * The incoming link, kept so the GET_SONG_DONE reply can reuse it as the post link.
     */
    private String shareLink;
    /**
     * Owner of a shared song, who receives the notification after a successful post.
     */
    private int mOwnerUserId;

    private CardView fmAds;

    /**
     * Reads a link from the "link" extra, falling back to the share sheet's EXTRA_TEXT. Song-share
     * URLs trigger a server lookup whose reply returns as GET_SONG_DONE, other URLs go to
     * previewLink, and non-URL text is only placed in the editor.
     */
    private void generationShareLink() {
        shareLink = getIntent().getStringExtra("link");
        if (shareLink == null || shareLink.equals("")) {
            if (getIntent().getExtras() != null)
                shareLink = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        }

        if (shareLink != null && !shareLink.equals("")) {
            if (Utils.isURL(shareLink)) {
                if (shareLink.startsWith("https://share.example/home?song=")) {
                    // The text after the song-share prefix is parsed as a song id; for
                    // "...song=123" the lookup uses 123, while a result of 0 skips the request.
                    int songID = Utils.getNum(shareLink.replace("https://share.example/home?song=", ""));
                    if (songID != 0) {
                        LoadingDialog.showDialog(this);
                        RequestApiKaraoke.getSongById(String.valueOf(songID));
                    }
                } else {
                    previewLink(shareLink);
                }
            } else {
                etWriteAPost.setText(shareLink);
            }
        }
    }

    /**
     * Shows the chosen image from the image field, so processImage must set that field first. For
     * EXIF orientations of 90, 180 or 270, the post's image and link are replaced with a JPEG copy
     * of the bitmap Glide delivered.
     */
    private void imageRotate(String imagePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);

            // A file without the tag counts as ORIENTATION_NORMAL and takes the plain-load branch.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation != ExifInterface.ORIENTATION_ROTATE_90 && orientation != ExifInterface.ORIENTATION_ROTATE_180 && orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                ViewUtils.loadURL(GlobalUtils.optionSongFullImage, image, imgBackground);
                return;
            }

            // Rotated photo: save the bitmap as loaded by Glide to a temp file and post that instead
            Glide.with(this)
                    .asBitmap()
                    .load(image)
                    .apply(GlobalUtils.optionSongFullImage)
                    .into(new BitmapImageViewTarget(imgBackground) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            super.onResourceReady(bitmap, transition);
                            try {
                                // Every rotated copy goes to the same cache file, so any earlier
                                // temp.jpg is deleted first and only one copy exists at a time.
                                File file = new File(getCacheDir(), "temp.jpg");
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream out = new FileOutputStream(file);

                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                out.flush();
                                out.close();
                                // Both fields point at the cache copy so the upload sends the
                                // re-encoded bitmap instead of the original file.
                                CreatePostActivity.this.image = file.getPath();
                                CreatePostActivity.this.link = file.getPath();
                            } catch (Exception | Error e) {
                                // If writing the copy fails, the fields keep the original path and
                                // the image is reloaded from it.
                                ViewUtils.loadURL(GlobalUtils.optionSongFullImage, CreatePostActivity.this.image, CreatePostActivity.this.imgBackground);
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ev) {
            // If the EXIF data cannot be read, the image is still shown from its original path.
            ViewUtils.loadURL(GlobalUtils.optionSongFullImage, image, imgBackground);
        }
    }

    /**
     * Reads the views and fUser, so it must run after onCreate has set both. The root layout is
     * padded by the status bar height so content starts below it.
     */
    private void initData() {
        toUserId = getIntent().getIntExtra("to_user_id", 0);

        int statusBarHeight = Utils.getStatusBarHeight(getApplicationContext());

        LinearLayout llMain = findViewById(R.id.llMain);
        llMain.setPadding(0, statusBarHeight, 0, 0);

        imgBack.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        llPostPhoto.setOnClickListener(this);
        llPostLink.setOnClickListener(this);
        btnTerm.setOnClickListener(this);

        TouchEffectUtils.attach(imgBack);
        TouchEffectUtils.attach(imgDelete);
        TouchEffectUtils.attach(btnUpload);
        TouchEffectUtils.attach(llPostPhoto);
        TouchEffectUtils.attach(llPostLink);

        // The photo and link buttons are made visible only when posting to the user's own wall,
        // e.g. toUserId 0, or 42 when fUser.id is "42".
        if (toUserId == 0 || toUserId == Utils.getNum(fUser.id)) {
            llPostLink.setVisibility(View.VISIBLE);
            llPostPhoto.setVisibility(View.VISIBLE);
        }

        initMedia();
        // Runs after initMedia, so an incoming link starts from empty media state.
        generationShareLink();
    }

    /**
     * Resets to a plain text post by hiding the media card and clearing every media field. It runs
     * at start and when delete is tapped.
     */
    private void initMedia() {
        cvPostMedia.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        tvOwner.setVisibility(View.GONE);
        type = 0;
        link = "";
        title = "";
        host = "";
        image = "";
    }

    @Override
    public void onClick(View view) {
        // Upload is ignored while a request is pending. Text that is empty after trimming is
        // rejected even when media is attached.
        if (view == btnUpload && !isLoading) {
            String content = etWriteAPost.getText().toString().trim();
            if (content.equals("")) {
                Toast.makeText(view.getContext(), view.getContext().getString(R.string.cannot_post_an_empty_comment), Toast.LENGTH_LONG).show();
            } else if (fUser.id == null) {
                Toast.makeText(this, getString(R.string.login_to_write_your_post), Toast.LENGTH_LONG).show();
            } else {
                // With toUserId 0 and fUser.id "42", the post goes to wall 42.
                if (toUserId == 0) {
                    toUserId = Utils.getNum(fUser.id);
                }
                RequestUser.insert_user_post(fUser.id, String.valueOf(toUserId), content, type, link, title, image);
                LoadingDialog.showDialog(this);
                // Cleared again in eventCompleted when the insert reply arrives.
                isLoading = true;
            }
        } else if (view == imgBack) {
            finish();
        } else if (view == imgDelete) {
            initMedia();
        } else if (view == llPostPhoto) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 1000 is matched in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Gallery"), 1000);
        } else if (view == llPostLink) {
            String mesAddLink = getString(R.string.enter_a_website) + " (example: https://website.com)";

            // The entered text comes back through eventCompleted under the "POST_A_LINK" tag at
            // index 2.
            ViewDialog.showEditCommentDialog(this, "POST_A_LINK", fUser.id, mesAddLink, "0");
        } else if (view == btnTerm) {
            String mes = getString(R.string.you_must_not_post_sensitive_topics_including) + " ";
            mes += getString(R.string.nudity) + ", ";
            mes += getString(R.string.violence) + ", ";
            mes += getString(R.string.harassment) + ", ";
            mes += getString(R.string.suicide_of_self_injury) + ", ";
            mes += getString(R.string.false_news) + ", ";
            mes += getString(R.string.spam) + ", ";
            mes += getString(R.string.unauthorized_sales) + ", ";
            mes += getString(R.string.hate_speech) + ", ";
            mes += getString(R.string.terrorism) + ".\n\n";
            mes += getString(R.string.if_repeated_violations_your_account_may) + "\n";
            mes += getString(R.string.tap_upload_button_means_you_agree_with_the_policy);

            CustomDialog.showWarningDialog(this, getString(R.string.term_of_service), mes);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only JPEG, PNG or GIF files that exist at the resolved path; other types get a
        // toast naming the mime type. A null path or a missing file is ignored silently.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Uri _uri = data.getData();
            String _path = "";
            if (_uri != null)
                _path = RealPathUtils.getPathFromUri(this, _uri);
            if (_path != null) {
                if (new File(_path).exists()) {
                    Uri uri = Uri.fromFile(new File(_path));
                    String mime = Utils.getMimeType(getApplicationContext(), uri);
                    if (mime.equals("image/jpeg") || mime.equals("image/png") || mime.equals("image/jpg") || mime.equals("image/gif")) {
                        processImage(_path);
                    } else {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.cannot_upload) + " " + mime, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press clears typed text; the screen closes only when the editor is already
        // empty.
        if (!etWriteAPost.getText().toString().equals("")) {
            etWriteAPost.setText("");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Trims the text, and email addresses are refused even if isURL accepts them. A URL gets a
     * scheme through addHttp and is fetched by RichPreview behind the loading dialog; both
     * callbacks clear isLoading and close the dialog. Anything else is put into the editor as
     * plain text, with media reset and a toast shown.
     */
    private void previewLink(String m) {
        String tempLink = m.trim();
        if (Utils.isURL(tempLink) && !Utils.verifyEmail(tempLink)) {
            tempLink = Utils.addHttp(tempLink);
            final String finalTempLink = tempLink;
            LoadingDialog.showDialog(this);
            isLoading = true;
            RichPreview richPreview = new RichPreview(new ResponseListener() {
                @Override
                public void onData(MetaData metaData) {
                    try {
                        processALink(finalTempLink, metaData);
                    } catch (Exception ev) {
                        // An exception while applying the metadata falls back to a plain text
                        // post.
                        type = 0;
                        ev.printStackTrace();
                    }

                    isLoading = false;
                    LoadingDialog.cancelDialog();
                }

                @Override
                public void onError(String e) {
                    type = 0;
                    isLoading = false;
                    LoadingDialog.cancelDialog();
                }
            });
            if (tempLink != null && !tempLink.isEmpty()) {
                richPreview.getPreview(tempLink);
            }
        } else {
            etWriteAPost.setText(tempLink);
            initMedia();
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_retrieve_information_from_your_website), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * With metadata that has a non-empty URL, it fills the fields from it: the title falls back to
     * the link, a missing image becomes empty, and type becomes 1. Otherwise the fields come from
     * the typed link but type is left unchanged, so showLink displays a card only if type was
     * already 1.
     */
    private void processALink(String tempLink, MetaData metaData) {
        if (metaData != null && !metaData.getUrl().equals("")) {
            link = metaData.getUrl();
            image = metaData.getImageurl();
            if (image == null)
                image = "";
            if (metaData.getTitle() != null && !metaData.getTitle().equals("")) {
                title = metaData.getTitle();
            } else {
                title = link;
            }
            host = metaData.getSitename();
            type = 1;
        } else {
            link = tempLink;
            image = "";
            title = tempLink;
            host = Utils.getHost(tempLink);
            Toast.makeText(getApplicationContext(), "can not get link", Toast.LENGTH_LONG).show();
        }
        showLink(tempLink);
    }

    /**
     * Sends the local path as both link and image; the title and host views stay hidden because an
     * image post has neither. The fields are set before imageRotate, which reads image.
     */
    private void processImage(String path) {
        type = 2;
        link = path;
        image = path;
        title = "";
        cvPostMedia.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        tvOwner.setVisibility(View.GONE);
        imageRotate(path);
    }

    /**
     * Only type-1 posts get the card with image, title and host. The link also replaces whatever
     * text was in the editor.
     */
    private void showLink(String m) {
        if (type == 1) {
            cvPostMedia.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvOwner.setVisibility(View.VISIBLE);
            ViewUtils.loadURL(GlobalUtils.optionSongFullImage, image, imgBackground);
            tvTitle.setText(title);
            tvOwner.setText(host);
            etWriteAPost.setText(m);
        }
    }

    @Override
    public void eventCompleted(Object data) {
        // Each result is a string array with the event tag at index 0 and the server payload at
        // index 1.
        String[] getData = (String[]) data;
        switch (getData[0]) {
            case "POST_A_LINK":
                previewLink(getData[2]);
                break;
            case "a_post.php?action=insert_user_post":
                isLoading = false;
                LoadingDialog.cancelDialog();
                // A non-zero id in the parsed reply means the post was created. For song-share
                // links the song owner is then notified, and the user is taken to their profile;
                // any other reply goes to GetDataUser.getPost.
                if (ParseJsonHttp.parseUserPost(getData[1]).id != 0) {
                    if (type == 1 && link != null && link.startsWith("https://share.example/home?song=")) {
                        RequestUser.insert_action_noti(Utils.getNum(fUser.id), mOwnerUserId, mOwnerUserId, "like_user", getString(R.string.share_a_song), title, image);
                    }

                    ReplaceToUtils.userProfilePage(this, fUser.id, fUser.name, fUser.avatar, true);
                    finish();
                } else {
                    GetDataUser.getPost(getApplicationContext(), getData);
                }
                break;
            case "GET_SONG_DONE":
                isLoading = false;
                LoadingDialog.cancelDialog();
                // A null mID means the song was not found. With a user, the title becomes "name -
                // title" and the avatar becomes the image, e.g. "Ann" and "Hello" give "Ann -
                // Hello". Otherwise, with mSong, the title is "postTitle - title" and the image is
                // the song's.
                SongModel songModel = ParseJsonHttp.parseUploadSong(getData[1]);
                title = songModel.mTitle;
                if (songModel.mID != null) {
                    link = shareLink;
                    if (songModel.mUser != null) {
                        title = songModel.mUser.name + " - " + title;

                        image = songModel.mUser.avatar;
                        mOwnerUserId = Utils.getNum(songModel.mUser.id);
                    } else if (songModel.mSong != null) {
                        title = songModel.mPostTitle + " - " + title;
                        image = songModel.mSong.mImage;
                    }

                    host = Utils.getHost(link);
                    // An empty title falls back to the link.
                    if (title.equals("")) {
                        title = link;
                    }
                    type = 1;
                    showLink(link);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.this_post_may_be_removed), Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        etWriteAPost = findViewById(R.id.etWriteAPost);
        imgBack = findViewById(R.id.imgBack);

        imgBackground = findViewById(R.id.imgBackground);
        tvTitle = findViewById(R.id.tvTitle);
        cvPostMedia = findViewById(R.id.cvPostMedia);
        tvOwner = findViewById(R.id.tvOwner);

        imgDelete = findViewById(R.id.imgDelete);
        llPostPhoto = findViewById(R.id.llPostPhoto);
        llPostLink = findViewById(R.id.llPostLink);
        fmAds = findViewById(R.id.fmAds);
        btnUpload = findViewById(R.id.btnUpload);
        btnTerm = findViewById(R.id.btnTerm);

        // The profile is read from JSON stored in app preferences under a fixed key.
        fUser = ParseJsonHttp.parseUser(Utils.getStringPref(getApplicationContext(), "afggfhgfhtytrtrnh"));

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (InterfaceUtils.mListener == this) {
            InterfaceUtils.mListener = null;
        }
    }

    @Override
    public void onResume() {
        // Registering here lets replies reach this activity while it is in front. A native ad is
        // shown unless ads have been removed, in which case the ad slot is hidden.
        InterfaceUtils.mListener = this;

        if (!GlobalUtils.isRemoveAd(getApplicationContext())) {
            NativeDialogAds.getView(fmAds);
        } else {
            fmAds.setVisibility(View.GONE);
        }

        super.onResume();
    }
}
