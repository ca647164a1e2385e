package mellalia.maalgaadionboarding.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import mellalia.maalgaadidriverapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * The forms' checks, the photos' reading and scaling, and the query pieces' encoding. A check that fails leaves its message in
 * errorMessage, which the caller shows on the field.
 */
public class Function {

    /** Message of the last failed check. */
    public static String errorMessage;

    /**
     * A mobile number: ten digits, the first 6 to 9. Surrounding spaces are ignored.
     */
    public static boolean isValidPhoneNumber(EditText editText) {
        String number = editText.getText().toString().trim();
        if (number.isEmpty()) {
            errorMessage = editText.getContext().getString(R.string.this_field_is_required);
            return false;
        }
        if (!number.matches("[6-9][0-9]{9}")) {
            errorMessage = editText.getContext().getString(R.string.onboard_invalid_mobile_number);
            return false;
        }
        return true;
    }

    /**
     * A vehicle registration number such as MP09AB1234: state code, district number, up to three
     * series letters and a four-digit number, written together, in either case.
     */
    public static boolean isValidRegistrationNumber(EditText editText) {
        String number = editText.getText().toString().trim().toUpperCase();
        if (number.isEmpty()) {
            errorMessage = editText.getContext().getString(R.string.this_field_is_required);
            return false;
        }
        if (!number.matches("[A-Z]{2}[0-9]{1,2}[A-Z]{0,3}[0-9]{4}")) {
            errorMessage = editText.getContext().getString(R.string.onboard_invalid_registration_number);
            return false;
        }
        return true;
    }

    public static boolean isEmailValid(EditText editText) {
        String email = editText.getText().toString().trim();
        if (email.isEmpty()) {
            errorMessage = editText.getContext().getString(R.string.this_field_is_required);
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorMessage = editText.getContext().getString(R.string.onboard_invalid_email);
            return false;
        }
        return true;
    }

    /**
     * Unlike the other checks, this one answers true when the code must be refused, as its
     * callers use it (they show errorMessage on true). The referral code is optional: an empty
     * field passes; otherwise it must be letters and digits only.
     */
    public static boolean isValidReferralCode(EditText editText) {
        String code = editText.getText().toString().trim();
        if (code.isEmpty() || code.matches("[A-Za-z0-9]+")) {
            return false;
        }
        errorMessage = editText.getContext().getString(R.string.onboard_invalid_referral_code);
        return true;
    }

    /**
     * The photo at uri, decoded; its stream is closed. Null when the file can't be read or decoded.
     */
    public static Bitmap decodeImage(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One "key=value" piece of a query with its value percent-encoded as UTF-8, spaces as %20.
     */
    public static String encodePiece(String piece) throws java.io.UnsupportedEncodingException {
        String p = String.valueOf(piece);
        int eq = p.indexOf('=');
        return p.substring(0, eq + 1) + URLEncoder.encode(p.substring(eq + 1), "UTF-8").replace("+", "%20");
    }

    /**
     * Scales the image to fit within maxWidth by maxHeight, keeping its proportions. The result is
     * a new bitmap unless the size is already right; a null image gives null.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (image == null || maxWidth <= 0 || maxHeight <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        if (newWidth == width && newHeight == height) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
    }

    /**
     * True only if permissionName is requested in this app's manifest; it says nothing about
     * whether the user granted it.
     */
    public static boolean hasPermissionInManifest(Context context, String permissionName) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("hasPermissionInManifest", e.toString());
        }
        return false;
    }
}
