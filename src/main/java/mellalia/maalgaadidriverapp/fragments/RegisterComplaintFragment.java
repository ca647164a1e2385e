/*
 * Lets a driver file a complaint against a booking, either for a top-level complaint or for a
 * sub-complaint, with an optional or mandatory photo. One of the two factories stores the
 * complaint in the arguments, and onCreate reads it back along with whether a photo is needed.
 * Tapping the image opens a chooser that offers gallery apps and camera apps; the camera writes to
 * outputFileUri. onActivityResult works out which source answered and sets isImageAvailable, then
 * previewMedia decodes, scales and rotates the picture into imageButton. On submit, getBase64
 * reads the bitmap back out of that ImageView and posts it with the form fields, and a success
 * reply pops the named complaint screens off the back stack.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AccountSummaryActivity;
import mellalia.maalgaadidriverapp.model.DriverComplaint;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RegisterComplaintFragment extends Fragment {
    private TextView textViewDescription;
    private EditText editTextReason;
    private Button buttonRegister;
    private ImageView imageButton, imageButtonClear;
    private DriverComplaint complaint;
    private String bookingId = "";
    /**
     * Set only when the sub-complaint factory was used; whether it is null picks the sub-complaint
     * or top-level branch in onCreateView and in the register handler.
     */
    DriverComplaint.SubComplaint subComplaint;
    private boolean isImageRequired;
    /**
     * True once a picked or captured image URI is obtained; the clear button and a failed preview
     * reset it. The submit rules read this flag, not the ImageView, to decide whether a photo
     * exists.
     */
    private boolean isImageAvailable = false;
    Uri selectedImageUri = null;
    /**
     * Assigned in openImageIntent before the chooser starts; camera apps write into it, and
     * onActivityResult reads it back for camera results.
     */
    private Uri outputFileUri;

    /**
     * The caller's isImageRequired flag is stored apart from the sub-complaint, and at submit
     * either one being true demands a photo.
     */
    public static RegisterComplaintFragment newInstance(DriverComplaint.SubComplaint subComplaint, String bookingId, boolean isImageRequired) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("sub_complaint", subComplaint);
        bundle.putString("booking_id", bookingId);
        bundle.putBoolean("is_image_required", isImageRequired);
        RegisterComplaintFragment fragment = new RegisterComplaintFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No image flag is stored here; onCreate takes the requirement from the complaint itself.
     */
    public static RegisterComplaintFragment newInstance(DriverComplaint complaint, String bookingId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("complaint", complaint);
        bundle.putString("booking_id", bookingId);
        RegisterComplaintFragment fragment = new RegisterComplaintFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments from one of the factories; each factory writes only one of the two
        // complaint keys, so only one branch below runs.
        Bundle bundle = getArguments();
        bookingId = bundle.getString("booking_id");

        if (bundle.containsKey("sub_complaint")) {
            subComplaint = (DriverComplaint.SubComplaint) bundle.getSerializable("sub_complaint");
            isImageRequired = bundle.getBoolean("is_image_required");
        }
        if (bundle.containsKey("complaint")) {
            complaint = (DriverComplaint) bundle.getSerializable("complaint");
            isImageRequired = complaint.isImageRequired();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_complaint_reason, container, false);
        initializeUI(rootView);
        // Without a sub-complaint (top-level factory) fixed placeholder texts are shown instead of
        // server-provided ones.
        if (subComplaint != null) {
            textViewDescription.setText(subComplaint.getDescription());
            editTextReason.setHint(subComplaint.getHelpText());
        } else {
            textViewDescription.setText("Text Description");
            editTextReason.setHint("Help Text");
        }

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            //add Driver complaints
            @Override
            public void onClick(View view) {
                // Built fresh on every tap, so it always reflects the current reason text and
                // image.
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", AppPreference.getDriverID(getActivity()) + "");
                params.put("booking_id", bookingId);
                params.put("reason", editTextReason.getText().toString() + "");

                if (subComplaint != null) {
                    params.put("complaint_type_id", subComplaint.getComplaintId() + "");
                    params.put("sub_complaint_type_id", subComplaint.getSubComplaintId() + "");

                    Log.e("check", isImageRequired + " : " + subComplaint.isImageRequired());
                    // Either flag makes the photo mandatory; with none chosen the toast shows and
                    // the return skips the request entirely.
                    if (isImageRequired || subComplaint.isImageRequired()) {
                        if (isImageAvailable) {
                            // getBase64 can return null, in which case the "image" key is left out
                            // and the complaint is still sent.
                            String encodeImage = getBase64();
                            if (encodeImage != null)
                                params.put("image", encodeImage);
                        } else {
                            Toast.makeText(getActivity(), "Image is required", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        if (isImageAvailable) {
                            String encodeImage = getBase64();
                            if (encodeImage != null)
                                params.put("image", encodeImage);
                        }
                    }
                } else {
                    params.put("complaint_type_id", complaint.getComplaintId() + "");
                    // Top-level complaints send an empty sub-type id rather than omitting the key.
                    params.put("sub_complaint_type_id", "");

                    if (isImageRequired) {
                        if (isImageAvailable) {
                            String encodeImage = getBase64();
                            if (encodeImage != null)
                                params.put("image", encodeImage);
                        } else {
                            Toast.makeText(getActivity(), "Image is required", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (isImageAvailable) {
                        String encodeImage = getBase64();
                        if (encodeImage != null)
                            params.put("image", encodeImage);
                    }
                }
                // Reached only after the image rules above have passed.
                addDriverComplaints(params);
            }
        });
        imageButton.setOnClickListener(imageButtonListener);
        imageButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restoring the camera icon and clearing the flag means the next submit sends no
                // image.
                imageButton.setImageDrawable(null);
                imageButton.setImageResource(android.R.drawable.ic_menu_camera);
                isImageAvailable = false;
                imageButtonClear.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    /**
     * Re-encodes whatever bitmap the ImageView currently holds, already scaled and rotated by
     * previewMedia, as PNG and then Base64 with line breaks (DEFAULT). PNG is lossless, so the
     * quality value 50 does not shrink it. Any failure, such as a drawable that is not a
     * BitmapDrawable, yields null.
     */
    private String getBase64() {
        String base64 = null;
        try {
            Bitmap bitmap = ((BitmapDrawable) imageButton.getDrawable()).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
            byte[] b = baos.toByteArray();
            base64 = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return base64;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast is inside try so that, when hosted by another activity type, the title is left
        // unchanged instead of crashing.
        try {
            ((AccountSummaryActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_complaint_fragment);
        } catch (Exception e) {
        }
    }

    private void initializeUI(View rootView) {
        textViewDescription = (TextView) rootView.findViewById(R.id.text_description);
        editTextReason = (EditText) rootView.findViewById(R.id.editText_complaint_reason);
        imageButton = (ImageView) rootView.findViewById(R.id.image);
        imageButtonClear = (ImageView) rootView.findViewById(R.id.imageView_clear);
        buttonRegister = (Button) rootView.findViewById(R.id.button_complaint_reason);
        // Hidden until an image has been chosen; onActivityResult shows it.
        imageButtonClear.setVisibility(View.GONE);
    }

    private void addDriverComplaints(final Map<String, String> params) {
        final DialogManager dialogManager = new DialogManager();
        // Shown before queueing; both the success and error listeners stop it.
        dialogManager.showProcessDialog(getActivity(), "Processing...");
        StringRequest addDriverComplaints = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/addDriverComplaint",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Volley", "addDriverComplaint Response : " + response);
                        try {
                            dialogManager.stopProcessDialog();
                            //response success
                            JSONObject jsonObject = new JSONObject(response);
                            // Three outcomes: a "success" key shows the confirmation, an "error"
                            // key shows the server message, and anything else shows nothing after
                            // the progress dialog closes.
                            if (jsonObject.has("success")) {
                                //show alert
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("MaalGaadi Alert");
                                builder.setMessage(R.string.complaint_confirmation_message)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Each pop is inclusive, removing the named entry
                                                // and everything above it, so the driver returns
                                                // past all complaint and invoice screens; errors
                                                // such as a detached fragment are swallowed.
                                                try {
                                                    //pop the complaint pages from the back stack
                                                    getActivity().getSupportFragmentManager().popBackStackImmediate("complaint", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    getActivity().getSupportFragmentManager().popBackStackImmediate("sub_complaint", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    getActivity().getSupportFragmentManager().popBackStackImmediate("register", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    getActivity().getSupportFragmentManager().popBackStackImmediate("booking_invoice", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                final AlertDialog alert = builder.create();
                                alert.setCancelable(false);
                                alert.show();
                            } else if (jsonObject.has("error")) {
                                //show error
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("MaalGaadi Alert");
                                // If "error" is not an object, optJSONObject gives null, and the
                                // resulting exception lands in the catch below as "Internal
                                // Error".
                                builder.setMessage(jsonObject.optJSONObject("error").optString("message"))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                final AlertDialog alert = builder.create();
                                alert.setCancelable(false);
                                alert.show();
                            }
                        } catch (Exception e) {
                            // Covers unparseable responses and any failure while building the
                            // dialogs.
                            Toast.makeText(getActivity(), "Internal Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "addDriverComplaint Error " + error.toString());
                dialogManager.stopProcessDialog();
                Toast.makeText(getActivity(), "Internal Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map captured at click time; Volley form-encodes it as the POST body.
                Log.e("Volley", "addDriverComplaint param -> " + params.toString());
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };
        // 3000 ms initial timeout, up to 3 retries, each timeout grown by the backoff multiplier
        // of 2.
        addDriverComplaints.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2f));
        MaalGaadi.getInstance().addToRequestQueue(addDriverComplaints);
    }

    /**
     * A field initializer runs at construction, so the listener exists before onCreateView
     * attaches it.
     */
    View.OnClickListener imageButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            openImageIntent();
        }
    };

    private int PICK_IMAGE_REQUEST = 74;

    private void openImageIntent() {

// Determine Uri of camera image to  save.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
        // Only builds a path; the camera app creates the file when it saves.
        final File imageFile = getOutputMediaFile();

        // API 23 and up gets a content URI through the app's FileProvider authority, and older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= 23) {
            outputFileUri = FileProvider.getUriForFile(getActivity(), "mellalia.maalgaadidriverapp.provider", imageFile);
        } else {
            outputFileUri = Uri.fromFile(imageFile);
        }

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        // Each activity that handles image capture gets an explicit copy of the intent with
        // EXTRA_OUTPUT, so it saves the photo to outputFileUri.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Gallery pick through ACTION_GET_CONTENT for any image type; the extra crop-style values
        // are simply passed along to the picker.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.putExtra("scale", true);
        galleryIntent.putExtra("outputX", 256);
        galleryIntent.putExtra("outputY", 256);
        galleryIntent.putExtra("aspectX", 1);
        galleryIntent.putExtra("aspectY", 1);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // The chooser lists gallery handlers, and the camera intents are added as extra initial
        // entries beside them.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // Request code 28 must match the check in onActivityResult or the result is ignored.
        startActivityForResult(chooserIntent, 28);
    }

    /**
     * Returns a not-yet-created file path in the public Pictures folder under
     * "MaalGaadiPODImages", or null when the folder cannot be made.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MaalGaadiPODImages");
        Log.e("PODActivity", mediaStorageDir + "");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs is tried first, then mkdir; each failure is logged to Crashlytics, and null
            // is returned only if both fail.
            if (!mediaStorageDir.mkdirs()) {
                Crashlytics.log("Oops! Failed create MaalGaadiPODImages directory");
                Crashlytics.logException(new Throwable("Oops! Failed create " + mediaStorageDir + " directory"));
                if (!mediaStorageDir.mkdir()) {
                    Crashlytics.log("Oops! Failed create MaalGaadiPODImages directory");
                    Crashlytics.logException(new Throwable("Oops! Failed create " + mediaStorageDir + " directory"));
                    return null;
                }
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        // The timestamp has one-second resolution, so two captures in the same second get the same
        // name.
        String mImageName = "IMG_" + timeStamp + ".jpg";

        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);

        Log.e("PODActivity", mediaFile + "   full");
        return mediaFile;
    }

    private void previewMedia(Uri imageUri, boolean isCamera) {
        imageButton.setVisibility(View.VISIBLE);

        // inSampleSize 2 halves each dimension; for example, a 4000x3000 image decodes as
        // 2000x1500. Only the gallery branch uses it, and camera photos are decoded at full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // down sizing image
        options.inSampleSize = 2;
        Bitmap mImageBitmap = null;
        try {
            InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
            if (isCamera) {
                mImageBitmap = BitmapFactory.decodeStream(imageStream);
            } else {
                mImageBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            }
            imageStream.close();
            // Scales to fit a 640x480 box before orientation is fixed, so a rotated result may be
            // 480 wide.
            mImageBitmap = resize(mImageBitmap, 640, 480);

            // A second stream is needed because decoding consumed the first, and the EXIF reader
            // must start at the beginning of the file.
            InputStream inputStream = getActivity().getContentResolver().openInputStream(imageUri);
            mImageBitmap = fixOrientation(mImageBitmap, inputStream, imageUri);
            inputStream.close();

            imageButton.setImageBitmap(mImageBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            imageButton.setImageResource(android.R.drawable.ic_menu_camera);
            isImageAvailable = false;
            imageButtonClear.setVisibility(View.GONE);
        }
    }

    /**
     * Scales to the largest size that fits the box while keeping the aspect ratio; smaller images
     * are enlarged too. For 1280x720 the ratio 1.78 exceeds 640/480 = 1.33, so the result is
     * 640x360. For 720x1280 the ratio 0.56 is below 1.33, so the result is 270x480. A non-positive
     * bound returns the image untouched.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A taller-than-box image is limited by height; otherwise width is the limit.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    /**
     * Rotates the bitmap according to the EXIF orientation tag read from the image; if EXIF cannot
     * be read, the bitmap comes back unchanged.
     */
    public Bitmap fixOrientation(Bitmap bitmap, InputStream inputStream, Uri fullUri) {
        ExifInterface ei = null;
        // only for >= Android NOUGAT
        try {
            // Android N and up read EXIF from the open stream; older versions read it from the
            // URI's path. An IOException leaves ei null and skips rotation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ei = new ExifInterface(inputStream);
            else
                ei = new ExifInterface(fullUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ei != null) {
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            // Mirrored and undefined orientations fall through to default and are not corrected.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(bitmap, 90);

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(bitmap, 180);

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(bitmap, 270);

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Rotates around the origin with filtering; for 90 or 270 degrees width and height swap, so
     * 640x360 becomes 360x640.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving any current image in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 28) {
                final int location;
                final boolean isCamera;
                // A missing result intent, or one with neither action nor data, is treated as a
                // camera capture that wrote to outputFileUri.
                if (data == null || (data.getAction() == null && data.getData() == null)) {
                    // its a camera
                    isCamera = true;
                    location = 11;
                } else {
                    String setAction = data.getAction();
                    if (setAction == null) {
                        isCamera = false;
                        location = 22;
                    } else {
                        // With an action present, only "inline-data" counts as camera; any other
                        // action takes the gallery path.
                        isCamera = setAction.equalsIgnoreCase("inline-data");
                        location = 33;
                    }
                }
                // location only feeds this log line.
                Log.d("imageess", isCamera + " ::: " + (data == null ? null : data.getAction()) + " :: " + location);

                if (isCamera) {
                    selectedImageUri = outputFileUri;
                } else {
                    // Gallery URIs are resolved to a file and re-wrapped; if that yields null,
                    // nothing below runs and the current image stays.
                    selectedImageUri = data == null ? null : getRealPathFromUri(getActivity(), data.getData());
                }
                if (selectedImageUri != null) {
                    // The flag is set before the preview; previewMedia clears it again if decoding
                    // throws.
                    isImageAvailable = true;
                    imageButtonClear.setVisibility(View.VISIBLE);
                    previewMedia(selectedImageUri, isCamera);
                    Log.e("Image URI", selectedImageUri.toString());
                }


            }

        }
    }

    /**
     * Looks up the DATA column for the picked content URI to get a file path, then wraps that file
     * the same way openImageIntent does (FileProvider on 23 and up, file URI below). Returns null
     * when the path cannot be read.
     */
    public Uri getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            try {
                // A missing row or a null path throws here and falls through to the null return.
                File file = new File(cursor.getString(column_index));
                if (Build.VERSION.SDK_INT >= 23) {
                    return FileProvider.getUriForFile(getActivity(), "mellalia.maalgaadidriverapp.provider", file);
                } else {
                    return Uri.fromFile(file);
                }
            } catch (Exception e) {
            }
        } finally {
            // The cursor is closed on every path, including when the inner catch swallows an
            // error.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
