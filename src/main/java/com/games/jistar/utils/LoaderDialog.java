/*
 * Wraps a title-less, non-cancelable dialog that holds only a spinner. showDialog and hideDialog
 * check isShowing first, so repeated or unmatched calls do nothing. Since back cannot cancel the
 * dialog, only hideDialog closes it.
 */
package com.games.jistar.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class LoaderDialog {
    private final Dialog dialog;

    public LoaderDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
    }

    public void showDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
