/*
 * Collects overlay drawing in a bitmap the size of the view. A text or icon is held as a floating
 * item that follows the finger and is stamped into the bitmap when the finger lifts. Once a colour
 * has been chosen, finger moves draw line segments into the same bitmap. onDraw shows the bitmap
 * with any still-floating item on top, and getBitmap hands out that same bitmap, so its holder
 * sees every later change.
 */
package com.lanrazo.weixinrecorded.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 盖在视频上面的一层：文字、图标拖动放置，手指涂鸦，都画到一张和 View 一样大的 Bitmap 上
 */
public class OverlayView extends View {

    // 文字、图标、涂鸦都画在这里
    private Bitmap bitmap;
    /**
     * Drawing surface over bitmap; both are made in onSizeChanged, so drop and doodling need the
     * view to have been laid out.
     */
    private Canvas canvas;

    // 正在拖动的文字或图标，手指抬起时画到 bitmap 上
    private Bitmap item;
    /**
     * Centre of the floating item, in view coordinates.
     */
    private float itemX, itemY;

    // 画笔，也是文字的颜色
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by setColor and never cleared; until then, touches made while no item is floating are
     * not handled.
     */
    private boolean doodle;
    private float lastX, lastY;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        // Sizes are in dp scaled by density: on a density 3 screen the stroke is 30 px and the
        // text 90 px.
        paint.setStrokeWidth(10 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(30 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change gives a new empty bitmap, so anything drawn before it is dropped.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /**
     * 选了颜色就可以涂鸦
     */
    public void setColor(int color) {
        paint.setColor(color);
        doodle = true;
    }

    /**
     * 放一个图标到中间，等用户拖动
     */
    public void setItem(Bitmap b) {
        // A new item replaces one that is still floating, and the replaced one is never drawn.
        item = b;
        itemX = getWidth() / 2f;
        itemY = getHeight() / 2f;
        invalidate();
    }

    public void addText(String text) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The bitmap is the measured text width by the full top-to-bottom font height, each plus 1
        // against truncation. fm.top is negative, so a baseline at -fm.top puts the tallest glyph
        // at the top edge. For example, top -30 and bottom 8 give a 39 px tall bitmap with its
        // baseline at y 30.
        Bitmap b = Bitmap.createBitmap((int) paint.measureText(text) + 1, (int) (fm.bottom - fm.top) + 1, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawText(text, 0, -fm.top, paint);
        setItem(b);
    }

    /**
     * 把正在拖动的文字或图标画到 bitmap 上
     */
    public void drop() {
        if (item != null) {
            // Centred on the last finger position, the same place onDraw showed it while it
            // floated.
            canvas.drawBitmap(item, itemX - item.getWidth() / 2f, itemY - item.getHeight() / 2f, null);
            item = null;
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // While an item floats, every event, ACTION_DOWN included, moves it, and lifting the
        // finger stamps it.
        if (item != null) {
            // 拖动文字或图标
            itemX = x;
            itemY = y;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                drop();
            }
        } else if (!doodle) {
            // Returning false lets the touch go to the views underneath.
            return false;
        } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            // 涂鸦
            canvas.drawLine(lastX, lastY, x, y, paint);
        }
        // The last point is updated for every handled event, so ACTION_DOWN only marks where the
        // next doodle segment starts and each later event draws from there.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        c.drawBitmap(bitmap, 0, 0, null);
        if (item != null) {
            c.drawBitmap(item, itemX - item.getWidth() / 2f, itemY - item.getHeight() / 2f, null);
        }
    }
}
