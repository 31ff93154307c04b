/*
 * Lists KaraokeModel items with one row layout, binding each position's item into a
 * GroupMediaOfflineView. The list starts empty, so the count is 0 until swapData supplies one;
 * getItem and deletePos work on adapter positions of that same list.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.view.GroupMediaOfflineView;

import java.util.ArrayList;

public class MediaOfflineAdapter extends RecyclerView.Adapter<GroupMediaOfflineView> {

    private Activity mContext;
    private ArrayList<KaraokeModel> mData = new ArrayList<>();

    public MediaOfflineAdapter(Activity context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public GroupMediaOfflineView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.group_media_offline, parent, false);
        return new GroupMediaOfflineView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupMediaOfflineView holder, int position) {
        holder.setItem(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Keeps the caller's list rather than a copy and redraws every row.
     */
    public void swapData(ArrayList<KaraokeModel> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public KaraokeModel getItem(int pos) {
        return mData.get(pos);
    }

    public void deletePos(int pos) {
        // pos must be a valid index, or ArrayList.remove throws IndexOutOfBoundsException; after
        // swapData the removal also shows in the caller's list.
        mData.remove(pos);
        notifyDataSetChanged();
    }
}
