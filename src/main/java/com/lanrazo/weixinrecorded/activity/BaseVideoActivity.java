/*
 * Runs one video operation in the background and hands the result file back to the calling screen.
 * A subclass calls startProcess with a file suffix. That builds a fresh output path, shows a
 * progress dialog and starts ProcessTask, which calls the subclass's process(outPath) off the UI
 * thread. When the task ends, onPostExecute on the UI thread closes the dialog. It then either
 * shows the error text or returns the path under "intent_path" with RESULT_OK and finishes. The
 * source path is read in onCreate, so subclasses must call super.onCreate before they use path.
 */
package com.lanrazo.weixinrecorded.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lanrazo.weixinrecorded.R;

import java.io.File;

/**
 * 视频处理界面的基类：源视频的路径在 "intent_path" 里；处理在后台线程进行，同时显示进度框；
 * 结果写到 LanSongFileUtil 的文件夹里的新文件，成功后把它的路径放在 "intent_path" 里返回。
 * 失败时提示原因，不返回结果，留在当前界面。
 */
public abstract class BaseVideoActivity extends AppCompatActivity {

    // 源视频
    protected String path;

    /**
     * Created by startProcess and dismissed by ProcessTask.onPostExecute; it is not cancelable, so
     * one task runs at a time from the user's side.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("intent_path");
    }

    /**
     * 在 R.id.video_view 里播放源视频；播放不了就不显示，不弹对话框
     */
    protected void playSource() {
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows nothing and the
                // failure is simply ignored.
                return true;
            }
        });
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * 在后台线程里处理视频，把结果写到 outPath；出错时抛出异常，异常的信息会提示给用户
     */
    protected abstract void process(String outPath) throws Exception;

    /**
     * 开始处理
     * @param suffix 结果文件的扩展名，如 ".mp4"
     */
    protected void startProcess(String suffix) {
        File dir = new File(LanSongFileUtil.getFileDir());
        dir.mkdirs();
        // The name is the current time in milliseconds plus the suffix, so each run writes a new
        // file in that folder rather than over the source.
        final String outPath = new File(dir, System.currentTimeMillis() + suffix).getAbsolutePath();
        progressDialog = new AlertDialog.Builder(this).setView(new ProgressBar(this)).setMessage("正在处理视频").create();
        // Without this, the back key could hide the dialog and let the user start a second task
        // while the first one still writes.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new ProcessTask().execute(outPath);
    }

    class ProcessTask extends AsyncTask<String, Void, String> {

        private String outPath;

        // returns null when done, else the message to show
        @Override
        protected String doInBackground(String... params) {
            // Kept in a field because onPostExecute only receives the error string, yet it still
            // needs the path for the result intent.
            outPath = params[0];
            try {
                process(outPath);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // Deletes the partly written output so a failed run leaves no file behind.
                new File(outPath).delete();
                // If the exception has no message, the text ends in "null".
                return "视频处理失败：" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // Runs on the UI thread, so this is where the dialog, the toast and finish() can be
            // used.
            progressDialog.dismiss();
            if (error != null) {
                Toast.makeText(BaseVideoActivity.this, error, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("intent_path", outPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
