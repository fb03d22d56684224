package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Stand-in for AndroidAutoSize's AutoSizeCompat (not served): rescales the density of the given
 * resources so that the screen side named by the CustomAdapt spans getSizeInDp() dp.
 */
public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfCustomAdapt(Resources resources, CustomAdapt customAdapt) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int side = customAdapt.isBaseOnWidth() ? metrics.widthPixels : metrics.heightPixels;
        float density = side / customAdapt.getSizeInDp();
        // 保持用户的字体缩放比例
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.density = density;
        metrics.densityDpi = Math.round(density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * fontScale;
    }
}
