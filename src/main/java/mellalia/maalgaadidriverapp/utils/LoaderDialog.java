package mellalia.maalgaadidriverapp.utils;

import android.app.Activity;

/**
 * A loader over a screen while it waits for the payment gateway or the server. Each screen keeps
 * its own; dismissing is safe when nothing shows or the screen is gone.
 */
public class LoaderDialog {

    private ProgressHUD dialog;

    public void showDialog(Activity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissDialog(activity);
        dialog = ProgressHUD.show(activity, null, true, cancelable, null);
    }

    public void dismissDialog(Activity activity) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // the window is already gone with its activity
        }
        dialog = null;
    }
}
