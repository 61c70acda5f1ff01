/*
 * Shows the video whose path arrives in the "intent_path" extra, looping in a TextureView whose
 * height is fitted to the video's aspect ratio, and lets the user share that file. Playback starts
 * only when the TextureView's surface becomes available; the lifecycle methods then pause, resume
 * and release the player, using mPrepared to avoid calls that need a prepared player. Each of the
 * three share buttons records a share_mode and opens a confirm dialog, which calls the matching
 * UtilApplication share method on confirm. onCreate also keeps open and ad-display counters
 * through SPUtil and decides from them whether to call UtilAd.showTanChuAdsDialog.
 */
package com.lanrazo.weixinrecordeddemo;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrazo.weixinrecorded.util.SPUtil;
import com.lanrazo.weixinrecorded.util.TimeUtil;
import com.lanrazo.weixinrecordeddemo.utils.UtilAd;
import com.lanrazo.weixinrecordeddemo.utils.UtilApplication;
import com.lanrazo.weixinrecordeddemo.view.MyDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoShareActivity extends AppCompatActivity {

    TextureView textureView;

    /**
     * Read from the intent before the surface listener is set, so it is already filled in when
     * playVideo runs.
     */
    String file_path;

    private MediaPlayer mMediaPlayer;

    // 播放器准备好之后才能 start 和 stop
    private boolean mPrepared = false;

    private Surface mSurface;

    /**
     * SPUtil key holding the formatted time of the last ad display; an empty value means no ad has
     * been recorded yet.
     */
    public static String LAST_TIME_OPEN_SOFTWARE_DATE ="last_time_open_software_date";

    /**
     * SPUtil key counting ad dialogs shown on the current day; onCreate shows no more once it
     * reaches 3.
     */
    public static String TODAY_TAN_KUANG_ADS_SHOW_TIMES ="today_tan_kuang_ads_show_times";

    //软件打开的次数
    public static String SOFTWARE_OPEN_NUMBERS ="software_open_numbers";

    private static String SHI_PIN_EDIT_MODE ="shi_pin_edit_mode";

    private View video_editor_layout;

    /**
     * Set by the button that opened the share dialog and read when the confirm button is pressed:
     * 0, 1, or 2 for any other value.
     */
    int share_mode = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_share_activity);

        textureView = findViewById(R.id.textureView);
        video_editor_layout = findViewById(R.id.video_editor_layout);

        findViewById(R.id.close_share_layout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoShareActivity.this.finish();
            }
        });

        findViewById(R.id.bt_weixin_frieng_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share_mode = 0;
                showShareConfirmDialog(VideoShareActivity.this);
            }
        });

        findViewById(R.id.bt_qq_frieng_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share_mode = 1;
                showShareConfirmDialog(VideoShareActivity.this);
            }
        });

        findViewById(R.id.bt_weixin_pengyouquan_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share_mode = 2;
                showShareConfirmDialog(VideoShareActivity.this);
            }
        });

        Intent intent = getIntent();

        file_path = intent.getStringExtra("intent_path");
        // The player needs a Surface, so playback waits until the TextureView's SurfaceTexture
        // exists.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                playVideo(file_path, surface);

            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release this SurfaceTexture; the player is
                // already released in onDestroy.
                return true;
            }
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });


        Date date = new Date();
        String last_date = (String) SPUtil.get(VideoShareActivity.this,LAST_TIME_OPEN_SOFTWARE_DATE,"");

        int today_tan_kuang_ads_show_times_num = (int) SPUtil.get(VideoShareActivity.this,TODAY_TAN_KUANG_ADS_SHOW_TIMES,0);

        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastcurrent_date = ft.format(new Date());

        long date_diatance_number =TimeUtil.getTwoDayNumber(lastcurrent_date, last_date);

        System.out.println("date_diatance_number   =====    "+date_diatance_number);

        System.out.println("today_tan_kuang_ads_show_times_num   =====    "+today_tan_kuang_ads_show_times_num);

        // The first two opens only raise this counter: it goes 0 to 1, then 1 to 2, and from the
        // third open on (stored value 2 or more) it is raised and the ad logic below runs.
        int software_open_numbers_int =(int)SPUtil.get(VideoShareActivity.this,SOFTWARE_OPEN_NUMBERS,0);

        if( software_open_numbers_int >=2){

            SPUtil.put(VideoShareActivity.this,SOFTWARE_OPEN_NUMBERS,++software_open_numbers_int);

            // No stored date: record now, set today's count to 1 and show the ad.
            if( last_date ==null||last_date.equals("")){

                SPUtil.put(VideoShareActivity.this,LAST_TIME_OPEN_SOFTWARE_DATE,ft.format(date));

                SPUtil.put(VideoShareActivity.this,TODAY_TAN_KUANG_ADS_SHOW_TIMES,1);
                UtilAd.showTanChuAdsDialog(VideoShareActivity.this);

            }else{
                // A distance of 0 is treated as the same day, so the ad shows only while fewer
                // than 3 have been shown; with a count of 2 it shows and the count becomes 3,
                // after which the same-day branch shows nothing.
                if(date_diatance_number==0){

                    if( today_tan_kuang_ads_show_times_num <3){

                        UtilAd.showTanChuAdsDialog(VideoShareActivity.this);

                        SPUtil.put(VideoShareActivity.this,LAST_TIME_OPEN_SOFTWARE_DATE,ft.format(date));

                        SPUtil.put(VideoShareActivity.this,TODAY_TAN_KUANG_ADS_SHOW_TIMES, today_tan_kuang_ads_show_times_num+1);
                    }
                }else{
                    // A different day: show the ad and restart today's count at 1.
                    UtilAd.showTanChuAdsDialog(VideoShareActivity.this);
                    SPUtil.put(VideoShareActivity.this,LAST_TIME_OPEN_SOFTWARE_DATE,ft.format(date));
                    SPUtil.put(VideoShareActivity.this,TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                }
            }
        }else{
            SPUtil.put(VideoShareActivity.this,SOFTWARE_OPEN_NUMBERS,++software_open_numbers_int);
        }
    }

    private void playVideo(String file_patch, SurfaceTexture surface) {

        try {
            // Any failure here, such as a bad or null path, is printed and told with a toast; no
            // video plays.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(file_patch);
            mSurface = new Surface(surface);
            mMediaPlayer.setSurface(mSurface);
            // Looping, with the start in onPrepared, means the video plays continuously once
            // prepared.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mPrepared = true;
                    mp.start();

                    //调整显示比例
                    float videoWidth = mp.getVideoWidth();
                    float videoHeight = mp.getVideoHeight();

                    // Example: a 1280x720 video gives w ≈ 1.778; with a TextureView 1080 px wide
                    // the height becomes (int)(1080 / 1.778) = 607, so the view keeps the video's
                    // proportions at full width.
                    float w = videoWidth / videoHeight;

                    int tx_screen_width =  textureView.getWidth();

                    ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();

                    layoutParams.height = (int) (tx_screen_width/w);

                    textureView.setLayoutParams(layoutParams);

                }
            });
            // Preparation is asynchronous, so mPrepared stays false until onPrepared runs; the
            // lifecycle methods check it before start or stop.
            mMediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(VideoShareActivity.this,"视频无法播放",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a player that has finished preparing; before that, onPrepared starts it
        // itself.
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            // stop is called only after preparation, because a player that was never prepared is
            // not in a state that allows stop.
            if (mPrepared) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            // Nulling the field keeps onPause and onResume from touching a released player.
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
        }
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        // The event still goes to super after finish, so normal back handling also runs.
        return super.onKeyDown(keyCode, event);
    }

    public  void showShareConfirmDialog(android.app.Activity context){

        final View view = LayoutInflater.from(context).inflate(R.layout.share_dialog_layout, null);
        final MyDialog dialog = new MyDialog(context,view, R.style.PrivacyThemeDialog);

        Window dialogWindow = dialog.getWindow();
        Display d = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The dialog spans 96% of the display width; on a 1080 px display that is (int) 1036.8 =
        // 1036 px.
        p.width = (int) (d.getWidth() * 0.96);
        dialogWindow.setAttributes(p);

        view.findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.cancel_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        view.findViewById(R.id.confirm_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no path the toast shows and the dialog stays open.
                if(file_path ==null){
                    Toast.makeText(VideoShareActivity.this,"文件不存在",Toast.LENGTH_SHORT).show();
                    return;
                }

                // share_mode was set by the button that opened this dialog; any value other than 0
                // or 1 takes the last branch.
                if(share_mode ==0){
                    UtilApplication.shareVIdeoWechatFriend(VideoShareActivity.this,file_path);
                }else if(share_mode ==1){

                    UtilApplication.shareVideoToQQ(VideoShareActivity.this,file_path);
                }else{
                    UtilApplication.shareVideoWechatMoment(VideoShareActivity.this,file_path);
                }

                dialog.dismiss();
            }
        });

        LinearLayout container = view.findViewById(R.id.container);

        UtilAd.showCustomAd(container,context);
        // Not cancelable, so the back key and outside touches do not close it; only the close
        // image, the cancel button or a share on confirm dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
