/*
 * Turns server replies for post actions into toast messages, and opens a report-reason picker.
 * getPost checks the action string in data[0] against the tags RequestUser passes as the first
 * TaskHttp argument. createReportList hands localized reasons, with the post and user ids, to
 * ViewDialog.
 */
package com.pelvevex.user;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.karaokefull.R;

import java.util.ArrayList;

public class GetDataUser{
    /**
     * Returns true only after toasting data[1] for one of the seven listed actions. Any other
     * action returns false with no toast. A null data[0] throws, as a String switch dereferences
     * it.
     */
    public static boolean getPost(Context context, final String data[]) {
        switch (data[0]) {
            case "a_post.php?action=insert_user_post":
            case "a_post.php?action=like_item":
            case "a_post.php?action=delete_user_post_comment":
            case "a_post.php?action=edit_user_post":
            case "a_post.php?action=delete_user_post":
            case "a_post.php?action=delete_comment_by_user_post_id":
            case "a_post.php?action=edit_user_post_comment":
                // A reply of "0" is overwritten in the caller's array with the localized failure
                // text.
                if (data[1].equals("0")) data[1] = context.getString(R.string.fail);
                Toast.makeText(context, data[1], Toast.LENGTH_LONG).show();
                return true;
        }
        return false;
    }

    /**
     * The ten labels keep a fixed order, nudity first and other last, so a list position maps to
     * one reason.
     */
    public static void createReportList(Activity activity, String idPost, String idUser) {
        ArrayList<String> mReportList = new ArrayList<>();
        mReportList.add(activity.getString(R.string.nudity));
        mReportList.add(activity.getString(R.string.violence));
        mReportList.add(activity.getString(R.string.harassment));
        mReportList.add(activity.getString(R.string.suicide_of_self_injury));
        mReportList.add(activity.getString(R.string.spam));
        mReportList.add(activity.getString(R.string.unauthorized_sales));
        mReportList.add(activity.getString(R.string.hate_speech));
        mReportList.add(activity.getString(R.string.terrorism));
        mReportList.add(activity.getString(R.string.false_news));
        mReportList.add(activity.getString(R.string.other));
        ViewDialog.showListDialog(activity, "REPORT VIOLENCE", mReportList, idPost, idUser, "");
    }
}
