/*
 * Plain holder for one row's text and image view references; it has no behaviour.
 */
package com.pelvevex.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class GroupMainView {

    public TextView tvName;
    public TextView tvDate;
    public TextView tvSize;
    public ImageView imgIcon;
    public ImageView imgCheck;
    public ImageView imgOption;


}
