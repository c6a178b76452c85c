/*
 * Lets a fragment obtain a photo from the user. showSelectPhotoDialog offers the camera or a
 * picture chooser and starts it from the fragment. The fragment forwards its onActivityResult
 * here, and the picked content or the camera bitmap is copied into a new file in the app's files
 * directory. That file's Uri then goes to the handler. Cancelling the dialog tracks a metric. The
 * fragment must still be attached when a result arrives, because the copy takes its context from
 * getActivity().
 */
package me.welretor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import me.welretor.R;
import me.welretor.analytics.Metric;

/**
 * Lets the user take or choose a photo for a fragment, copies it to a file of the app and hands
 * back that file's Uri (null when the image could not be read).
 */
public class PhotoPicker {

    private static final String TAG = LogUtils.getTag(PhotoPicker.class);
    /**
     * Request codes handed to startActivityForResult; the fragment has to pass them on unchanged
     * to handleOnActivityResult.
     */
    private static final int TAKE_PHOTO = 9991;
    private static final int CHOOSE_PHOTO = 9992;
    private static final int SHARED_PHOTO = 9994;

    private final Fragment mFragment;
    private final CroppedPhotoHandler mHandler;

    public PhotoPicker(Fragment fragment, CroppedPhotoHandler handler) {
        mFragment = fragment;
        mHandler = handler;
    }

    /**
     * Results of the camera (9991), the picture chooser (9992) and a picture shared from another
     * app (9994, the EXTRA_STREAM of the sharing intent).
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one with no result intent, is dropped without calling the handler.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Request codes other than 9994 take the source from getData, where the chooser puts the
        // picked item; a camera result may carry none.
        Uri source = requestCode == SHARED_PHOTO ? (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM) : data.getData();
        // The "data" bitmap is read for every result but is used only when there is no source Uri.
        mHandler.handleCroppedPhoto(copyToAppFile(source, (Bitmap) data.getParcelableExtra("data")));
    }

    /** The camera without a Uri gives its picture as the "data" bitmap. */
    private Uri copyToAppFile(Uri source, Bitmap thumbnail) {
        Context context = mFragment.getActivity().getApplicationContext();
        // The name includes the current time in milliseconds (photo_<millis>.jpg), so each copy
        // gets a new file and earlier photos are kept.
        File file = new File(context.getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the output stream on every path, including the null return
        // below; the file may then be left empty on disk.
        try (OutputStream out = new FileOutputStream(file)) {
            if (source != null) {
                try (InputStream in = context.getContentResolver().openInputStream(source)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks and stops when read returns no more bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } else if (thumbnail == null || !thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            // Any failure opening the source or writing the file is logged, and the handler
            // receives null.
            DDLog.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public void showSelectPhotoDialog(final String cancelIdentifier, final Metric.Builder metricBuilder) {
        String[] choices = {mFragment.getString(R.string.take_picture), mFragment.getString(R.string.choose_picture)};
        new AlertDialog.Builder(mFragment.getActivity())
                .setTitle(R.string.add_photo)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the take-picture entry, matching the order of the choices
                        // above.
                        if (which == 0) {
                            // No output Uri is passed to the camera, so its result carries only
                            // the small "data" bitmap that copyToAppFile compresses.
                            mFragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                        } else {
                            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                            // The chooser lets the user pick which app supplies the image each
                            // time.
                            mFragment.startActivityForResult(Intent.createChooser(pick, mFragment.getString(R.string.choose_picture)), CHOOSE_PHOTO);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only cancelling the dialog (back or a tap outside) tracks the metric;
                        // choosing an item does not.
                        metricBuilder.setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier(cancelIdentifier).track();
                    }
                })
                .show();
    }

    public interface CroppedPhotoHandler {
        void handleCroppedPhoto(Uri imageUri);
    }
}
