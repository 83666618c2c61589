/*
 * Reduces an ImageView scale type to two cases: FIT_INSIDE for the fit and center-inside types,
 * and CROP for CENTER, CENTER_CROP, MATRIX and anything else.
 */
package com.baidu.game.publish.base.imageloader;

import android.widget.ImageView;

public enum  ImageScaleType {

    FIT_INSIDE, CROP;

    public static ImageScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            case CENTER:
            case CENTER_CROP:
            case MATRIX:
            default:
                return CROP;
        }
    }

}
