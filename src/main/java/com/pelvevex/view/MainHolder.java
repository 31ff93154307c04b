/*
 * Groups the widgets of one main-list row so they are looked up once and reused; it holds only
 * public view fields and no logic.
 */
package com.pelvevex.view;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.widget.ImageView;
import android.widget.TextView;

public class MainHolder {
    public TextView tvPath;
    public ImageView imgDelete,imgThump;
    public FloatingActionButton imgGMFav;
    public TextView tvCountry;
    public TextView imgOnline;
    public TextView imgOffline;
    public TextView tvGMTitle;
}
