/*
 * Holder for one list item's views, including text, image and floating action button references,
 * with no behaviour of its own.
 */
package com.pelvevex.holder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemHolder {

	public TextView imgOnline;
	public TextView imgOffline;
	public ImageView imgThump;
	public TextView tvGMTitle;
	public TextView tvPath;
	public FloatingActionButton imgGMFav;
	public ImageView imgDelete;
	public TextView imgPlayRecord;
    
}
