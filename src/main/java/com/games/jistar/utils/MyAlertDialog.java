/*
 * Builds message dialogs through one private helper that makes a non-cancelable dialog with a
 * single OK button, so the user must press OK. The public methods choose fixed or given texts and
 * what runs after OK: nothing, finishing the calling screen, or starting a screen found by its
 * simple class name. The finishing variants cast the context to Activity, so they need an Activity
 * context.
 */
package com.games.jistar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.games.jistar.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MyAlertDialog {
    private static final String TAG = "MyAlertDialog";
    /**
     * showErrorDialogNavigate searches these packages in this order, and the first one holding a
     * class of the given simple name wins.
     */
    private static final String[] SCREEN_PACKAGES = {"com.games.jistar.", "com.games.jistar.myaccount.",
            "com.games.jistar.auth.", "com.games.jistar.transaction.", "com.games.jistar.pg."};

    public static void showErrorDialog(Context context, String title, String message) {
        show(context, title, message, null);
    }

    public static void showErrorDialogBack(final Context context, String title, String message) {
        show(context, title, message, new Runnable() {
            @Override
            public void run() {
                ((Activity) context).finish();
            }
        });
    }

    public static void showErrorDialogNavigate(final Context context, String title, String message, final String screen) {
        show(context, title, message, new Runnable() {
            @Override
            public void run() {
                // Example: for screen " Foo " the name is trimmed to Foo. If Foo exists only under
                // the transaction package, the first three lookups throw and are logged, and the
                // fourth starts it; if no package has it, OK just closes the dialog.
                for (String screenPackage : SCREEN_PACKAGES) {
                    try {
                        Class<?> screenClass = Class.forName(screenPackage + screen.trim());
                        context.startActivity(new Intent(context, screenClass));
                        return;
                    } catch (ClassNotFoundException e) {
                        Log.d(TAG, "not in " + screenPackage + ": " + screen);
                    }
                }
            }
        });
    }

    public static void showSuccessDialog(final Context context, String title, String message, final boolean isFinish) {
        // With isFinish false, OK only closes the dialog and the screen stays open.
        show(context, title, message, !isFinish ? null : new Runnable() {
            @Override
            public void run() {
                ((Activity) context).finish();
            }
        });
    }

    public static void noInternetDialog(Context context) {
        showErrorDialog(context, context.getString(R.string.no_internet), context.getString(R.string.no_internet_desc));
    }

    // one OK button; after OK closes the dialog, onOk (if any) runs
    private static void show(Context context, String title, String message, final Runnable onOk) {
        new MaterialAlertDialogBuilder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog is dismissed before onOk runs, so it is already closing when
                        // a finish or a new screen starts.
                        dialogInterface.dismiss();
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .show();
    }
}
