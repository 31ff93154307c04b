/*
 * Feeds a RecyclerView with a list of HomeModel entries. Every row uses the same inflated layout
 * and is handed to NextSongHolder either as a user song or as a karaoke entry. getItemViewType
 * chooses the branch from the entry's mType through GlobalUtils.isSongType, and onBindViewHolder
 * repeats that check to pick setSong or setKaraoke. swapData replaces the whole list and redraws
 * every row.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HomeModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.view.NextSongHolder;

import java.util.ArrayList;

public class NextSongAdapter extends RecyclerView.Adapter<NextSongHolder> {

    private Activity mContext;
    private ArrayList<HomeModel> mData;

    public NextSongAdapter(Activity context, ArrayList<HomeModel> data) {
        this.mContext = context;
        this.mData = data;
    }

    private ArrayList<HomeModel> getData() {
        return mData;
    }

    @NonNull
    @Override
    public NextSongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getMainview(parent);
    }

    private NextSongHolder getMainview(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_next_song, parent, false);
        return new NextSongHolder(view);
    }

    public HomeModel getItem(int pos) {
        return getData().get(pos);
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 500 for song entries and 400 otherwise; onCreateViewHolder ignores the type, so
        // both kinds share one layout and only binding differs.
        if (GlobalUtils.isSongType(mData.get(position).mType)) {
            return 500;
        } else {
            return 400;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NextSongHolder holder, int position) {
        // The 500 here must match the value returned by getItemViewType; song rows also receive
        // the whole list and their position.
        if (getItemViewType(position) == 500) {
            holder.setSong(mContext, getItem(position).mUserSong, mData, position);
        } else {
            holder.setKaraoke(mContext, getItem(position).mKaraoke, position);
        }
    }

    public void swapData(ArrayList<HomeModel> data) {
        this.mData = data;
        // No per-item difference is computed, so every visible row is rebound after the swap.
        notifyDataSetChanged();
    }
}
