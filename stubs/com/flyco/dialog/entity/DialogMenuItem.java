/*
 * Stand-in for FlycoDialog's DialogMenuItem (not served by any registry here): a menu entry's text
 * and icon, as the app's adapters read them.
 */
package com.flyco.dialog.entity;

public class DialogMenuItem {
    public String operName;
    public int resId;

    public DialogMenuItem(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
