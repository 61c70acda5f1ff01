/*
 * Stand-in for FlycoDialog's OnOperItemClickL (not served by any registry here): called when a row
 * of a list dialog is clicked.
 */
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
