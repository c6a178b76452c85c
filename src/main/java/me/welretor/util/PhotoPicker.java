package me.welretor.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import me.welretor.analytics.Metric;

/**
 * Lets the user take or choose a photo for a fragment, crops it and hands back its Uri.
 */
public class PhotoPicker {

    public PhotoPicker(Fragment fragment, CroppedPhotoHandler handler) {
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showSelectPhotoDialog(String cancelIdentifier, Metric.Builder metricBuilder) {
    }

    public interface CroppedPhotoHandler {
        void handleCroppedPhoto(Uri imageUri);
    }
}
