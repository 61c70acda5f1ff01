/*
 * Flips each frame left to right by passing an x scale of -1 and a y scale of 1.
 */
package com.lanrazo.weixinrecorded.activity;

/**
 * 视频水平镜像：左右翻转
 */
public class HorMirrorActivity extends MirrorActivity {

    public HorMirrorActivity() {
        super(-1, 1);
    }
}
