/*
 * Wraps a single loading dialog for an activity: showDialog creates it on first use and reuses it
 * afterwards. Both methods skip a destroyed activity, and showDialog also skips a finishing one.
 */
package app.meldazo.schoolapp.Connectivity;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import app.meldazo.schoolapp.R;

public class ViewDialog {

    Activity activity;
    Dialog dialog;

    public ViewDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back cannot dismiss it; only hideDialog closes it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_loading);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    //safe to call again when the dialog is already hidden
    public void hideDialog() {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
