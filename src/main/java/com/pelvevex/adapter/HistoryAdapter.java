/*
 * Shows stored history entries in a RecyclerView, with one group_history row per entry bound by
 * HistoryView. deletePos removes an entry from the database, keyed by its url, and from the
 * in-memory list. swap replaces the whole list.
 */
package com.pelvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HistoryModel;
import com.pelvevex.util.GlobalUtils;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private ArrayList<HistoryModel> mData;

    public HistoryAdapter(Context context, ArrayList<HistoryModel> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * Only the upper bound is checked. The database row is deleted before the list entry so that
     * its url can still be read.
     */
    public void deletePos(int pos) {
        if (pos < mData.size()) {
            GlobalUtils.getInstance().mDatabase.deleteHistory(mData.get(pos).url);
            mData.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so onCreateViewHolder builds a holder per position
        // and a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((HistoryView) viewHolder).setItem(mData.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = getListView(parent);
        return new HistoryView(view);
    }

    private View getListView(ViewGroup parent) {
        return mInflater.inflate(R.layout.group_history, parent, false);
    }

    public void swap(ArrayList<HistoryModel> datas) {
        this.mData = datas;
        notifyDataSetChanged();
    }
}
