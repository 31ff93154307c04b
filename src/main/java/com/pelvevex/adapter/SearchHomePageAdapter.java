/*
 * Shows a fixed set of search shortcuts taken from KeyUtils.search_list, one row per entry, each
 * entry being a string array. The holder paints the card background from the colour string at
 * index 3, shows the name at index 0 and loads the drawable resource id parsed from index 1 with
 * Glide. Tapping a row refreshes ViewDialog and sends a HOME_SEARCH event carrying the row's
 * layout position as text through InterfaceUtils.
 */
package com.pelvevex.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.KeyUtils;

public class SearchHomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
        // The row count follows the static array's length, so rows change only if that array is
        // replaced.
        return KeyUtils.search_list.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((SearchHomePage) viewHolder).setItem(KeyUtils.search_list[position]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_icon, parent, false);
        return new SearchHomePage(view);
    }

    public class SearchHomePage extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView imgIcon;
        private CardView cvMain;
        private View mView;

        SearchHomePage(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            imgIcon = v.findViewById(R.id.imgIcon);
            cvMain = v.findViewById(R.id.cvMain);
            mView = v;
        }

        /**
         * values needs at least four strings; index 3 must be a colour Color.parseColor accepts,
         * such as "#FF0000", or it throws IllegalArgumentException, and index 1 must be a decimal
         * integer or parseInt throws NumberFormatException. Index 2 is not read here.
         */
        public void setItem(String[] values) {
            cvMain.setCardBackgroundColor(Color.parseColor(values[3]));
            tvName.setText(values[0]);

            Glide.with(imgIcon.getContext())
                    .load(Integer.parseInt(values[1]))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).centerInside())
                    .into(imgIcon);

            // A new listener is set on each bind; getLayoutPosition is read at click time, so the
            // event reports the row's current position, for example "2" for the third row.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewDialog.refreshDialog();
                    InterfaceUtils.sendEvent(new String[]{"HOME_SEARCH", "" + getLayoutPosition()});
                }
            });

        }
    }
}
