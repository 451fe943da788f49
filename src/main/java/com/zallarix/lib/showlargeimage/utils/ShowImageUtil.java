/*
 * Computes per-axis scale factors that fit an image into a screen-sized area, and the resulting
 * displayed size. Non-positive or zero sides lead to a neutral result instead of a division by
 * zero.
 */
package com.zallarix.lib.showlargeimage.utils;

public class ShowImageUtil {
    private ShowImageUtil() {
    }

    public static float[] computerScale(int oldWidth, int oldHeight, float screenWidth,
                                        float screenHeight) {
        // If either side is invalid, both become 0, so the float overload returns a scale of 1,1.
        boolean isInvlidSize = oldWidth <= 0 || oldHeight <= 0;
        oldWidth = isInvlidSize ? 0 : oldWidth;
        oldHeight = isInvlidSize ? 0 : oldHeight;
        return computerScale((float) oldWidth, (float) oldHeight, screenWidth,
                screenHeight);
    }

    public static float[] computerScale(float oldWidth, float oldHeight, float screenWidth,
                                        float screenHeight) {
        float[] scale = new float[2];

        if (oldWidth == 0 || oldHeight == 0) {
            scale[0] = 1;
            scale[1] = 1;
            return scale;
        }

        float scalePx;
        float scalePy;
        // Scales when the image is small on both axes (under 3/4 of the screen) or large on both.
        // For example, on 1080x1920 a 400x600 image is small, so it is portrait: 1080/400 = 2.7,
        // and 2.7*600 = 1620 fits under 1920, so both factors are 2.7.
        if (oldWidth < screenWidth * 3 / 4 && oldHeight < screenHeight * 3 / 4 || oldWidth > screenWidth && oldHeight > screenHeight) {
            if (oldWidth < oldHeight) {
                scalePx = screenWidth / oldWidth;

                if (scalePx * oldHeight > screenHeight) {
                    scalePx = screenHeight / oldHeight;
                }

                scalePy = scalePx;
            } else if (oldWidth > oldHeight) {
                scalePx = screenHeight / oldHeight;

                if (scalePx * oldWidth > screenWidth) {
                    scalePx = screenWidth / oldWidth;
                }
                scalePy = scalePx;
            } else {
                // For a square image, both factors are the shorter screen side divided by the
                // side.
                float scale1 = Math.min(screenHeight, screenWidth);

                scalePx = scale1 / oldWidth;
                scalePy = scale1 / oldHeight;
            }
        } else if (oldWidth > screenWidth) {
            // Reached when only one axis is oversized. For example, 1200x1000 on 1080x1920 gives
            // 1080/1200 = 0.9.
            scalePx = screenWidth / oldWidth;
            scalePy = scalePx;
        } else if (oldHeight > screenHeight) { //长图
            scalePx = screenHeight / oldHeight;
            scalePy = scalePx;
        } else {
            scalePx = 1;
            scalePy = 1;
        }

        scale[0] = scalePx;
        scale[1] = scalePy;
        return scale;
    }

    /**
     * Returns the image size after scaling, or the screen size when either side is not positive.
     * For example, 400x600 on 1080x1920 gives 1080x1620.
     */
    public static float[] computerScaleSize(float oldWidth, float oldHeight, float screenWidth,
                                            float screenHeight) {
        float[] scaleSize = new float[2];
        if (oldWidth > 0 && oldHeight > 0) {
            float[] scale = computerScale(oldWidth, oldHeight, screenWidth, screenHeight);
            scaleSize[0] = oldWidth * scale[0];
            scaleSize[1] = oldHeight * scale[1];
        } else {
            scaleSize[0] = screenWidth;
            scaleSize[1] = screenHeight;
        }
        return scaleSize;
    }
}
