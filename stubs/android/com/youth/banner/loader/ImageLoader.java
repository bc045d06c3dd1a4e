/*
 * Stand-in for the Banner library (com.youth.banner 1.4.x), which no registry serves.
 * Written for this project on the Android SDK.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes the banner's image view and loads one image (whatever object was given to setImages)
 * into it.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
