/*
 * Feeds a RecyclerView from a list of HomeModel rows, using each row's mType directly as its view
 * type. onCreateViewHolder maps those codes to holder classes, and onBindViewHolder picks the bind
 * call by the holder's class, handing several holders the activity, the full list and the current
 * filter. The ids from setUserId reach only comment rows. Edits go through the list held here,
 * which is the same list object the caller passed in.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HomeModel;
import com.pelvevex.view.GroupMainView;
import com.pelvevex.view.GroupNativeView;
import com.pelvevex.view.GroupRecordView;
import com.pelvevex.view.GroupSongView;
import com.pelvevex.view.GroupUserPostCommentView;
import com.pelvevex.view.GroupUserPostView;
import com.pelvevex.view.GroupUserSongMiniView;
import com.pelvevex.view.GroupUserSongView;
import com.pelvevex.view.HomeTitleView;

import java.util.ArrayList;

// one row view per HomeModel.mType
public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity mActivity;
    /**
     * The caller's list itself, not a copy: addItem and the delete methods change it in place.
     */
    private ArrayList<HomeModel> mData;
    private String mFilter;
    private int mMyUserId;
    private int mOwnerId;
    private int mAdminId;

    public MainAdapter(Activity activity, ArrayList<HomeModel> data, String filter, int mode) {
        mActivity = activity;
        mData = data;
        mFilter = filter;
    }

    public void swapData(ArrayList<HomeModel> data, String filter) {
        mData = data;
        mFilter = filter;
        notifyDataSetChanged();
    }

    public void setUserId(int myUserId, int ownerId, int adminId) {
        // There is no notify call here, so rows already bound keep the old ids until they are
        // bound again.
        mMyUserId = myUserId;
        mOwnerId = ownerId;
        mAdminId = adminId;
    }

    private int count(ArrayList<HomeModel> data, int type) {
        int total = 0;
        for (HomeModel item : data) {
            if (item.mType == type) {
                total++;
            }
        }
        return total;
    }

    // the rows the server sent, ads left out
    public int getIndex(ArrayList<HomeModel> data) {
        // Example: 25 rows with 3 of type 200 gives 22; with 4 rows of type 900, getSongIndex
        // gives 18 and getUserPostIndex gives 4. These count whatever list is passed, not mData.
        return data.size() - count(data, 200);
    }

    public int getSongIndex(ArrayList<HomeModel> data) {
        return getIndex(data) - getUserPostIndex(data);
    }

    public int getUserPostIndex(ArrayList<HomeModel> data) {
        return count(data, 900);
    }

    // a new item goes on top, where the newest are
    public void addItem(HomeModel item) {
        // Inserting at index 0 and calling notifyItemInserted(0) lets the list animate that one
        // row instead of rebinding every row.
        mData.add(0, item);
        notifyItemInserted(0);
    }

    public void deletePos(int pos) {
        // Out-of-range positions are ignored, including the -1 that findPost returns for an
        // unknown id, so deleteUserPost on a missing post does nothing.
        if (pos >= 0 && pos < mData.size()) {
            mData.remove(pos);
            notifyDataSetChanged();
        }
    }

    private int findPost(String idPost) {
        for (int i = 0; i < mData.size(); i++) {
            // Compares as text, so idPost must be the id's String.valueOf form, e.g. "42"; only
            // the first match is returned.
            if (mData.get(i).mPost != null && String.valueOf(mData.get(i).mPost.id).equals(idPost)) {
                return i;
            }
        }
        return -1;
    }

    public void changeUserPost(String idPost, String content) {
        int pos = findPost(idPost);
        if (pos >= 0) {
            mData.get(pos).mPost.content = content;
            notifyItemChanged(pos);
        }
    }

    public void deleteUserPost(String idPost) {
        deletePos(findPost(idPost));
    }

    public void changeUserPostComment(String idComment, String content) {
        // There is no break, so every row holding a comment with that id is updated and redrawn.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).mComment != null && String.valueOf(mData.get(i).mComment.id).equals(idComment)) {
                mData.get(i).mComment.content = content;
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).mType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Several codes share a holder (3, 8 and 9; 10 and 13; 6, 12 and 14), and any code not
        // listed falls to GroupSongView.
        switch (viewType) {
            case 100:
                return new HomeTitleView(inflater.inflate(R.layout.group_home_title, parent, false));
            case 3:
            case 8:
            case 9:
                return new GroupMainView(inflater.inflate(R.layout.group_main, parent, false));
            case 10:
            case 13:
                return new GroupRecordView(inflater.inflate(R.layout.group_record, parent, false), mActivity);
            case 6:
            case 12:
            case 14:
                return new GroupUserSongView(inflater.inflate(R.layout.group_user_song, parent, false));
            case 900:
                return new GroupUserPostView(inflater.inflate(R.layout.group_user_post, parent, false));
            case 1000:
                return new GroupUserPostCommentView(inflater.inflate(R.layout.group_user_post_comment, parent, false));
            case 1200:
                return new GroupUserSongMiniView(inflater.inflate(R.layout.group_user_song_mini, parent, false));
            case 200:
                return new GroupNativeView(inflater.inflate(R.layout.group_native, parent, false), "ca-app-pub-0000000000000000/0000000000");
            default:
                return new GroupSongView(inflater.inflate(R.layout.group_song, parent, false), mActivity);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeModel item = mData.get(position);
        // This instanceof chain has to stay in step with the switch above: the final else casts to
        // GroupSongView, which holds only because that is the default holder.
        if (holder instanceof HomeTitleView) {
            ((HomeTitleView) holder).setItem(item);
        } else if (holder instanceof GroupMainView) {
            ((GroupMainView) holder).setMainview(mActivity, item, mData, mFilter);
            // Holders are recycled, so each bind sets visibility both ways; calling only hideItem
            // would leave a reused holder hidden for a visible row.
            if (item.mIsHide) ((GroupMainView) holder).hideItem(); else ((GroupMainView) holder).showItem();
        } else if (holder instanceof GroupRecordView) {
            ((GroupRecordView) holder).setRecordView(mActivity, item, mData, mFilter);
            if (item.mIsHide) ((GroupRecordView) holder).hideItem(); else ((GroupRecordView) holder).showItem();
        } else if (holder instanceof GroupUserSongView) {
            // Types 6, 12 and 14 share this holder, and only type 14 binds through setItemFollow.
            if (item.mType == 14) ((GroupUserSongView) holder).setItemFollow(item, mFilter); else ((GroupUserSongView) holder).setItem(item, mFilter);
            if (item.mIsHide) ((GroupUserSongView) holder).hideItem(); else ((GroupUserSongView) holder).showItem();
        } else if (holder instanceof GroupUserPostView) {
            ((GroupUserPostView) holder).setItem(mActivity, item);
        } else if (holder instanceof GroupUserPostCommentView) {
            ((GroupUserPostCommentView) holder).showItem(mActivity, item.mComment, mMyUserId, mOwnerId, mAdminId, item.mPos);
        } else if (holder instanceof GroupUserSongMiniView) {
            ((GroupUserSongMiniView) holder).setItem(item);
        } else if (holder instanceof GroupNativeView) {
            ((GroupNativeView) holder).setItem();
        } else {
            ((GroupSongView) holder).setItem(mActivity, item, position, mData, mFilter);
            if (item.mIsHide) ((GroupSongView) holder).hideItem(); else ((GroupSongView) holder).showItem();
        }
    }
}
