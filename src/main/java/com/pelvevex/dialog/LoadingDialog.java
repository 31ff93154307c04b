/*
 * Shows one shared loading dialog kept in a static field, or sends string events asking another
 * component to show or hide loading. showDialog replaces any earlier dialog, and cancelDialog
 * dismisses the current one but keeps the reference.
 */
package com.pelvevex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;

public class LoadingDialog {
    /**
     * Only showDialog assigns this, and cancelDialog leaves it set after dismissing.
     */
    private static Dialog mDialog = null;

    public static void cancelDialog(){
        try {
            if (mDialog!=null){
                mDialog.dismiss();
            }
        }catch (IllegalArgumentException e){
            // Do Nothing
        }
    }

    public static void showLoading(){
        InterfaceUtils.sendEvent(new String[]{"SHOW_LOADDING"});
    }

    public static void cancelLoading(){
        InterfaceUtils.sendEvent(new String[]{"HIDE_LOADDING"});
    }

    public static void showDialog(Activity activity){
        try {
            if (mDialog==null){
                // Do Nothing
            } else {
                // Dismissing the old dialog first keeps it from staying on screen once its
                // reference is overwritten.
                mDialog.dismiss();
            }
        } catch (Exception e){
            // Do Nothing
        }
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.group_loading);
        // A touch outside can dismiss the dialog before cancelDialog runs.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }
}
