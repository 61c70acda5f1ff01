/*
 * Shows an animated image whose path arrives in the launching intent, and lets the user share it
 * to WeChat friends, QQ or WeChat Moments after confirming in a dialog that also hosts an ad. Each
 * share button stores a target in share_mode and opens the dialog. The confirm handler reads
 * share_mode only when tapped. On creation, counters kept in shared preferences decide whether a
 * popup ad appears. A looping video player feeds a TextureView, and the lifecycle callbacks pause,
 * resume and release it.
 */
package com.lanrazo.weixinrecordeddemo;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lanrazo.weixinrecorded.util.SPUtil;
import com.lanrazo.weixinrecorded.util.TimeUtil;
import com.lanrazo.weixinrecordeddemo.utils.UtilAd;
import com.lanrazo.weixinrecordeddemo.utils.UtilApplication;
import com.lanrazo.weixinrecordeddemo.view.MyDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GifShareActivity extends AppCompatActivity {

    /**
     * Stays null until playVideo runs, so the lifecycle callbacks check for null before touching
     * it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Read from the "intent_path" extra and shared by the Glide load and the share confirmation.
     */
    String file_path;

    ImageView imageview_gif_show;

    /**
     * Holds the "yyyy-MM-dd HH:mm:ss" time of the last popup ad shown, not of every launch,
     * because it is written only when an ad is shown.
     */
    public static String LAST_TIME_OPEN_SOFTWARE_DATE = "last_time_open_software_date";  //  上一次打开软件的时间
    public static String TODAY_TAN_KUANG_ADS_SHOW_TIMES = "today_tan_kuang_ads_show_times";    //  今天弹框广告已经显示了多少次
    public static String SOFTWARE_OPEN_NUMBERS = "software_open_numbers";  // 刚刚启动了多少次App 了
    private static String SHI_PIN_EDIT_MODE = "shi_pin_edit_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_share_activity);
        textureView = findViewById(R.id.textureView);
        video_editor_layout =findViewById(R.id.video_editor_layout);

        imageview_gif_show = findViewById(R.id.imageview_gif_show);

        findViewById(R.id.close_share_layout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifShareActivity.this.finish();
            }
        });

        //  分享到微信 朋友
        findViewById(R.id.bt_weixin_frieng_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_mode = 0 ;
                showShareConfirmDialog(GifShareActivity.this);
            }
        });

        //  分享到QQ 朋友
        findViewById(R.id.bt_qq_frieng_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_mode = 1 ;
                showShareConfirmDialog(GifShareActivity.this);
            }
        });

        //  分享到微信 朋友圈
        findViewById(R.id.bt_weixin_pengyouquan_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_mode = 2 ;
                showShareConfirmDialog(GifShareActivity.this);
            }
        });

        // If the extra is absent this is null, and the confirm button then shows a toast instead
        // of sharing.
        file_path = getIntent().getStringExtra("intent_path");

        System.out.println("  得到的动态图片路径  ======   "+file_path);

        Glide.with(this).load(file_path).into(imageview_gif_show);

        //   弹框广告：从第3次启动开始，每天最多显示3次
        Date dt = new Date();
        String last_time_open_software_date = (String)SPUtil.get(this,LAST_TIME_OPEN_SOFTWARE_DATE,"");
        int today_tan_kuang_ads_show_times_num = (int)SPUtil.get(this,TODAY_TAN_KUANG_ADS_SHOW_TIMES,0);

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This is computed before the empty check below, so with no stored date the value is
        // computed but never used.
        long date_diatance_number = TimeUtil.getTwoDayNumber(sf.format(new Date()),last_time_open_software_date);

        System.out.println("date_diatance_number   =====    "+date_diatance_number );
        System.out.println("today_tan_kuang_ads_show_times_num   =====    "+today_tan_kuang_ads_show_times_num );

        int software_open_numbers = (int)SPUtil.get(this,SOFTWARE_OPEN_NUMBERS,0);

        // The counter starts at 0, so the first two creations (0 and 1) only increment it, and ads
        // become eligible from the third (stored value 2) on.
        if(software_open_numbers >= 2){

            SPUtil.put(this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);

            if(last_time_open_software_date == null || last_time_open_software_date.equals("")){
                //  还没有记录过显示广告的时间，显示第一次广告。
                SPUtil.put(this,LAST_TIME_OPEN_SOFTWARE_DATE,sf.format(dt));
                SPUtil.put(this,TODAY_TAN_KUANG_ADS_SHOW_TIMES,1);
                UtilAd.showTanChuAdsDialog(this);
            }else{
                // Same-day case: for example, with a stored count of 2 the ad shows and 3 is
                // saved, so later launches that day fall through without an ad.
                if(date_diatance_number == 0){
                    //   同一天
                    if(today_tan_kuang_ads_show_times_num < 3){
                        //   今天还没有显示完 3 次机会   显示 广告
                        UtilAd.showTanChuAdsDialog(this);
                        SPUtil.put(this, LAST_TIME_OPEN_SOFTWARE_DATE, sf.format(dt));
                        SPUtil.put(this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, today_tan_kuang_ads_show_times_num + 1);
                    }
                }else{
                    //   已经不是同一天了，重新计数
                    UtilAd.showTanChuAdsDialog(this);
                    SPUtil.put(this, LAST_TIME_OPEN_SOFTWARE_DATE, sf.format(dt));
                    SPUtil.put(this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                }
            }
        }else{
            SPUtil.put(this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);
        }
    }

    TextureView textureView ;
    private View video_editor_layout;



    /**
     * Plays the file at path in a loop on the given texture, then resizes the view to the video's
     * aspect ratio once preparation finishes asynchronously. Any setup exception is printed and
     * leaves the player unstarted.
     */
    private void playVideo(String path,SurfaceTexture surface) {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setSurface(new Surface(surface));
            //循环播放
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    //按视频原来的宽高比例来显示
                    float video_width = mp.getVideoWidth();
                    float video_height = mp.getVideoHeight();
                    // For example, a 1280x720 video gives scale 1.777…, so a 1080-pixel-wide view
                    // gets height 607 after truncation.
                    float scale = video_width*1.0f / video_height;

                    // The view's current width is kept, and only the height changes to match the
                    // ratio.
                    int width = textureView.getWidth();

                    ViewGroup.LayoutParams lp =textureView.getLayoutParams();
                    lp.height = (int)(width/scale);
                    textureView.setLayoutParams(lp);
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the three share buttons just before the dialog opens. Any value other than 0 or 1
     * falls to the Moments branch.
     */
    int share_mode = 0 ;// 分享模式 0 表示分享给微信朋友， 1 分享到QQ ， 2 分享到朋友圈

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediaPlayer != null) {
            // This also runs on the first resume after creation, which is harmless because the
            // player is still null then.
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
        // stop and release free the native player. Nulling it keeps onResume and onPause from
        // using a released instance.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //单击返回按钮时
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // finish runs on the key-down event, and the event is still passed to the superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showShareConfirmDialog(Activity context) {
        View root = LayoutInflater.from(context).inflate(R.layout.share_dialog_layout, null);
        final MyDialog dialog = new MyDialog(context, root, R.style.PrivacyThemeDialog);
        Window window = dialog.getWindow();
        Display d = context.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide screen gives 1036 (1036.8 truncated), which leaves a
        // small margin on each side.
        p.width = (int) (d.getWidth() * 0.96);    // 宽度设置为屏幕的0.96
        window.setAttributes(p);     // 设置生效
        // Back and outside taps do not close the dialog, so only the close, cancel and confirm
        // handlers dismiss it.
        dialog.setCancelable(false);


        root.findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //  点击取消按钮
        root.findViewById(R.id.cancel_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //  确认分享
        root.findViewById(R.id.confirm_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning here leaves the dialog open, so the user can still cancel.
                if(file_path == null){
                    Toast.makeText(GifShareActivity.this,"文件不存在",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(share_mode == 0){
                    UtilApplication.shareImageWechatFriend(GifShareActivity.this,file_path);
                }else if(share_mode == 1){
                    UtilApplication.shareImageToQQ(GifShareActivity.this,file_path);
                }else{
                    UtilApplication.shareImageWechatMoment(GifShareActivity.this,file_path);
                }
                dialog.dismiss();
            }
        });

        //   启用Ads
        UtilAd.showCustomAd(root.findViewById(R.id.container), context);
        dialog.show();
    }



}
