/*
 * Stand-in for FlycoDialog's NormalListDialog (not served by any registry here): a dialog with a
 * title and a list whose rows the given adapter draws; a click on a row calls the listener.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class NormalListDialog extends Dialog {

    private final TextView titleView;
    private OnOperItemClickL onOperItemClickL;

    public NormalListDialog(Context context, BaseAdapter adapter) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(Color.parseColor("#303030"));
        titleView.setTextSize(17);
        titleView.setPadding((int) (18 * density), (int) (10 * density), 0, (int) (10 * density));
        root.addView(titleView);

        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(root);
    }

    public NormalListDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * animStyle: the window animation's style resource, 0 for none
     */
    public void show(int animStyle) {
        if (animStyle != 0) {
            getWindow().setWindowAnimations(animStyle);
        }
        show();
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }
}
