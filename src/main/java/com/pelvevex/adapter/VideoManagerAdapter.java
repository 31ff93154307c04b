/*
 * Lists media entries (files of type 0 or 2 and folders of type 1) for a manager screen. It uses
 * one of two row layouts, picked from a saved list-style preference. `getDetail` builds or reuses
 * the row, fills name, size and subtitle, and wires the option button and long press to the shared
 * option dialog. `setIcon` draws the thumbnail and check mark and sets the row click. That click
 * toggles selection in select mode, returns a path in pick mode, or otherwise sends a play, folder
 * or playlist message through `GlobalUtils.sVD` together with `mPage`. `mPage` and `mIsSelect` are
 * shared by all rows and change how each row behaves.
 */
package com.pelvevex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.MainModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.view.VideoManagerHolder;

import java.io.File;
import java.util.ArrayList;

public class VideoManagerAdapter extends BaseAdapter {
    /**
     * Select mode flag; while true, row taps toggle `mIsCheck` instead of opening items.
     */
    boolean mIsSelect;
    private ArrayList<MainModel> mData;
    private Activity mContext;
    /**
     * `mPage` is forwarded in every message and dialog call; values 100 and 4 also change row
     * behaviour. `mStyleList` is 0 for the detail layout and anything else for the list layout.
     */
    private int mPage, mStyleList;

    /**
     * Re-reads the list style before swapping data, so rows inflated after this use the current
     * preference.
     */
    void swap(ArrayList<MainModel> data) {
        mStyleList = Utils.getIntPreferences(mContext.getApplicationContext(), KeyUtils.SAVE_LIST);
        this.mData = data;
        this.notifyDataSetChanged();
    }

    public VideoManagerAdapter(Activity ctx, ArrayList<MainModel> list, int page) {
        this.mContext = ctx;
        mStyleList = Utils.getIntPreferences(mContext.getApplicationContext(), KeyUtils.SAVE_LIST);
        mPage = page;
        mIsSelect = false;
        mData = list;

        // A null list closes the hosting activity; `getCount` also returns 0 for null so the list
        // stays empty meanwhile.
        if (mData == null) {
            ctx.finish();
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public MainModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDetail(convertView, getItem(position), position);
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    private View getDetail(View v, MainModel item, int pos) {
        VideoManagerHolder holder;

        // The layout is chosen only at inflation time, so a reused view keeps the layout it was
        // built with.
        if (v == null) {
            holder = new VideoManagerHolder();
            if (mStyleList == 0) {
                v = LayoutInflater.from(mContext).inflate(R.layout.group_video_manager_detail, null);
            } else {
                v = LayoutInflater.from(mContext).inflate(R.layout.group_video_manager_list, null);
            }
            holder.tvName = v.findViewById(R.id.tvName);
            holder.tvSize = v.findViewById(R.id.tvSize);
            holder.tvDate = v.findViewById(R.id.tvDate);
            holder.imgOption = v.findViewById(R.id.imgOption);
            holder.imgIcon = v.findViewById(R.id.imgIcon);
            holder.imgCheck = v.findViewById(R.id.imgCheck);
            v.setTag(holder);
        } else {
            holder = (VideoManagerHolder) v.getTag();
        }

        if (item != null) {
            // VISIBLE TIME (hidden for folders)
            if (item.mMusicType == 1) {
                holder.tvSize.setVisibility(View.GONE);
            } else {
                if (mStyleList == 0) {
                    holder.tvSize.setVisibility(View.VISIBLE);
                }
            }

            // Page 100 rows have no option button.
            if (mPage == 100) {
                holder.imgOption.setVisibility(View.GONE);
            } else {
                holder.imgOption.setVisibility(View.VISIBLE);
            }
            setIcon(holder, item, v, pos);

            holder.tvName.setText(item.mDisplayName);
            if (item.mMusicType != 1) {
                holder.tvSize.setText(item.mTime);
                // For an existing file the subtitle is artist plus its parent folder name. For
                // example, a `mDir` of "/sdcard/Music/a.mp4" by "Artist" shows "Artist (Music) ".
                if (item.mDir != null && new File(item.mDir).exists()) {
                    holder.tvDate.setText(item.mArtist + " (" + new File(new File(item.mDir).getParent()).getName() + ") ");
                } else if (item.mMusicType == 2) {
                    holder.tvDate.setText(item.mArtist);
                } else {
                    holder.tvDate.setText("...");
                }
            } else {
                // Folder rows show `mSize` in the subtitle line instead of a time.
                holder.tvDate.setText(item.mSize);
            }
        }

        TouchEffectUtils.attach(holder.imgOption);
        // Tapping the option icon and long-pressing the row open the same dialog with this item,
        // position and page.
        holder.imgOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // SHOW DIALOG OTHER
                GlobalUtils.sVD.showOptionDialog(mContext, item, pos, mPage);
            }

        });
        v.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // SHOW DIALOG OTHER
                GlobalUtils.sVD.showOptionDialog(mContext, item, pos, mPage);
                // Returning true consumes the long press so the row's click handler does not also
                // fire.
                return true;
            }

        });

        return v;
    }

    /**
     * Type 0 items load a thumbnail from the file path with Glide, except on page 4 when the
     * `HIDE` preference is false, which shows a generic file icon. Other types use their
     * `mImageId` resource. Any exception, for example `new File(null)` throwing on a missing path,
     * falls back to the file icon.
     */
    private void setIcon(VideoManagerHolder holder, MainModel item, View v, int pos) {
        try {
            if (item.mMusicType == 0) {
                if (mPage == 4 && !Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.HIDE)) {
                    if (!Utils.getBooleanPreferences(mContext.getApplicationContext(), KeyUtils.HIDE)) {
                        holder.imgIcon.setImageResource(R.drawable.ic_file);
                        holder.imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                } else {
                    Glide.with(mContext.getApplicationContext())
                            .load(new File(item.mDir))
                            .into(holder.imgIcon);
                    holder.imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } else {
                holder.imgIcon.setImageResource(item.mImageId);
                holder.imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        } catch (Exception e) {
            holder.imgIcon.setImageResource(R.drawable.ic_file);
            holder.imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // The check mark reflects the item's stored `mIsCheck`, so the state stays correct after
        // recycling.
        if (mIsSelect) {
            holder.imgCheck.setVisibility(View.VISIBLE);
            if (item.mIsCheck) {
                holder.imgCheck.setImageResource(R.drawable.ic_check);
            } else {
                holder.imgCheck.setImageResource(R.drawable.ic_un_check);
            }
        } else {
            holder.imgCheck.setVisibility(View.GONE);
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsSelect) {
                    holder.imgCheck.setVisibility(View.VISIBLE);
                    if (item.mIsCheck) {
                        holder.imgCheck.setImageResource(R.drawable.ic_un_check);
                        item.mIsCheck = false;
                    } else {
                        holder.imgCheck.setImageResource(R.drawable.ic_check);
                        item.mIsCheck = true;
                    }
                    // Writes the toggled item back at its position in `mData`.
                    mData.set(pos, item);

                } else {
                    // `sIsPickup` set means another activity asked for a file, so the tap returns
                    // this item's path instead of opening it.
                    if (!GlobalUtils.sIsPickup) {
                        if (mPage == 100) {
                            // On page 100 the last row gets a fixed display name before sending;
                            // other rows dismiss `ViewDialog.mDialog`. Either way the `PLAYLISTS2`
                            // message carries the resulting name.
                            if (pos == mData.size() - 1) {
                                item.mDisplayName = "Addddddddddd";
                            } else {
                                ViewDialog.mDialog.dismiss();
                            }
                            GlobalUtils.sVD.sendData(new String[]{KeyUtils.PLAYLISTS2, item.mDisplayName, mPage + ""});
                        } else {
                            if (item.mMusicType == 0 || item.mMusicType == 2) {
                                // The whole list becomes the current song queue before `PLAY_SONG`
                                // is sent with this row's position as the start.
                                GlobalUtils.getInstance().setCurSongs(mData);
                                GlobalUtils.sVD.sendData(new String[]{KeyUtils.PLAY_SONG, pos + "", mPage + ""});
                            } else if (item.mMusicType == 1) {
                                GlobalUtils.sVD.sendData(new String[]{KeyUtils.FOLDER, pos + "", mPage + ""});
                            }
                        }

                    } else {
                        // The flag is cleared before returning data. The path goes back through
                        // `IntentUtils.backData`, then the task is finished with `finishAffinity`
                        // on API 16 and above, or the process exits on older versions.
                        GlobalUtils.sIsPickup = false;
                        IntentUtils.backData(GlobalUtils.getInstance().sPickActivity, item.mDir);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mContext.finishAffinity();
                        } else {
                            System.exit(0);
                        }
                        GlobalUtils.getInstance().sPickActivity = null;
                    }
                }
            }

        });
    }
}
