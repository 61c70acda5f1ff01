/*
 * Registers the Glide loader as the gallery image engine when the app process starts, and sends
 * image or video files to a chat app's friend or moment share screen. Each of the six public share
 * methods only fixes the MIME type, target package and activity class, then calls share. share
 * checks that the package is installed, wraps the path in a FileProvider content Uri and starts
 * the target activity directly.
 */
package com.lanrazo.weixinrecordeddemo.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.luck.picture.lib.config.PictureSelectionConfig;

import java.io.File;

/**
 * 应用入口，以及把图片、视频分享到微信好友、QQ好友、微信朋友圈
 */
public class UtilApplication extends Application {

    /**
     * Must match the authority of the FileProvider declared in the manifest, or getUriForFile
     * throws IllegalArgumentException.
     */
    public static final String FILE_PROVIDER = "com.example.videocut.fileprovider";

    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WECHAT_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_MOMENT_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String QQ_FRIEND_UI = "com.tencent.mobileqq.activity.JumpActivity";

    @Override
    public void onCreate() {
        super.onCreate();
        // PictureSelector 2.7.3 refuses to open its gallery without an image engine.
        PictureSelectionConfig.imageEngine = GlideEngine.getInstance();
    }

    public static void shareImageWechatFriend(Activity activity, String path) {
        share(activity, path, "image/*", WECHAT, WECHAT_FRIEND_UI, "微信");
    }

    public static void shareImageToQQ(Activity activity, String path) {
        share(activity, path, "image/*", QQ, QQ_FRIEND_UI, "QQ");
    }

    public static void shareImageWechatMoment(Activity activity, String path) {
        share(activity, path, "image/*", WECHAT, WECHAT_MOMENT_UI, "微信");
    }

    public static void shareVIdeoWechatFriend(Activity activity, String path) {
        share(activity, path, "video/*", WECHAT, WECHAT_FRIEND_UI, "微信");
    }

    public static void shareVideoToQQ(Activity activity, String path) {
        share(activity, path, "video/*", QQ, QQ_FRIEND_UI, "QQ");
    }

    public static void shareVideoWechatMoment(Activity activity, String path) {
        share(activity, path, "video/*", WECHAT, WECHAT_MOMENT_UI, "微信");
    }

    /**
     * 把文件以 ACTION_SEND 发给指定应用的分享页面；没有安装该应用时提示
     */
    private static void share(Activity activity, String path, String type, String packageName, String className, String appName) {
        try {
            // Serves only as an install check: a missing package throws NameNotFoundException,
            // which shows a toast naming appName and sends nothing.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, "您还没有安装" + appName, Toast.LENGTH_SHORT).show();
            return;
        }
        // getUriForFile also throws IllegalArgumentException when the file lies outside the paths
        // configured for this provider.
        Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An explicit component skips the system chooser; if that activity class is absent,
        // startActivity throws ActivityNotFoundException.
        intent.setComponent(new ComponentName(packageName, className));
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
