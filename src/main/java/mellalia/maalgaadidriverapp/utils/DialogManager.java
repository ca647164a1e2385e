/*
 * Builds and shows the app's modal dialogs: a custom-layout info popup, a booking-details popup
 * with accept and decline actions, and several AlertDialogs, some of which clean up booking state
 * and restart at the home or login screen. The static methods are independent of each other, and
 * many of their buttons also stop the audio started elsewhere through UtilityMethods. The instance
 * methods share the mProgressHUD field, so stopProcessDialog only closes a progress HUD opened by
 * showProcessDialog on the same DialogManager object.
 */
package mellalia.maalgaadidriverapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.LoginActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.EditBookingResponseModel;
import mellalia.maalgaadidriverapp.network.APIRequests;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogManager {

    /**
     * Set by showProcessDialog and read by stopProcessDialog; null until the first successful
     * show.
     */
    ProgressHUD mProgressHUD;
    boolean status;

    /**
     * Reuses the popup_mobile_number layout as a one-button notice: the "yes" control is hidden
     * and the "no" control is relabelled OK.
     */
    public static void dialogWithOK(Context context, String title, String textContent) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_mobile_number);
        TextView titleTV = (TextView) dialog.findViewById(R.id.title_popup);
        ImageView cancelIV = (ImageView) dialog.findViewById(R.id.cancel_popup);
        TextView messageTV = (TextView) dialog.findViewById(R.id.message_popup);
        TextView yes = (TextView) dialog.findViewById(R.id.yes_popup);
        TextView no = (TextView) dialog.findViewById(R.id.no_popup);
        titleTV.setText(title);
        // textContent is parsed as HTML, so tags such as <b> are rendered rather than shown
        // literally.
        messageTV.setText(Html.fromHtml(textContent));
        no.setText("OK");
        yes.setVisibility(View.GONE);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button stops the audio; closing through the cancel icon leaves it
                // playing.
                dialog.dismiss();
                UtilityMethods.stopAudio();
            }
        });

        cancelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // With cancel disabled, the back key and outside touches do nothing, so the OK button and
        // the cancel icon are the only ways out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * jsonResponse must be a JSON array of objects with "label" and "value" keys, each shown as
     * one row of the list. For example, [{"label":"Drop","value":"Main St"}] gives a single row.
     */
    public static void dialogEditBooking(final Context context, String pickUpLocation, String jsonResponse) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_message_detail);
        TextView titleTV = (TextView) dialog.findViewById(R.id.title_popup);
        ImageView cancelIV = (ImageView) dialog.findViewById(R.id.cancel_popup);

        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<EditBookingResponseModel> data = new ArrayList<EditBookingResponseModel>();

        JSONArray json;
        try {
            // If the text is not a valid JSON array, the exception is only printed, and the dialog
            // still opens with an empty list.
            json = new JSONArray(jsonResponse);
            for (int i = 0; i < json.length(); i++) {
                EditBookingResponseModel dataObjectModel = new EditBookingResponseModel();
                JSONObject json_data = json.optJSONObject(i);
                // optString yields an empty string for a missing key, so a row with no "value"
                // still appears, with blank text.
                String lableObg = json_data.optString("label");
                String valueObg = json_data.optString("value");
                dataObjectModel.setLable(lableObg);
                dataObjectModel.setValue(valueObg);
                data.add(dataObjectModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EditbookingDialogAdapter mAdapter = new EditbookingDialogAdapter(context, data);
        mRecyclerView.setAdapter(mAdapter);

        TextView messageTV = (TextView) dialog.findViewById(R.id.message_popup);
        TextView yes = (TextView) dialog.findViewById(R.id.yes_popup);
        TextView no = (TextView) dialog.findViewById(R.id.no_popup);
        // The pickup location is used as the popup title, in upper case.
        titleTV.setText(pickUpLocation.toUpperCase());
        no.setText(context.getString(R.string.decline));
        yes.setText(context.getString(R.string.accept));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityMethods.stopAudio();
                final String bookingID = AppPreference.getBookingID(context);
                // The dialog is not dismissed here; it is handed to APIRequests.cancelBooking
                // together with the booking ID saved in AppPreference.
                APIRequests.cancelBooking(context, dialog, bookingID, false);

            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UtilityMethods.stopAudio();

            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * truncateStatus chooses between two outcomes. When it is false, the booking is optionally
     * cleaned up at once and OK restarts at HomeActivity. When it is true, cleanup is skipped and
     * OK opens LoginActivity with the "Exit me" extra.
     */
    public static void cancelBookingDialog(final Activity context, boolean shouldCleanup, String bookingID, String message, final boolean truncateStatus) {
        try {
            if (!truncateStatus) {
                // Cleanup runs when the dialog is built, not when OK is pressed, so the booking is
                // already cleared while the message is still on screen.
                if (shouldCleanup)
                    UtilityMethods.cleanupOnCancellation(context, bookingID);
            }
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
            builderSingle.setTitle(context.getResources().getString(R.string.Maalgaadi_alert));
            builderSingle.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            UtilityMethods.stopAudio();
                            if (!truncateStatus) {
                                Intent intent = new Intent(context, HomeActivity.class);
                                // CLEAR_TASK together with NEW_TASK discards the current task's
                                // back stack, so Back from home cannot return to the cancelled
                                // booking.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                UtilityMethods.closeActivity();
                                dialog.dismiss();
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("Exit me", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                                UtilityMethods.closeActivity();
                                dialog.dismiss();
                            }

                        }
                    });

            AlertDialog alert = builderSingle.create();
            alert.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Consume every key event so the dialog can't be dismissed with a key
                    return true;
                }
            });
            alert.setCancelable(false);
            alert.show();
        } catch (Exception e) {
            Log.e("CancelBookingDialog", e.toString());
            UtilityMethods.stopAudio();
            Crashlytics.logException(e);
        }
    }

    public static void showDialogWithOk(final Context context, String title, String message) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builderSingle.create();
        alert.setCancelable(false);
        alert.show();

    }

    /**
     * On OK, the booking is removed from the local database, the cancellation cleanup runs and the
     * cancelled flag is stored. All of this happens before the home screen is started.
     */
    public static void showDialogNavigateToHome(final Context context, final String bookingID, String title, String message) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        DataBaseHelper db = new DataBaseHelper(context);
                        db.deleteBookingDetailsByID(bookingID);
                        CleanupUtils.cleanupOnBookingCancel(context);
                        AppPreference.setIsBookingCancelled(context, true);
                        Intent intent = new Intent(context, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The current activity is closed before HomeActivity starts. The new task
                        // flags still make home the only screen in its task.
                        UtilityMethods.closeActivity();
                        context.startActivity(intent);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builderSingle.create();
        alert.setCancelable(false);
        alert.show();

    }

    /**
     * Stores the returned HUD in mProgressHUD so stopProcessDialog can close it. Calling this
     * again replaces the reference, so only the most recent HUD can be stopped later.
     */
    public void showProcessDialog(Context context, String reason) {
        try {
            mProgressHUD = ProgressHUD.show(context, reason, true, true,  new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    mProgressHUD.dismiss();
                }
            });
        } catch (Exception e) {
        }

    }


    public void stopProcessDialog() {
        try {
            // The null check allows this to be called before any HUD was shown; isShowing avoids
            // dismissing one that was already cancelled.
            if (mProgressHUD != null && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
        } catch (Exception e) {

        }
    }


}
