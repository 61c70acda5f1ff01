/*
 * Image warp: a grid of vertices covers the image, and each finger move shifts the nearby vertices
 * by that move, weighted by distance. The original is then redrawn through the moved grid with
 * drawBitmapMesh. Vertices keep their offsets between moves, so the warp adds up.
 */
package com.lanrazo.weixinrecordeddemo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片变形：手指拖动的地方跟着移动（drawBitmapMesh）
 */
public class WarpActivity extends BasePhotoActivity {

    // 网格分成 MESH x MESH 格
    private static final int MESH = 20;
    /**
     * One x,y pair per grid point, row by row: 21*21 points in 882 floats.
     */
    private float[] verts = new float[(MESH + 1) * (MESH + 1) * 2];
    private float[] last;
    /**
     * Reach of a move, set from the short side: a 1000x750 image gets 250 px.
     */
    private float radius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warp_layout);
        initImage(getIntent().getStringExtra("camera_path"));

        for (int y = 0; y <= MESH; y++) {
            for (int x = 0; x <= MESH; x++) {
                // The grid starts even; a 1000 px wide image has a column every 50 px.
                verts[(y * (MESH + 1) + x) * 2] = original.getWidth() * x / (float) MESH;
                verts[(y * (MESH + 1) + x) * 2 + 1] = original.getHeight() * y / (float) MESH;
            }
        }
        // 影响范围为图片短边的 1/3
        radius = Math.min(original.getWidth(), original.getHeight()) / 3f;

        iv_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float[] point = toBitmap(event);
                // ACTION_DOWN only records the start; each later event warps from last to the new
                // point.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    warp(last, point);
                }
                last = point;
                return true;
            }
        });
    }

    /**
     * 离 from 越近的网格点，越跟着手指移动到 to
     */
    private void warp(float[] from, float[] to) {
        for (int i = 0; i < verts.length; i += 2) {
            // Distance uses the vertex's current, already moved position, so a pulled area keeps
            // following the finger.
            double distance = Math.hypot(verts[i] - from[0], verts[i + 1] - from[1]);
            if (distance < radius) {
                // The weight falls linearly from 1 at from to 0 at radius; with radius 250, a
                // vertex 125 px away moves half as far as the finger.
                float weight = (float) (1 - distance / radius);
                verts[i] += (to[0] - from[0]) * weight;
                verts[i + 1] += (to[1] - from[1]) * weight;
            }
        }
        // Cleared first because a pulled grid may no longer cover the whole bitmap.
        bitmap.eraseColor(Color.TRANSPARENT);
        new Canvas(bitmap).drawBitmapMesh(original, MESH, MESH, verts, 0, null, 0, null);
        iv_image.invalidate();
    }
}
