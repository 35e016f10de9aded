/*
 * Wraps a Dialog whose only content is a spinning ProgressBar.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * Progress dialog shown while a request runs. hideDialog may be called more than once.
 */
public class ViewDialog {
    Dialog dialog;

    public ViewDialog(Activity activity) {
        dialog = new Dialog(activity);
        // Back presses and outside taps cannot close it, so only hideDialog does.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
    }

    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        dialog.dismiss();
    }
}
