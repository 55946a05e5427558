package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for the cast SDK's image reference: the address of an image on the web.
 */
public final class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
