/*
 * Hosts a native ad in a RecyclerView row. The constructor wraps the row's card in one NativeAds
 * of the given type, and each setItem bind asks it to refresh.
 */
package com.pelvevex.view;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.ads.NativeAds;
import com.pelvevex.karaokefull.R;

public class GroupNativeView extends RecyclerView.ViewHolder {
    private final NativeAds navMain;

    public GroupNativeView(View itemView, String type) {
        super(itemView);
        CardView cvMain = itemView.findViewById(R.id.cvMain);
        navMain = new NativeAds(cvMain, type);
    }

    public void setItem() {
        navMain.refreshAds();
    }
}
