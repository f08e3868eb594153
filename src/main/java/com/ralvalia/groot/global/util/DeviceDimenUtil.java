/*
 * Converts design sizes into device pixels. Each number is looked up as a dimen resource named
 * "ry_px_" + number through ResourcesUtil.getDimenId and getDimensionPixelSize, and the results
 * are scaled with BigDecimal, rounding down. Size arrays are read as index 1 for width and index 0
 * for height. All lookups use AppRuntime.application. If a name has no dimen, getIdentifier yields
 * 0 and getDimensionPixelSize throws Resources.NotFoundException.
 */
package com.ralvalia.groot.global.util;

import android.content.Context;

import com.ralvalia.groot.global.AppRuntime;

import java.math.BigDecimal;

public class DeviceDimenUtil {

    /**
     * Height is width times ref divided by height, floored, and then both sides are multiplied by
     * factor and floored. Example, with dimens resolving to 100 (index 1), 200 (index 0), ref 80
     * and factor 1.5: height 100*80/200=40, width 80*1.5=120, height 40*1.5=60, giving {120, 60}.
     * A zero height dimen makes the divide throw ArithmeticException.
     */
    public static int[] scaleSizeByAspectAndFactor(int[] mi99pxSize, int basePx, float factor) {
        Context context = AppRuntime.application;

        int deviceWidthPx = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + mi99pxSize[1]));
        int deviceHeightPx = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + mi99pxSize[0]));

        int refSizePx = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + basePx));

        int curDeviceHeightPx = ((((BigDecimal.valueOf(deviceWidthPx)).multiply(BigDecimal.valueOf(refSizePx)).divide(BigDecimal.valueOf(deviceHeightPx), 0, BigDecimal.ROUND_DOWN)).intValue()));
        int curDeviceWidth = (BigDecimal.valueOf(refSizePx).multiply(BigDecimal.valueOf(factor))).setScale(0, BigDecimal.ROUND_DOWN).intValue();
        curDeviceHeightPx = (BigDecimal.valueOf(curDeviceHeightPx).multiply(BigDecimal.valueOf(factor))).setScale(0, BigDecimal.ROUND_DOWN).intValue();
        return new int[]{curDeviceWidth, curDeviceHeightPx};
    }

    /**
     * Width is floored after the factor, and height is then derived from that width. With dimens
     * 100 (index 1), 200 (index 0), asset 80 and factor 1.5: width 120, height 100*120/200=60,
     * giving {120, 60}. Because the flooring happens in a different order than in
     * scaleSizeByAspectAndFactor, results can differ by a pixel.
     */
    public static int[] scaleWithAspect(int[] defaultSize, int width, float factorBase) {
        Context context = AppRuntime.application;

        int screenWidthPx = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + defaultSize[1]));
        int screenHeightPx = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + defaultSize[0]));

        int assetWidthPx = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + width));

        // assetWidthPx * factorBase is float arithmetic, widened to double for BigDecimal before
        // rounding down.
        int realWidthPx = new BigDecimal(assetWidthPx * factorBase).setScale(0, BigDecimal.ROUND_DOWN).intValue();
        int realHeightPx = ((BigDecimal.valueOf(screenWidthPx).multiply(BigDecimal.valueOf(realWidthPx))).divide(BigDecimal.valueOf(screenHeightPx), 0, BigDecimal.ROUND_DOWN)).intValue();

        return new int[]{realWidthPx, realHeightPx};
    }

    public static int[] toPixelSizes(int[] deviceAssetResolution) {

        Context context = AppRuntime.application;

        // The output keeps the input's order, index 0 then index 1, each converted to pixels.
        int w = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + deviceAssetResolution[1]));
        int h = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + deviceAssetResolution[0]));

        return new int[]{h, w};
    }

    public static int[] resolveHeightByAspect(int[] reference, int targetWidth) {
        Context context = AppRuntime.application;
        int w = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + targetWidth));
        // Only targetWidth goes through dimens; reference is used raw as a ratio. reference[1]*w
        // is an int product before the float division. Example: reference {16, 9} with w=320 gives
        // ceil(9*320/16)=180, returning {320, 180}.
        int h = (int) Math.ceil(reference[1] * w * 1.0F / reference[0]);

        return new int[]{w, h};
    }

    /**
     * Performs exactly the same computation as scaleWithAspect.
     */
    public static int[] scaleDimenWithAspect(int[] defaultSize, int width, float factorBase) {
        Context context = AppRuntime.application;

        int screenWidthPx = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + defaultSize[1]));
        int screenHeightPx = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + defaultSize[0]));

        int assetWidthPx = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "ry_px_" + width));

        int realWidthPx = new BigDecimal(assetWidthPx * factorBase).setScale(0, BigDecimal.ROUND_DOWN).intValue();
        int realHeightPx = ((BigDecimal.valueOf(screenWidthPx).multiply(BigDecimal.valueOf(realWidthPx))).divide(BigDecimal.valueOf(screenHeightPx), 0, BigDecimal.ROUND_DOWN)).intValue();

        return new int[]{realWidthPx, realHeightPx};
    }
}
