/*
 * Lists a chat conversation, picking a left or right bubble layout for each message by whether the
 * current user sent it. Messages are appended with addItem, older pages are prepended with
 * swapData, or the whole list is replaced with refreshData. deletePos and updateItem write to
 * storage through DeleteData and AddData alongside the list. updateItem also passes a message to
 * RequestUser.insert_message once it is marked as sent.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.data.AddData;
import com.pelvevex.data.DeleteData;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.MessageModel;
import com.pelvevex.user.RequestUser;
import com.pelvevex.view.GroupMessageView;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<MessageModel> mData;
    private Activity mContext;

    public MessageAdapter(Activity context, ArrayList<MessageModel> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mContext = context;
    }

    public void addItem(MessageModel messageModel) {
        mData.add(messageModel);
        notifyItemInserted(mData.size() - 1);
    }

    public void deletePos(int pos) {
        if (pos < mData.size()) {
            MessageModel model = mData.get(pos);
            // The stored message is keyed by the other party's id together with its time:
            // to_user_id for an owned message, otherwise from_user_id.
            DeleteData.deleleMessage(model.isOwner ? model.to_user_id : model.from_user_id, model.time);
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
        // 1 marks a message sent by the owner and selects the right-hand layout in
        // onCreateViewHolder; 0 selects the left-hand one.
        return mData.get(position).isOwner ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MessageModel messageModel = mData.get(position);
        ((GroupMessageView) viewHolder).setItem(mContext, messageModel, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == 0 ? getLeftView(parent) : getRightView(parent);
        return new GroupMessageView(view);
    }

    private View getLeftView(ViewGroup parent) {
        return mInflater.inflate(R.layout.group_message_left, parent, false);
    }

    private View getRightView(ViewGroup parent) {
        return mInflater.inflate(R.layout.group_message_right, parent, false);
    }

    public void refreshData(ArrayList<MessageModel> datas) {
        mData = datas;
        notifyDataSetChanged();
    }

    public void swapData(ArrayList<MessageModel> swapArray) {
        if (swapArray.size() > 0) {
            // The batch goes in at index 0, so 20 older messages shift every existing row down by
            // 20 and are announced as one inserted range starting at 0.
            mData.addAll(0, swapArray);
            notifyItemRangeInserted(0, swapArray.size());
        }
    }

    /**
     * Messages are matched by time stamp alone and the first match wins; any non-zero isSend
     * counts as sent.
     */
    public void updateItem(long isSend, long timeStamp) {
        int pos = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).time == timeStamp) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            AddData.updateMessage(timeStamp, isSend);
            mData.get(pos).is_send = isSend != 0;
            notifyItemChanged(pos);

            // insert_message runs only when the new flag is true; a value of 0 just updates the
            // stored and shown state.
            if (mData.get(pos).is_send) {
                RequestUser.insert_message(mData.get(pos).from_user_id, mData.get(pos).to_user_id, mData.get(pos).message);
            }
        }
    }
}
