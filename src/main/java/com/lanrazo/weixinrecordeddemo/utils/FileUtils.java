/*
 * Creates the folder from Constants.filePath when it is missing and returns a new, still empty,
 * timestamped JPEG file inside it.
 */
package com.lanrazo.weixinrecordeddemo.utils;

import java.io.File;

public class FileUtils {

    /**
     * 生成一个新的图片文件（还没有内容），每次编辑保存到一个新文件
     */
    public static File genEditFile() {
        File dir = new File(Constants.filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "edit_" + System.currentTimeMillis() + ".jpg");
    }
}
