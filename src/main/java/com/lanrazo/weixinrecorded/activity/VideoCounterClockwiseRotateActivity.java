/*
 * Turns the video 90 degrees counter-clockwise by reporting 270 degrees clockwise, which is three
 * steps in the rotation list.
 */
package com.lanrazo.weixinrecorded.activity;

/**
 * 视频逆时针旋转 90 度，即顺时针旋转 270 度
 */
public class VideoCounterClockwiseRotateActivity extends VideoClockwiseRotateActivity {

    @Override
    protected int angle() {
        return 270;
    }
}
