package mellalia.maalgaadidriverapp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import mellalia.maalgaadidriverapp.R;

/**
 * A message with an OK button. Answers of requests call it, so a screen that is gone by then gets
 * no alert.
 */
public class AlertUtils {

    public void showAlert(String title, String message, Activity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
