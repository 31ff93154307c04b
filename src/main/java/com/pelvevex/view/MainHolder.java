package com.pelvevex.view;

import android.support.design.widget.FloatingActionButton;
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
