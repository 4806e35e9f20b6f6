package com.lanvitor.android.sdk.wallet.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads icons from the server into image views.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    public static void load(ImageView imageView, String url) {
        load(imageView, url, 0);
    }

    /**
     * @param placeholderId shown while loading, on failure and when there is no URL (0: none)
     */
    public static void load(ImageView imageView, String url, int placeholderId) {
        if (TextUtils.isEmpty(url)) {
            // With placeholder 0 this clears the view, so a reused view does not keep its previous
            // image.
            imageView.setImageResource(placeholderId);
            return;
        }
        // The application context ties the request to the app, so it is not cancelled when the
        // screen stops.
        Glide.with(imageView.getContext().getApplicationContext()).load(url)
                .placeholder(placeholderId).error(placeholderId).into(imageView);
    }
}
