/*
 * Shows three kinds of small dialog: a warning with OK, a confirm with OK and Cancel, and a
 * confirm holding a text field. createDialog builds each one from a layout that must contain
 * tvTitle and tvMessage, plus btnOk, and btnCancel and etText where they are used. show swallows
 * the error raised when the activity's window is already gone. The confirm result goes to the
 * global listener in InterfaceUtils, while the text result goes to the listener set on this
 * instance.
 */
package com.pelvevex.libs.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;

public class CustomDialog {
    private InterfaceUtils.EventListener mListener;

    public void setListener(InterfaceUtils.EventListener listener) {
        mListener = listener;
    }

    private static Dialog createDialog(Activity activity, int layout, String title, String message) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Tapping outside closes the dialog without sending any event.
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(message);
        return dialog;
    }

    private static void show(Dialog dialog) {
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public static void showWarningDialog(Activity activity, String title, String message) {
        final Dialog dialog = createDialog(activity, R.layout.custom_dialog_warning, title, message);
        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> dialog.dismiss());
        show(dialog);
    }

    // OK sends [event, data, extra]
    public static void showConfirmDialog(Activity activity, final String event, final String data, String title,
                                         String message, final String extra) {
        final Dialog dialog = createDialog(activity, R.layout.custom_dialog_confirm, title, message);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> {
            dialog.dismiss();
            InterfaceUtils.sendEvent(event, data, extra);
        });
        show(dialog);
    }

    // OK sends [event, id, page, text] to the listener
    public void showEditTextDialog(Activity activity, final String event, String title, String hint, String text,
                                   final int id, final int page) {
        // Reuses the confirm layout, hiding the message row and showing the text field in its
        // place.
        final Dialog dialog = createDialog(activity, R.layout.custom_dialog_confirm, title, "");
        dialog.findViewById(R.id.tvMessage).setVisibility(View.GONE);
        final EditText etText = dialog.findViewById(R.id.etText);
        etText.setVisibility(View.VISIBLE);
        etText.setHint(hint);
        etText.setText(text);
        // Selects the preset text so that typing replaces it.
        etText.selectAll();
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> {
            dialog.dismiss();
            // setListener must have been called before OK is tapped; id and page arrive as
            // strings, so 7 comes through as "7".
            mListener.eventCompleted(new String[]{event, "" + id, "" + page, etText.getText().toString()});
        });
        show(dialog);
    }
}
