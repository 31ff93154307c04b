/*
 * Keeps one row's name, size and date labels and its icon, option and check images.
 */
package com.pelvevex.view;

import android.widget.ImageView;
import android.widget.TextView;

public class VideoManagerHolder {

    public TextView tvName;
    public ImageView imgIcon,imgOption;
    public TextView tvSize;
    public TextView tvDate;
    public ImageView imgCheck;
}
