package mellalia.maalgaadidriverapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The app's hash for the SMS Retriever: an OTP SMS that ends with it is handed to this app. It is
 * worked out from the package name and the signing certificate: SHA-256 of
 * "packageName signatureChars", its first 9 bytes in Base64 without padding, cut to 11
 * characters.
 */
public class AppSignatureHelper {

    private static final String TAG = AppSignatureHelper.class.getSimpleName();
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    private final Context context;

    public AppSignatureHelper(Context context) {
        this.context = context;
    }

    /**
     * The hash of the first signature the app is signed with, or "" when the package manager gives
     * none.
     */
    @SuppressWarnings("deprecation")
    public String getAppSignature() {
        String packageName = context.getPackageName();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        return hash;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
        }
        return "";
    }

    private static String hash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] digest = messageDigest.digest(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashed = Arrays.copyOfRange(digest, 0, NUM_HASHED_BYTES);
            String base64 = Base64.encodeToString(hashed, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64.substring(0, NUM_BASE64_CHAR);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "SHA-256 not available", e);
            return null;
        }
    }
}
