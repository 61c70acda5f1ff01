/*
 * Stand-in for the libyuv native wrapper (no native library here): the app's video screens
 * convert frames in Java, so there is nothing to load.
 */
package com.libyuv;

public class LibyuvUtil {

    public static void loadLibrary() {
    }
}
