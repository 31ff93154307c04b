package com.pelvevex.holder;

import android.support.design.widget.FloatingActionButton;
import android.widget.ImageView;
import android.widget.TextView;

public class RecordHolder {

	public ImageView imgDelete;
	public ImageView imgThump;
	public TextView tvGMTitle;
	public TextView tvPath;
	public FloatingActionButton imgShare;
	public FloatingActionButton imgUpload;
    
}
