/*
 * Binds one recorded karaoke item into a RecyclerView row: title with search highlight, time, file
 * type label, thumbnail, state badges, and the upload, delete, edit, share and sing controls. The
 * owner must call setRecordView on each bind; it reads the KaraokeModel inside the HomeModel and
 * sets visibility and listeners in sequence, so later rules override earlier ones. Row taps go to
 * clickPlay, and long presses open showListDialog, which can also route back through clickPlay.
 * Deletion and local playback are reported through InterfaceUtils.sendEvent with the row's layout
 * position as a string, leaving list changes to the receiver.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvevex.adapter.TextAdapter;
import com.pelvevex.ads.FanNativeBannerAds;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.util.DataTempUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.ReplaceToUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GroupRecordView extends RecyclerView.ViewHolder{
    private final View mView;
    /**
     * Used for dialogs, page launches and the ad check; the sing action instead uses the activity
     * passed to setRecordView.
     */
    private final Activity mActivity;

    private final Button btnUpload,btnDelete,btnEdit;
    private final FloatingActionButton imgShare;
    private final TextView tvGMTitle, tvPath, tvSing,tvMine,tvEdited
            , tvFull, tvRaw, tvWav;
    private final ImageView imgThump, imgDelete;


    public GroupRecordView(@NonNull View itemView,Activity activity) {
        super(itemView);
        mView = itemView;
        mActivity = activity;

        btnUpload = itemView.findViewById(R.id.btnUpload);
        btnDelete = itemView.findViewById(R.id.btnDelete);
        btnEdit = itemView.findViewById(R.id.btnEdit);
        imgShare = itemView.findViewById(R.id.imgShare);
        tvGMTitle = itemView.findViewById(R.id.tvGMTitle);

        tvPath = itemView.findViewById(R.id.tvPath);
        imgThump = itemView.findViewById(R.id.imgThump);
        imgDelete = itemView.findViewById(R.id.imgDelete);
        tvSing = itemView.findViewById(R.id.tvSing);
        tvMine = itemView.findViewById(R.id.tvMine);

        tvEdited = itemView.findViewById(R.id.tvEdited);
        tvFull = itemView.findViewById(R.id.tvFull);
        tvRaw = itemView.findViewById(R.id.tvRaw);
        tvWav = itemView.findViewById(R.id.tvWav);
    }

    /**
     * The match is searched in itemTitle but the span is applied to text, so both should hold the
     * same string, as at the only call here. Example: title "My Song" and key "song" give startPos
     * 3 and length 4, which highlights characters 3 to 7. Any exception, such as a null key or a
     * span past the end of text, falls back to plain text.
     */
    private void hightlight(TextView textView, String text, String itemTitle, String keySearch) {
        try {
            //search keyword
            if(keySearch.equals("")){
                textView.setText(text);
                return;
            }
            if (itemTitle.toUpperCase().contains(keySearch.toUpperCase())) {
                // Only the first case-insensitive occurrence is highlighted.
                int startPos = itemTitle.toUpperCase().indexOf(keySearch.toUpperCase());
                int myLength = keySearch.length();

                Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(text);
                wordToSpan.setSpan(new BackgroundColorSpan(0xFF69F0AE), startPos, startPos + myLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(wordToSpan);
            } else {
                textView.setText(text);
            }
        } catch (Exception e) {
            textView.setText(text);
        }
    }

    /**
     * Does nothing when the HomeModel has no KaraokeModel, so a recycled row keeps the views and
     * listeners from its previous bind. search feeds the title highlight, and mModelArrayList is
     * passed unchanged to the sing action.
     */
    public void setRecordView(final Activity activity, final HomeModel mHomeModel,
                              final ArrayList<HomeModel> mModelArrayList, final String search){
        final KaraokeModel mKaraoke = mHomeModel.mKaraoke;
        if (mKaraoke != null) {

            // This is only a first setting; the upload block further down sets the final
            // visibility.
            if (mKaraoke.mID != null && !mKaraoke.mID.equals("")) {
                btnUpload.setVisibility(View.VISIBLE);
            } else {
                btnUpload.setVisibility(View.GONE);
            }
            //set text
            hightlight(tvGMTitle, mKaraoke.mTitle, mKaraoke.mTitle, search);
            tvPath.setText(mKaraoke.mTime);
            // Sets tvMine from the file path. The upload rule below reads this text, so this call
            // must run before it.
            ViewUtils.showTextFileTyle(tvMine, mKaraoke.mDir);
            //set up image
            try {
                // An .mp4 thumbnail is loaded from the video file itself; other items use mImage,
                // or the placeholder when it is null or empty.
                if (mKaraoke.mDir != null && mKaraoke.mDir.endsWith(".mp4")) {
                    ViewUtils.loadURL(GlobalUtils.optionSong, mKaraoke.mDir, imgThump);
                } else {
                    if (mKaraoke.mImage == null || mKaraoke.mImage.equals("")) {
                        imgThump.setImageResource(R.drawable.ic_load);
                    } else {
                        ViewUtils.loadURL(GlobalUtils.optionSong, mKaraoke.mImage, imgThump);
                    }
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }

            imgDelete.setOnClickListener(view -> {
                // Acts only when the file still exists. If deletePath reports failure, the path is
                // saved under the "DELETE_RECORD" array preference instead. In both cases the
                // event is sent with the position read at click time.
                if(mKaraoke.mDir!= null && new File(mKaraoke.mDir).exists()){
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.delete)+" "
                            + mKaraoke.mTitle, Toast.LENGTH_LONG ).show();
                    if(!DataTempUtils.deletePath(mKaraoke.mDir)) {
                        Utils.setArrayPref(view.getContext(), "DELETE_RECORD", mKaraoke.mDir);
                    }
                    InterfaceUtils.sendEvent("DELETE_RECORD", ""+getLayoutPosition());
                }
            });

            // Same behaviour as the imgDelete listener above.
            btnDelete.setOnClickListener(view -> {
                if(mKaraoke.mDir!= null && new File(mKaraoke.mDir).exists()){
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.delete)+" "
                            + mKaraoke.mTitle, Toast.LENGTH_LONG).show();
                    if(!DataTempUtils.deletePath(mKaraoke.mDir)) {
                        Utils.setArrayPref(view.getContext(), "DELETE_RECORD", mKaraoke.mDir);
                    }
                    InterfaceUtils.sendEvent("DELETE_RECORD", ""+getLayoutPosition());
                }
            });
            //play or edit
            if (mKaraoke.mIsFull && !mKaraoke.mIsEdited && !mKaraoke.mIsRaw) {
                btnEdit.setVisibility(View.GONE);
            } else {
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(view -> {
                    // With an ID, mDir in the shared model is replaced by the edit path before the
                    // editor opens, so later clicks on this row use the new path. Without an ID,
                    // the file plays directly, with its path also passed as the title.
                    if(mKaraoke.mID!=null){
                        //open edit
                        mKaraoke.mDir = DataTempUtils.getEditPath(mKaraoke.mDir);
                        ReplaceToUtils.EditKaraoke(mView.getContext(), mKaraoke);
                    }else{
                        //open video record, wav
                        ReplaceToUtils.playVideoPage(mActivity, mKaraoke.mDir, mKaraoke.mDir,"");
                    }
                });
            }

            //share music
            if (mKaraoke.mIsEdited || mKaraoke.mIsFull) {
                imgShare.setVisibility(View.VISIBLE);
            } else {
                imgShare.setVisibility(View.GONE);
            }
            imgShare.setOnClickListener(view ->
                    ViewDialog.showShareDialog(mActivity, mKaraoke, null));

            //upload
            if ((mKaraoke.mIsWav && !mKaraoke.mIsEdited)
                    || (mKaraoke.mIsFull && !mKaraoke.mIsEdited && !mKaraoke.mIsRaw)
                    || (tvMine.getText().equals("WAV") && !mKaraoke.mIsEdited)) {
                btnUpload.setVisibility(View.GONE);
            } else {
                btnUpload.setVisibility(View.VISIBLE);
                btnUpload.setOnClickListener(view -> {
                    if(mKaraoke.mID!=null){
                        //open upload
                        mKaraoke.mDir = DataTempUtils.getUploadPath(mKaraoke.mDir);
                        ViewDialog.showConfirmUploadDialog(mActivity, mKaraoke);
                    }else{
                        //open video record, wav
                        ReplaceToUtils.playVideoPage(mActivity, mKaraoke.mDir, mKaraoke.mDir,"");
                    }
                });
            }

            TouchEffectUtils.attach(tvSing);
            // Passes the whole list and the position read at click time.
            tvSing.setOnClickListener(v -> ReplaceToUtils.singWithYoutube(activity, mModelArrayList,
                    getLayoutPosition(), mKaraoke.mTitle, mKaraoke.mID, mKaraoke.mImage));

            // Each badge follows one flag on its own, so several badges can show together.
            if (mKaraoke.mIsRaw) {
                tvRaw.setVisibility(View.VISIBLE);
            } else {
                tvRaw.setVisibility(View.GONE);
            }

            if (mKaraoke.mIsEdited) {
                tvEdited.setVisibility(View.VISIBLE);
            } else {
                tvEdited.setVisibility(View.GONE);
            }

            if (mKaraoke.mIsFull) {
                tvFull.setVisibility(View.VISIBLE);
            } else {
                tvFull.setVisibility(View.GONE);
            }

            if (mKaraoke.mIsWav) {
                tvWav.setVisibility(View.VISIBLE);
            } else {
                tvWav.setVisibility(View.GONE);
            }
            // For type 13, all action controls end up hidden; imgShare is set visible and then
            // gone, so it finishes gone.
            if (mHomeModel.mType==13) {
                imgShare.setVisibility(View.VISIBLE);
                btnUpload.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                imgShare.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind, so they capture the current model rather than
            // one from a recycled bind.
            mView.setOnClickListener(v -> clickPlay(mKaraoke));
            mView.setOnLongClickListener(v -> {
                showListDialog(mKaraoke);
                return true;
            });
        }
    }

    /**
     * Plays, edits or opens the given recording depending on its state
     */
    private void clickPlay(KaraokeModel mKaraoke) {
        // Nothing happens when the path is null or the file is missing. The edit path is only
        // computed here, and mDir is left unchanged, unlike the edit and upload buttons.
        if(mKaraoke.mDir!= null && new File(mKaraoke.mDir).exists()){
            if(mKaraoke.mID != null){
                String dir = DataTempUtils.getEditPath(mKaraoke.mDir);
                // A merged result opens as a full video. An unedited, non-full raw take opens the
                // editor, and anything else is handed to the list owner as an OPEN_LOCAL_FILE
                // event.
                if (dir.contains("mergeee")) {
                    //open full video
                    ReplaceToUtils.playVideoPage(mActivity, dir, mKaraoke.mTitle, mKaraoke.mImage);
                } else {
                    if(mKaraoke.mIsRaw && !mKaraoke.mIsEdited && !mKaraoke.mIsFull){
                        //open edit
                        ReplaceToUtils.EditKaraoke(mView.getContext(), mKaraoke);
                    }else{
                        //open play list
                        InterfaceUtils.sendEvent("OPEN_LOCAL_FILE",  mKaraoke.mID,  mKaraoke.mDir,
                                mKaraoke.mTitle,  mKaraoke.mImage,
                                ""+ getLayoutPosition());
                    }
                }
            }else {
                //open video record, wav
                ReplaceToUtils.playVideoPage(mActivity, mKaraoke.mDir, mKaraoke.mDir, mKaraoke.mImage);
            }
        }
    }

    /**
     * Collapses the row to zero height while it stays in the adapter. Any existing layout params
     * are replaced by full-width RelativeLayout params.
     */
    public void hideItem(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, 0);
        itemView.setLayoutParams(params);
    }
    /**
     * Restores full width with wrap-content height, undoing hideItem.
     */
    public void showItem(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
    }

    /**
     * Opens a full-width, untitled options dialog for the recording. It shows an ad banner unless
     * ads are removed, and offers two playback choices; the OK control is hidden.
     */
    private void showListDialog(final KaraokeModel mKaraoke) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_list_dialog);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // Attributes are copied, but only the width and height are applied through setLayout.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(lp.width, lp.height);
            }
        }
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCMCDCancel);
        RelativeLayout rlOk = dialog.findViewById(R.id.rlOk);
        ListView lvContent = dialog.findViewById(R.id.lvCMCDContent);
        FrameLayout frAds =  dialog.findViewById(R.id.fmAds);

        // When ads are removed, the frame is hidden so it takes no space.
        if(!GlobalUtils.isRemoveAd(mActivity.getApplicationContext())) {
            FanNativeBannerAds.getView(frAds);
        }else{
            frAds.setVisibility(View.GONE);
        }

        TextView tvTitle = dialog.findViewById(R.id.tvCMCDTitle);
        tvTitle.setText(mKaraoke.mTitle);

        TouchEffectUtils.attach(rlCancel);

        TextAdapter adapter = new TextAdapter(mActivity,
                Arrays.asList(mActivity.getString(R.string.play_voice_with_youtube_sound),
                        mActivity.getString(R.string.play_sound_only)), "NONE");
        lvContent.setAdapter(adapter);
        // Choice 0 takes the same route as a row tap, and choice 1 plays the file directly with
        // its image. The dialog closes in every case, even when the file is missing.
        lvContent.setOnItemClickListener((adapterView, v, position, l) -> {
            if(mKaraoke.mDir!= null && new File(mKaraoke.mDir).exists()){
                if(position == 0){ //play voice with youtube
                    clickPlay(mKaraoke);
                }else if(position == 1){
                    ReplaceToUtils.playVideoPage(mActivity, mKaraoke.mDir, mKaraoke.mDir, mKaraoke.mImage);
                }
            }
            dialog.dismiss();
        });
        rlCancel.setOnClickListener(v -> dialog.dismiss());
        rlOk.setVisibility(View.GONE);
        // show throws BadTokenException when the activity's window is no longer valid; a toast is
        // shown instead of crashing.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Toast.makeText(mActivity.getApplicationContext(), "BadTokenException", Toast.LENGTH_LONG).show();
        }
    }
}
