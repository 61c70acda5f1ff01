/*
 * Records video and sound from the camera into a new MP4 and returns its path. The camera is
 * opened in onResume and released in onPause. Preview starts from whichever comes last, onResume
 * or surfaceCreated, because startPreview needs both a camera and a valid surface. The button
 * starts recording when mediaRecorder is null and stops it otherwise. Stopping returns the file as
 * RESULT_OK and finishes. Pausing while recording releases the recorder and deletes the unfinished
 * file.
 */
package com.lanrazo.weixinrecorded.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lanrazo.weixinrecorded.R;

import java.io.File;

/**
 * 录视频：相机预览，点击录制开始，再点击停止；停止后把视频路径放在 "intent_path" 里返回。
 * 没有录制就离开时不返回结果。
 */
public class RecordedActivity extends AppCompatActivity {

    private SurfaceView surfaceView;
    private Button record_btn;
    private Camera camera;
    // 正在录制时不为 null
    private MediaRecorder mediaRecorder;
    /**
     * Path of the current or last recording, set each time recording starts.
     */
    private String video_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded);

        surfaceView = findViewById(R.id.surface_view);
        record_btn = findViewById(R.id.record_btn);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface can become valid after onResume has already run, so the preview is
                // retried here.
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        record_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened on every resume and released on every pause, so the camera is held only while
        // this screen is shown.
        camera = Camera.open();
        // 竖屏预览
        camera.setDisplayOrientation(90);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 录制中离开：丢弃这段录像
        if (mediaRecorder != null) {
            // Releasing first stops writing and locks the camera back, so the camera can be
            // released below and the file deleted.
            releaseRecorder();
            new File(video_path).delete();
            record_btn.setText("录制");
        }
        camera.release();
        // null makes startPreview do nothing until the next onResume.
        camera = null;
    }

    private void startPreview() {
        // Returns silently if either part is missing; the other callback starts the preview later.
        if (camera == null || surfaceView.getHolder().getSurface() == null || !surfaceView.getHolder().getSurface().isValid()) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRecord() {
        File dir = new File(LanSongFileUtil.getFileDir());
        dir.mkdirs();
        video_path = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // Records at the current preview size, so the recorded frames match what the user sees.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks it
        // again.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // MediaRecorder requires the sources before the output format, and the encoders and sizes
        // after it; another order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(size.width, size.height);
        // 4 * 1024 * 1024 = 4,194,304 bits per second.
        mediaRecorder.setVideoEncodingBitRate(4 * 1024 * 1024);
        // Stores a 90-degree rotation in the file, matching the portrait preview, so players show
        // it upright.
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setOutputFile(video_path);
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure, mediaRecorder is null again and the camera is locked, so the next
            // click starts a fresh attempt and the button text stays unchanged.
            releaseRecorder();
            Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
            return;
        }
        record_btn.setText("停止");
    }

    private void stopRecord() {
        mediaRecorder.stop();
        releaseRecorder();
        Intent intent = new Intent();
        intent.putExtra("intent_path", video_path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void releaseRecorder() {
        mediaRecorder.release();
        // Setting null marks "not recording" for the click handler and onPause; locking returns
        // the camera to this activity.
        mediaRecorder = null;
        camera.lock();
    }
}
