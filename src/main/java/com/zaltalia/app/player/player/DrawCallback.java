/*
 * Paints over the video surface after the surface draws its children.
 */
package com.zaltalia.app.player.player;

import android.graphics.Canvas;

public interface DrawCallback {
    void draw(Canvas canvas);
}
