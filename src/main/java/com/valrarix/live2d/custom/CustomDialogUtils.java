/*
 * Builds the app's plain dialogs and toasts. Every dialog comes from createDialog, which inflates
 * a layout, writes msg into its message TextView and sets whether back and an outside touch cancel
 * it. The public builders then wire their buttons and show the dialog before returning it, so the
 * caller holds a showing dialog to close later with closeDialog.
 */
package com.valrarix.live2d.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrarix.live.launcher.R;

/**
 * 对话框与提示
 */
public class CustomDialogUtils {

    /**
     * 加载框
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        // An outside touch never cancels the loading dialog; cancelable decides only the back key.
        Dialog dialog = createDialog(context, R.layout.custom_loading_dialog, R.id.dialog_loading_msg, msg, cancelable, false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // Accepts null or an already dismissed dialog, so callers can close without checking.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void createToastShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void createToastTitleShow(Context context, String title, String msg) {
        Toast.makeText(context, title + "\n" + msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 警告框: its OK button calls listener
     */
    public static Dialog createWarnDialog(Context context, String msg, boolean cancelable, boolean cancelOnTouchOutside, View.OnClickListener listener) {
        Dialog dialog = createDialog(context, R.layout.custom_warn_dialog, R.id.dialog_warn_msg, msg, cancelable, cancelOnTouchOutside);
        dialog.findViewById(R.id.dialog_warn_ok).setOnClickListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * 兑换框: ib_dialog_buy_ok and ib_dialog_buy_cancel call listener
     */
    public static Dialog createBuyDialog(Context context, String msg, boolean cancelable, boolean cancelOnTouchOutside, View.OnClickListener listener) {
        Dialog dialog = createDialog(context, R.layout.custom_buy_dialog, R.id.dialog_buy_msg, msg, cancelable, cancelOnTouchOutside);
        dialog.findViewById(R.id.ib_dialog_buy_ok).setOnClickListener(listener);
        // Both buttons share one listener, which must tell them apart by the clicked view's id;
        // nothing here dismisses the dialog, so the listener has to.
        dialog.findViewById(R.id.ib_dialog_buy_cancel).setOnClickListener(listener);
        dialog.show();
        return dialog;
    }

    private static Dialog createDialog(Context context, int layout, int msgId, String msg, boolean cancelable, boolean cancelOnTouchOutside) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(msgId)).setText(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }
}
