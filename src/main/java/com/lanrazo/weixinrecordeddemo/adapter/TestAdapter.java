/*
 * Builds the rows of a menu list from DialogMenuItem entries, each row a horizontal LinearLayout
 * made in code with an icon and a single line of text. Sizes are given in dp and converted to
 * pixels with the display density read once in the constructor. Rows are built fresh on every
 * getView call, without reusing convertView.
 */
package com.lanrazo.weixinrecordeddemo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;

import java.util.ArrayList;

/**
 * 菜单项列表的适配器
 */
public class TestAdapter extends BaseAdapter
{
    private Context context;
    private DisplayMetrics dm;
    private ArrayList<DialogMenuItem> customBaseItems;

    public TestAdapter(Context context, ArrayList<DialogMenuItem> customBaseItems)
    {
        this.context = context;
        this.customBaseItems = customBaseItems;
        // The context is cast to Activity to read the display metrics, so the adapter must be
        // built with an Activity; another Context type throws ClassCastException here.
        dm = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public int getCount()
    {
        return customBaseItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns no item; getView reads customBaseItems directly by position.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DialogMenuItem item = customBaseItems.get(position);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);

        ImageView ivIcon = new ImageView(context);
        ivIcon.setPadding(0,0,(int) (15 * dm.density),0);
        root.addView(ivIcon);

        TextView tvGroupName = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tvGroupName.setLayoutParams(params);
        tvGroupName.setSingleLine(true);
        tvGroupName.setTextColor(Color.parseColor("#303030"));
        tvGroupName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        root.addView(tvGroupName);

        // Left padding is 18 dp when the item has no icon (resId 0) and 16 dp otherwise; at
        // density 3 that is 54 px or 48 px, with 10 dp (30 px) above and below.
        root.setPadding((int) ((item.resId == 0? 18:16) * dm.density),(int)(10 * dm.density),0,(int)(10 * dm.density));
        ivIcon.setImageResource(item.resId);
        tvGroupName.setText(item.operName);
        ivIcon.setVisibility(item.resId == 0? View.GONE:View.VISIBLE);

        // Hides the icon on every row whatever resId is, overriding the line above; the left
        // padding still follows resId.
        ivIcon.setVisibility(View.GONE);

        return root;
    }
}
