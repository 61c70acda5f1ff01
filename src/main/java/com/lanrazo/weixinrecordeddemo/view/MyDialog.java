/*
 * A Dialog whose theme comes from the caller's style id and whose content is the given view, set
 * once in the constructor.
 */
package com.lanrazo.weixinrecordeddemo.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * 显示给定布局的对话框，样式由调用者指定
 */
public class MyDialog extends Dialog {

    public MyDialog(Activity context, View layout, int style) {
        super(context, style);
        setContentView(layout);
    }
}
