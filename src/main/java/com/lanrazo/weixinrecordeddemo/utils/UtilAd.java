/*
 * Shows a pop-up ad dialog, an exit confirmation that finishes the given activity, and an inline
 * ad placed in a caller's LinearLayout. Both ad paths display the same kind of TextView, built by
 * adView, carrying the AD_PLACEHOLDER text.
 */
package com.lanrazo.weixinrecordeddemo.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * 广告和退出对话框。
 * Stand-in: the ad network is not rebuilt here, so an ad is a plain placeholder that says it is
 * one. The exit dialog is real.
 */
public class UtilAd {

    public static final String AD_PLACEHOLDER = "广告位";

    /**
     * 弹窗广告
     */
    public static void showTanChuAdsDialog(Activity activity) {
        // A null listener on 关闭 means the button only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(AD_PLACEHOLDER)
                .setView(adView(activity))
                .setPositiveButton("关闭", null)
                .show();
    }

    /**
     * 退出应用对话框：确定关闭应用，取消留在当前页面
     */
    public static void showExitAppDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出应用吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes only the activity passed in; a cancel press goes to a null
                        // listener and just closes the dialog.
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * 在 container 里显示一条广告
     */
    public static void showCustomAd(LinearLayout container, Activity activity) {
        // Clearing first stops repeated calls from stacking ads: afterwards the container holds
        // exactly one child, the new ad.
        container.removeAllViews();
        container.addView(adView(activity));
    }

    /**
     * Each call builds a new view because a view can have only one parent; setPadding takes
     * pixels, so the padding is 40 px above and below, not dp.
     */
    private static TextView adView(Activity activity) {
        TextView ad = new TextView(activity);
        ad.setText(AD_PLACEHOLDER);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.DKGRAY);
        ad.setBackgroundColor(Color.parseColor("#FFF3C4"));
        ad.setPadding(0, 40, 0, 40);
        return ad;
    }
}
