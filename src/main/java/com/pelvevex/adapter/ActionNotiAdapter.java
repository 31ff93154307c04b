/*
 * Feeds a RecyclerView with notification rows and puts ad placeholders, marked by post_title
 * "AD_ITEM", between them. addNativeAds rewrites the given list in place on construction and on
 * each swapData. getItemViewType maps placeholders to 200 and other rows to 500, and the create
 * and bind methods use that code to pick the matching holder. The signed-in user's numeric id,
 * read from a stored preference, is passed to every notification row.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.ActionNotiModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.Utils;
import com.pelvevex.view.GroupActionNotiView;
import com.pelvevex.view.GroupNativeView;

import java.util.ArrayList;

public class ActionNotiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater mInflater;
    private final Activity mActivity;
    private ArrayList<ActionNotiModel> mData;
    private int mOwnerId;

    public ActionNotiAdapter(Activity context, ArrayList<ActionNotiModel> data) {
        // mActivity must be set before addNativeAds, which reads the ad setting through it.
        // mOwnerId stays 0 when the stored user has no id.
        this.mActivity = context;
        this.mInflater = LayoutInflater.from(context);
        addNativeAds(data);
        this.mData = data;
        UserModel user = ParseJsonHttp.parseUser(Utils.getStringPref(context, "afggfhgfhtytrtrnh"));
        if (user.id != null)
            mOwnerId = Utils.getNum(user.id);
    }

    /**
     * Strips old placeholders, then inserts new ones at index 1 and at every index that is a
     * multiple of 11. Example: 25 real rows get ads at 1, then 11, then 22, giving 28 rows.
     * Nothing is inserted into an empty list or when ads are removed.
     */
    private void addNativeAds(ArrayList<ActionNotiModel> data) {
        for (int z = 0; z < data.size(); z++) {
            if ("AD_ITEM".equals(data.get(z).post_title)) {
                data.remove(z);
                // Steps back so the element shifted into index z is also checked.
                z--;
            }
        }

        if (data.size() > 0 && !GlobalUtils.isRemoveAd(mActivity.getApplicationContext())) {
            int z = 1;
            ActionNotiModel model = new ActionNotiModel();
            model.post_title = "AD_ITEM";
            data.add(z, model);
            int row = 2;

            // row always equals i, since both start at 2 and grow by 1. The bound re-reads
            // data.size(), so inserted ads extend the loop.
            for (int i = 2; i < data.size(); i++) {

                if (row % 11 == 0) {
                    ActionNotiModel model1 = new ActionNotiModel();
                    model1.post_title = "AD_ITEM";
                    data.add(i, model1);
                }
                row += z;
            }
        }
    }

    /**
     * A position at or past the end is ignored instead of throwing.
     */
    public void deletePos(int position) {
        if (position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Counts the non-ad rows in the given list. Example: 28 rows with 3 ads give 25.
     */
    public int getIndex(ArrayList<ActionNotiModel> data) {
        int total = data.size();
        for (ActionNotiModel d : data) {
            if ("AD_ITEM".equals(d.post_title)) {
                total -= 1;
            }
        }
        return total;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if ("AD_ITEM".equals(mData.get(position).post_title)) {
            return 200;
        }
        return 500;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderView, int position) {
        ActionNotiModel item = mData.get(position);
        if (getItemViewType(position) == 200) {
            ((GroupNativeView) holderView).setItem();
        } else {
            ((GroupActionNotiView) holderView).setItem(item, mOwnerId);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 200) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_native_noti, viewGroup, false);
            return new GroupNativeView(view, "ca-app-pub-0000000000000000/0000000000");
        } else {
            View itemView = mInflater.inflate(R.layout.group_action_noti, viewGroup, false);
            return new GroupActionNotiView(itemView);
        }
    }

    /**
     * Rebuilds the ad placeholders in the new list before showing it, then redraws everything.
     */
    public void swapData(ArrayList<ActionNotiModel> data) {
        addNativeAds(data);
        this.mData = data;
        notifyDataSetChanged();
    }
}
