/*
 * Flips each frame top to bottom by passing an x scale of 1 and a y scale of -1.
 */
package com.lanrazo.weixinrecorded.activity;

/**
 * 视频垂直镜像：上下翻转
 */
public class VerMirrorActivity extends MirrorActivity {

    public VerMirrorActivity() {
        super(1, -1);
    }
}
