/*
 * Stand-in for the Banner library (com.youth.banner 1.4.x), which no registry serves.
 * Written for this project.
 */
package com.youth.banner.listener;

/**
 * Hears a tap on the banner's image; position is the image's index in the list (0-based).
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
