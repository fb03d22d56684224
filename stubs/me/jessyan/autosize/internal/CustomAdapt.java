package me.jessyan.autosize.internal;

/**
 * Stand-in for AndroidAutoSize's CustomAdapt: a screen's own adaptation size, read by
 * AutoSizeCompat.autoConvertDensityOfCustomAdapt.
 */
public interface CustomAdapt {

    /** true: getSizeInDp() is the screen width; false: the screen height. */
    boolean isBaseOnWidth();

    float getSizeInDp();
}
