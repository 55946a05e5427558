package com.google.android.gms.a;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cast SDK's media metadata, which no registry serves under this name. It keeps
 * the values and images it is given, by key.
 */
public final class b {
    private final int mediaType;
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final List<WebImage> images = new ArrayList<WebImage>();

    public b(int mediaType) {
        this.mediaType = mediaType;
    }

    public void a(String key, String value) {
        values.put(key, value);
    }

    public void a(String key, long value) {
        values.put(key, value);
    }

    public void a(WebImage image) {
        images.add(image);
    }
}
