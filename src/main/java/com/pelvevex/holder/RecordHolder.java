/*
 * Holder for one recording row's views, with floating action buttons for share and upload and no
 * behaviour of its own.
 */
package com.pelvevex.holder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
