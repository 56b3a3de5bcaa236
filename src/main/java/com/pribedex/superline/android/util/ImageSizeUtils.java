/*
 * Computes resized image URLs and on-screen sizes for pictures. Sizes start from the screen width
 * in ScreenUtil, sometimes narrowed by the toolbar_left dimension, and are either square or 3:4
 * with height four thirds of width. parseImageSize and getScaleRatio read an original size stored
 * in the file name as _<width>X<height> before the last dot, which getPreviewSize uses to choose
 * between the two shapes.
 */
package com.pribedex.superline.android.util;

import android.content.Context;
import android.content.res.Resources;

import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;

/**
 * 计算图片尺寸
 */

public class ImageSizeUtils {
    /**
     * URL 加上 ossresize 参数
     */
    public static String getResizedUrl(String url, float maxWidthDp) {
        // An empty URL yields null instead of a bare parameter string.
        if (StringUtil.isEmpty(url)) return null;

        // The w_ value is ScreenUtil.dpToPx(maxWidthDp), appended to the URL as a query string.
        String resizeParam = "?x-oss-process=image/resize,w_"
                + ScreenUtil.dpToPx(maxWidthDp);

        return url + resizeParam;
    }

    public static int[] getDisplaySize(int type) {
        Context context = MyApplication.getInstance();
        Resources resources = context.getResources();

        // Screen width less the toolbar_left dimension, both in pixels.
        int width = (ScreenUtil.getScreenWidth() - resources
                        .getDimensionPixelSize(R.dimen.toolbar_left));

        int height;
        if (type == 2) {
            // 1f * 3/4 is 0.75, so dividing gives four thirds: width 900 gives height 1200; every
            // other type is square.
            height = (int) (width / (1f * 3/4));
        } else {
            height = width;
        }

        return new int[] {width, height};
    }

    /**
     * @return width,height
     */
    public static int[] getScaledSize(int width, int height) {
        // 3:4
        float defaultratio = 1f * 4 / 3;
        // 1:1
        float squreRatio = 1;
        // Only whether the input is near square matters: a difference over 5 picks 4/3, otherwise
        // 1. On a 1080-wide screen, 800x600 gives {1080, 1440} and 600x603 gives {1080, 1080}.
        float ratio = Math.abs(width - height) > 5 ? defaultratio : squreRatio;

        int scaledWidth = ScreenUtil.getScreenWidth();
        int scaledHeight = (int) (scaledWidth * ratio);

        return new int[] {scaledWidth, scaledHeight};
    }

    public static int[] parseImageSize(String url) {
        // Every input that cannot be read gives {0, 0}; a name such as a_640X480.jpg gives {640,
        // 480}.
        int[] result = {0, 0};
        if (StringUtil.isBlank(url)) {
            return result;
        }
        if (!url.contains("_")) {
            return result;
        }
        // Without a "." after the last "_" there is no size to read.
        if (url.lastIndexOf(".") < url.lastIndexOf("_")) {
            return result;
        }
        String sizeString = url.substring(url.lastIndexOf("_") + 1, url.lastIndexOf("."));
        // Only an uppercase X separates the numbers and at least three characters are needed, so
        // a_640x480.jpg gives {0, 0}.
        if (StringUtil.isBlank(sizeString) || !sizeString.contains("X") || sizeString.length() < 3) {
            return result;
        }
        String[] splits = sizeString.split("X");
        for (int i=0; i<splits.length; i++) {
            String sub = splits[i];
            // An empty side is skipped and stays 0: a_X480.jpg gives {0, 480}.
            if (StringUtil.isBlank(sub)) {
                continue;
            }
            try {
                result[i] = Integer.parseInt(sub);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // Not a "<w>X<h>" size, e.g. "Xmas" or "1X2X3".
                return new int[] {0, 0};
            }
        }
        return result;
    }

    public static int[] getPreviewSize(String imgurlPreview, boolean hasToolbar) {
        // A URL without a readable size yields {0, 0}, which counts as square below.
        int[] size = parseImageSize(imgurlPreview);
        int defaultWidth = size[0];
        int defaultHeight = size[1];
        // 3:4
        float defaultratio = 1f * 4 / 3;
        // 1:1
        float squreRatio = 1;

        float ratio = Math.abs(defaultWidth - defaultHeight) > 5 ? defaultratio : squreRatio;

        int width, height;
        int dimensionPixelSize = MyApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.toolbar_left);
        // Full screen width, less toolbar_left only when hasToolbar; height is width times 4/3 or
        // 1.
        width = (ScreenUtil.getScreenWidth() - (hasToolbar ? dimensionPixelSize : 0));
        height = (int) (width * ratio);

        return new int[]{width, height};
    }

    /**
     * Width divided by height from the file name, e.g. a_640X480.jpg gives about 1.333; a blank
     * URL, no underscore or a zero side gives 1.
     */
    public static float getScaleRatio(String url) {
        float ratio;
        if (StringUtil.isBlank(url)) {
            ratio = 1;
        } else {
            if (!url.contains("_")) {
                ratio = 1;
            } else {
                int width = 1, height = 1;
                try {
                    // With no dot after the last underscore, substring throws; the catch leaves
                    // width and height at 1, so the ratio is 1.
                    String sizeString = url.substring(url.lastIndexOf("_") + 1, url.lastIndexOf("."));
                    if (!StringUtil.isBlank(sizeString) && sizeString.contains("X")
                            && sizeString.length() >= 3){
                        String[] splits = sizeString.split("X");
                        // Parts after the second are ignored, unlike in parseImageSize, so
                        // a_1X2X3.jpg gives 0.5.
                        if (splits.length > 1) {
                            String subWidth = splits[0];
                            if (!StringUtil.isBlank(subWidth)) {
                                width = Integer.parseInt(subWidth);
                            }
                            String subHeight = splits[1];
                            if (!StringUtil.isBlank(subHeight)) {
                                height = Integer.parseInt(subHeight);
                            }
                        }
                    }
                } catch (Exception e) {
                    // malformed size keeps the values parsed so far
                }
                if (width == 0 || height == 0) {
                    ratio = 1;
                } else {
                    ratio = 1f * width/height;
                }
            }
        }

        return ratio;
    }

    /**
     * Same shapes as getDisplaySize, but over the full screen width without subtracting
     * toolbar_left.
     */
    public static int[] getDefaultSize(int type) {
        int width = ScreenUtil.getScreenWidth();
        int height;
        if (type == 2) {
            height = (int) (width / (1f * 3/4));
        } else {
            height = width;
        }
        return new int[] {width, height};
    }
}
