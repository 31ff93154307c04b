/*
 * Holds the views of one comment row, each looked up once when the row is created so callers can
 * fill them without repeated findViewById calls. An id missing from the row's layout leaves its
 * field null.
 */
package com.pelvevex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevex.karaokefull.R;

public class CommentView {
    public ImageView imgUser, btnLike, btnDislike;
    public TextView tvUserName, tvContent, tvTime, tvPos, tvCounLike, tvCounDislike, tvEdit, tvDelete, tvRepply;

    public CommentView(View view) {
        imgUser = view.findViewById(R.id.imgUser);
        btnLike = view.findViewById(R.id.btnLike);
        btnDislike = view.findViewById(R.id.btnDislike);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvContent = view.findViewById(R.id.tvContent);
        tvTime = view.findViewById(R.id.tvTime);
        tvPos = view.findViewById(R.id.tvPos);
        tvCounLike = view.findViewById(R.id.tvCounLike);
        tvCounDislike = view.findViewById(R.id.tvCounDislike);
        tvEdit = view.findViewById(R.id.tvEdit);
        tvDelete = view.findViewById(R.id.tvDelete);
        tvRepply = view.findViewById(R.id.tvRepply);
    }
}
