package com.garvevex.lib.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.garvevex.lib.R;

/**
 * Plain message and confirm dialogs. Nothing is shown over a finishing activity.
 */
public class DialogBuilder {

    /**
     * The message with an OK button.
     */
    public static void show(Activity activity, String msg) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks to confirm a submit; OK calls confirm with the OK button, cancel just closes.
     */
    public static void show(Activity activity, final View.OnClickListener confirm) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("请确认填写的信息无误，确定提交吗？")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirm.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }
}
