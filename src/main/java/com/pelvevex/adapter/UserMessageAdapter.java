/*
 * Lists user conversation rows in a RecyclerView, each inflated from group_user_message and bound
 * through GroupUserMessageView. getItemViewType returns 0 for every position. deletePos removes
 * the row from TABLE_USER_MESSAGE by its id before dropping it from the list. swapData replaces
 * the list wholesale.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.data.DeleteData;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.UserMessageModel;
import com.pelvevex.view.GroupNativeView;
import com.pelvevex.view.GroupUserMessageView;

import java.util.ArrayList;

public class UserMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private ArrayList<UserMessageModel> mData;

    public UserMessageAdapter(Activity context, ArrayList<UserMessageModel> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void deletePos(int pos) {
        // Only the upper bound is checked. The database delete runs first, while the model at pos
        // is still in the list.
        if (pos < mData.size()) {
            DeleteData.deleleID("TABLE_USER_MESSAGE", mData.get(pos).id);
            mData.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public int getIndex(ArrayList<UserMessageModel> data) {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 200) {
            ((GroupNativeView) viewHolder).setItem();
        } else {
            UserMessageModel userMessageModel = mData.get(position);
            ((GroupUserMessageView) viewHolder).setItem(userMessageModel);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = getRowView(parent);
        return new GroupUserMessageView(view);
    }

    private View getRowView(ViewGroup parent) {
        return mInflater.inflate(R.layout.group_user_message, parent, false);
    }

    /**
     * The list passed in is kept by reference and every row is rebound, since no per-item changes
     * are worked out.
     */
    public void swapData(ArrayList<UserMessageModel> listUser) {
        this.mData = listUser;
        notifyDataSetChanged();
    }
}
