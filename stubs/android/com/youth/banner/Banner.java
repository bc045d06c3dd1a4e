/*
 * Stand-in for the Banner library (com.youth.banner 1.4.x), which no registry serves.
 * Written for this project on the Android SDK, with only the members the app calls.
 */
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

/**
 * Shows the first of its images, filling the view, through the ImageLoader. It does not cycle
 * (the app gives it a single image). A tap on the image calls OnBannerClick(0).
 */
public class Banner extends FrameLayout {

    private ImageLoader mImageLoader;
    private List<?> mImages;
    private OnBannerListener mListener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Builds the image view for the first image and loads it.
     */
    public Banner start() {
        removeAllViews();
        if (mImageLoader == null || mImages == null || mImages.isEmpty()) {
            return this;
        }
        ImageView imageView = mImageLoader.createImageView(getContext());
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageLoader.displayImage(getContext(), mImages.get(0), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnBannerClick(0);
                }
            }
        });
        return this;
    }
}
