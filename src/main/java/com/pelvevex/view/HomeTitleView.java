/*
 * Binds a home-list section header row: the upper-cased title, a "more" label and an arrow icon,
 * all driven by the model's mIsHide flag. Tapping the row flips that flag, saves it to preferences
 * and broadcasts an event so listeners can react.
 */
package com.pelvevex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.util.Utils;

public class HomeTitleView extends RecyclerView.ViewHolder {

    private TextView  tvTittle,tvMore;
    private ImageView imgMore;
    public View mView;
    public HomeTitleView(View itemView) {
        super(itemView);
        tvTittle = itemView.findViewById(R.id.tvTittle);
        tvMore = itemView.findViewById(R.id.tvMore);
        imgMore = itemView.findViewById(R.id.imgMore);
        mView = itemView;
    }
    /**
     * True shows tvMore with the up arrow; false sets it GONE, so it takes no space, and shows the
     * down arrow.
     */
    private void showMain(boolean isVisible){
        if(isVisible){
            tvMore.setVisibility(View.VISIBLE);
            imgMore.setImageResource(R.drawable.ic_up);
        }else {
            tvMore.setVisibility(View.GONE);
            imgMore.setImageResource(R.drawable.ic_down);
        }
    }

    public void setItem(HomeModel fItem) {
        // With title "hits", mSize 5 and mIsHide true, the title reads "HITS (5)".
        if(fItem.mIsHide){
            tvTittle.setText(fItem.mTitle.toUpperCase()+" ("+fItem.mSize+")");
        }else {
            tvTittle.setText(fItem.mTitle.toUpperCase());
        }
        showMain(fItem.mIsHide);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This changes the shared model object but does not redraw the row; the title and
                // arrow change only when setItem runs again.
                fItem.mIsHide = !fItem.mIsHide;

                // The key includes mChildType, so each section type keeps its own saved state.
                Utils.setBooleanPreferences(v.getContext(),"HIDE_MINE"+fItem.mChildType,fItem.mIsHide);

                // The event sends the child type and the new flag as strings.
                InterfaceUtils.sendEvent(new String[]{"PARENT_HOME_CLICK",""+fItem.mChildType,String.valueOf(fItem.mIsHide)});
            }
        });
    }
}
