/*
 * Holds the external-storage folder path, ending in a slash, where edited images are saved.
 */
package com.lanrazo.weixinrecordeddemo.utils;

import android.os.Environment;

public class Constants {

    /**
     * 图片保存的文件夹，以 / 结尾，文件名直接接在后面
     */
    public static String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCut/";
}
