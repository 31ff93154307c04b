/*
 * Shows a numbered list of strings, each rendered through DataTempUtils.getDisplay, and changes
 * row behaviour by the type given to the constructor. With type "favourite" each entry is a file
 * name, and tapping it restores favourite flags from that file into the database. With
 * "REMOVE_ADS" the row shows an ads icon. swapData replaces the list.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevex.data.AddData;
import com.pelvevex.data.CheckData;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.util.DataTempUtils;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends BaseAdapter {

    private List<String> mData;
    private Activity mContext;
    private String mType;

    public TextAdapter(Activity ctx, List<String> data, String type) {
        mData = data;
        mContext = ctx;
        mType = type;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final String currentListData = getItem(pos);
        // The row is inflated without a parent and without reusing convertView, so each call
        // builds a new view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.group_text, null);
        TextView tvName = view.findViewById(R.id.tvTitle);
        // The prefix is 1-based, so position 0 reads "1. " followed by the display text.
        tvName.setText((pos + 1) + ". " + DataTempUtils.getDisplay(mContext.getApplicationContext(), currentListData));
        if (mType.equals("favourite")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordFav(currentListData);
                }
            });
        } else if (mType.equals("REMOVE_ADS")) {
            ImageView imgShare = view.findViewById(R.id.imgShare);
            imgShare.setVisibility(View.VISIBLE);
            imgShare.setImageResource(R.drawable.ic_ads);
        }
        return view;
    }

    /**
     * Records in the file are separated by "@@@" and fields by "_!_" in the order id, title,
     * image, view count, favourite. For example, "a1_!_Song_!_img_!_10_!_1" gives id a1, title
     * Song and favourite 1. Only items that CheckData.isItemExist reports for that title and id
     * are updated; all others are skipped.
     */
    private void recordFav(String fileName) {
        String data = FileUtils.readText(fileName);
        // Newlines are removed before splitting, so a record may run across several lines of the
        // file.
        data = data.replace("\n", "").trim();

        try {
            String[] dataRecord = data.split("@@@");
            for (String url : dataRecord) {
                if (!url.equals("")) {
                    KaraokeModel item = new KaraokeModel();
                    item.mID = url.split("_!_")[0];
                    item.mTitle = url.split("_!_")[1];
                    item.mImage = url.split("_!_")[2];
                    item.mViewCount = url.split("_!_")[3];
                    item.mFav = Integer.parseInt(url.split("_!_")[4]);

                    if (CheckData.isItemExist(item.mTitle, item.mID)) {
                        AddData.updateFav(item.mID, item.mTitle, item.mFav);
                    }
                }
            }

            Toast.makeText(mContext, mContext.getApplicationContext().getString(R.string.recovered) + fileName, Toast.LENGTH_LONG)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getApplicationContext().getString(R.string.cannot_recover), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void swapData(ArrayList<String> listFavourite) {
        this.mData = listFavourite;
        notifyDataSetChanged();
    }
}
