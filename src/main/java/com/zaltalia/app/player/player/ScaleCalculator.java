/*
 * Computes the display size for a video of size source inside a target area, using mode 0 fit, 1
 * fill, 2 stretch or 3 original size. The result is a new WithDisplaySize. Original size is
 * signalled by a width and height of -1 with ALT_MODE, which the video surface's setVideoSize
 * skips. scaleModes lists only modes 0 to 2, so modeCount is 3 and mode 3 is outside it.
 */
package com.zaltalia.app.player.player;

import com.zaltalia.app.player.data.WithDisplaySize;

/**
 * 화면 크기를 정하기 위한 Class
 */
public class ScaleCalculator {
    public static final int[] scaleModes;
    public static final int modeCount;

    /**
     * A source width or height at or below zero is changed to 1 in the caller's object, which
     * avoids dividing by zero. A mode outside 0 to 3 returns a copy of the source size without
     * setting mode. The int casts truncate.
     */
    public static WithDisplaySize computeScaledSize(WithDisplaySize source, WithDisplaySize target, int mode) {
        if (source.width <= 0) source.width = 1;
        if (source.height <= 0) source.height = 1;
        WithDisplaySize result = new WithDisplaySize(source.width, source.height);
        float heightRatio = 0;
        switch (mode) {
            case 0: // fit inside the target, keeping the aspect ratio
                result.mode = WithDisplaySize.DEFAULT_MODE;
                // For example, source 1920x1080 into target 1280x720 gives a ratio of 1.5, and
                // 1080 / 1.5 = 720 fits, so the result is 1280x720. Source 1000x1000 into the same
                // target gives a ratio below 1 and a scaled height of 1280, which is over 720, so
                // the result is 720x720.
                if (((float) source.width / (float) target.width) >= 1) {
                    float scaledHeight = ((float) source.height / ((float) source.width / (float) target.width));
                    if (scaledHeight <= target.height) {
                        result.width = target.width;
                        result.height = (int)scaledHeight;
                    } else {
                        // The width-based height would overflow, so the height is pinned to the
                        // target and the width is scaled by the same ratio.
                        heightRatio = ((float) source.height / (float) target.height);
                        result.width = (int)((float)source.width / heightRatio);
                        result.height = target.height;
                    }
                } else {
                    float scaledHeight = ((float) target.width / (float) source.width) * (float) source.height;
                    if (scaledHeight <= target.height) {
                        result.width = target.width;
                        result.height = (int)scaledHeight;
                    } else {
                        result.width = (int)(((float) target.height / (float) source.height) * (float) source.width);
                        result.height = target.height;
                    }
                }
                break;
            case 1: // fill the target, keeping the aspect ratio
                result.mode = WithDisplaySize.DEFAULT_MODE;
                // Compares the source height with the height the source width would give at the
                // target's aspect. For source 1920x1080 and target 1000x1000, 1920 >= 1080, so
                // heightRatio = 1.08 and the result is 1777x1000, which is wider than the target
                // so that the target is filled.
                if (((float) source.width / (float) target.width * (float) target.height) >= source.height) {
                    heightRatio = ((float) source.height / (float) target.height);
                    result.width = (int)((float) source.width / heightRatio);
                    result.height = target.height;
                } else {
                    result.width = target.width;
                    // The source is relatively taller, so the width is pinned and the height runs
                    // past the target.
                    result.height = (int)((float) source.height / ((float) source.width / (float) target.width));
                }
                break;
            case 2: // stretch to the target
                result.mode = WithDisplaySize.DEFAULT_MODE;
                result.width = target.width;
                result.height = target.height;
                break;
            case 3: // original size
                result.mode = WithDisplaySize.ALT_MODE;
                // Both -1 values tell the surface's setVideoSize to leave its fixed size
                // unchanged.
                result.width = -1;
                result.height = -1;
                break;
        }
        return result;
    }

    static {
        scaleModes = new int[]{
                0,
                1,
                2
        };
        modeCount = scaleModes.length;
    }
}
