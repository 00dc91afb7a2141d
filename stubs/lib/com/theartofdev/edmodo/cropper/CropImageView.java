// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper, not served
// here): only its ScaleType enum is used, as an option of the crop activity.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum ScaleType {
        FIT_CENTER,
        CENTER,
        CENTER_CROP,
        CENTER_INSIDE
    }
}
