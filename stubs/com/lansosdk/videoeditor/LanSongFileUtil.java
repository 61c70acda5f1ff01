/*
 * Stand-in for the LanSong video SDK's LanSongFileUtil (a commercial native SDK, not rebuilt here):
 * it keeps the folder that the video screens write into.
 */
package com.lansosdk.videoeditor;

import android.os.Environment;

public class LanSongFileUtil {

    private static String fileDir;

    public static void setFileDir(String dir) {
        fileDir = dir.endsWith("/") ? dir : dir + "/";
    }

    /**
     * The folder given to setFileDir, ending in /; until then a folder on external storage.
     */
    public static String getFileDir() {
        if (fileDir == null) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/lansongBox/";
        }
        return fileDir;
    }
}
