/*
 * Holds references to one recording row's widgets: labels for ownership and format states, title
 * and path texts, delete and thumbnail images, a sing label, edit, upload and delete buttons, and
 * a share button.
 */
package com.pelvevex.view;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RecordHolder {
    public TextView tvMine;
    public TextView tvEdited;
    public TextView tvRaw;
    public TextView tvFull;
    public TextView tvWav;
    public TextView tvGMTitle;
    public TextView tvPath;
    public ImageView imgDelete,imgThump;
    public TextView tvSing;
    public Button btnEdit,btnUpload,btnDelete;
    public FloatingActionButton imgShare;
}
