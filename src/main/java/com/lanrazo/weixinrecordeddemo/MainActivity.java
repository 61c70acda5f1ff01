/*
 * Launch screen of the demo. At start it sets up the video SDK and a native library, counts
 * launches to ration a pop-up ad through values persisted with SPUtil, and requests storage
 * permission. Each editing button saves a numeric mode with SPUtil and then opens the
 * PictureSelector video gallery under PictureConfig.CHOOSE_REQUEST; onActivityResult reads that
 * mode back and starts the matching editor under request code 1. When the recorder or an editor
 * returns RESULT_OK with a path under "intent_path", the same handler forwards it to a GIF or
 * video share screen, chosen by the still-saved mode. A MediaPlayer drawn onto the TextureView by
 * playVideo is paused, resumed and released with the activity lifecycle.
 */
package com.lanrazo.weixinrecordeddemo;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.libyuv.LibyuvUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.lanrazo.weixinrecorded.activity.ContactMp4Activity;
import com.lanrazo.weixinrecorded.activity.ConvertGifActivity;
import com.lanrazo.weixinrecorded.activity.CutSizeActivity;
import com.lanrazo.weixinrecorded.activity.CutTimeActivity;
import com.lanrazo.weixinrecorded.activity.EditVideoActivity;
import com.lanrazo.weixinrecorded.activity.HorMirrorActivity;
import com.lanrazo.weixinrecorded.activity.RecordedActivity;
import com.lanrazo.weixinrecorded.activity.VerMirrorActivity;
import com.lanrazo.weixinrecorded.activity.VideoClockwiseRotateActivity;
import com.lanrazo.weixinrecorded.activity.VideoCounterClockwiseRotateActivity;
import com.lanrazo.weixinrecorded.activity.VideoExtractAudioActivity;
import com.lanrazo.weixinrecorded.activity.VideoReverseActivity;
import com.lanrazo.weixinrecorded.util.SPUtil;
import com.lanrazo.weixinrecorded.util.TimeUtil;
import com.lanrazo.weixinrecordeddemo.adapter.TestAdapter;
import com.lanrazo.weixinrecordeddemo.utils.UtilAd;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is the home screen. Each edit button stores a mode number under SHI_PIN_EDIT_MODE before
 * opening the gallery with CHOOSE_REQUEST. onActivityResult reads that number back to choose the
 * editor. The mode is kept through SPUtil rather than in a field, so it is still there when the
 * result arrives.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Null whenever no playback is active. startRecord, playVideo's replacement branch and
     * onDestroy stop, release and null it, so every lifecycle callback checks for null before
     * touching it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Found in onCreate. Afterward it is read only by playVideo's prepared listener, which resizes
     * its height to match the video's aspect ratio.
     */
    TextureView textureView;
    String file_path;
    // 上一次打开软件的时间
    public static String LAST_TIME_OPEN_SOFTWARE_DATE = "last_time_open_software_date";
    // 软件累计打开次数
    public static String SOFTWARE_OPEN_NUMBERS = "software_open_numbers";
    // 弹窗广告今天展示次数
    public static String TODAY_TAN_KUANG_ADS_SHOW_TIMES = "today_tan_kuang_ads_show_times";
    // 视频编辑模式
    private static String SHI_PIN_EDIT_MODE = "shi_pin_edit_mode";

    /**
     * All setup runs here in order: SDK and library, launch counting and ad rationing, the startup
     * storage request, then one click listener per button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before any click listener below is installed, so no editor can be launched before
        // this setup is done.
        LanSoEditor.initSDK(this, null);
        // The folder name ends with the current time in milliseconds, so each creation of this
        // activity points the SDK at a fresh directory of the form /sdcard/videocut/<millis>/.
        LanSongFileUtil.setFileDir("/sdcard/videocut/"+System.currentTimeMillis()+"/");
        LibyuvUtil.loadLibrary();



        /**
         *  first step : 获取现在的时间
         *  second step : 获取上一次打开软件的时间
         *  third step : 获取"今日弹出广告显示次数"
         *
         *  逻辑 ： 判断两个时间之差是否为同一天
         *          1、 如果是，那么判断"今日弹出广告显示次数"是否小于3次
         *              1.1、如果小于3次，那么播放弹窗广告，并且今日广告播放次数 + 1
         *              1.2、如果大于或者等于3次，那么不做任何操作
         *          2、如果不是，那么播放弹窗广告，并且今日广告播放次数重置为1
         * **/
        // first step : 获取现在的时间
        Date nowTime = new Date();
        // second step : 获取上一次打开软件的时间
        String last_time_open_software_date = (String) SPUtil.get(MainActivity.this,LAST_TIME_OPEN_SOFTWARE_DATE,"");
        // third step : 获取"今日弹出广告显示次数"
        int today_tan_kuang_ads_show_times = (int) SPUtil.get(MainActivity.this,TODAY_TAN_KUANG_ADS_SHOW_TIMES,0);
        // 记录现在的时间距离
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The current time is formatted with the same pattern used when the last-open date is
        // saved, so both strings handed to TimeUtil.getTwoDayNumber share one format. Below, only
        // a result of exactly 0 is treated as the same day.
        long date_diatance_number = TimeUtil.getTwoDayNumber(df.format(new Date()),last_time_open_software_date);
        // Debug output: the day difference and today's ad count, both as read before this launch
        // changes anything.
        System.out.println("date_diatance_number   =====    " + date_diatance_number);
        System.out.println("today_tan_kuang_ads_show_times_num   =====    " + today_tan_kuang_ads_show_times);

        // 判断 软件打开次数
        int software_open_numbers = (int) SPUtil.get(MainActivity.this,SOFTWARE_OPEN_NUMBERS,0);
        // The launch counter is read as 0 on the first launch and stored as 1, then read as 1 and
        // stored as 2. The ad logic therefore first runs on the third launch, when the stored
        // value is 2, and from then on the counter rises by one each launch.
        if (software_open_numbers >= 2){
            // 累计打开
            SPUtil.put(MainActivity.this,SOFTWARE_OPEN_NUMBERS,(software_open_numbers + 1));
            // 判断是否记录过上一次打开的时间
            if (last_time_open_software_date == null || last_time_open_software_date.equals("")){
                // 第一次打开该软件，需要记录当前时间
                SPUtil.put(MainActivity.this,LAST_TIME_OPEN_SOFTWARE_DATE,df.format(nowTime));
                // The first ad shown counts as one for today. While the day difference stays 0,
                // counts of 1 and 2 each allow one more show, so at most three ads appear on that
                // day.
                SPUtil.put(MainActivity.this,TODAY_TAN_KUANG_ADS_SHOW_TIMES,1);
                // 弹出弹窗
                UtilAd.showTanChuAdsDialog(MainActivity.this);
            }else {
                // Any nonzero difference takes the else branch, which shows the ad and resets
                // today's count to 1. Once the count has reached 3, the same-day branch writes
                // nothing, so the saved date stays at the time of the last ad shown.
                if (date_diatance_number == 0){
                    // 同一天
                    if (today_tan_kuang_ads_show_times < 3){
                        // 弹出弹窗广告
                        UtilAd.showTanChuAdsDialog(MainActivity.this);
                        // 更新last_time_open_software_date
                        SPUtil.put(MainActivity.this,LAST_TIME_OPEN_SOFTWARE_DATE,df.format(nowTime));
                        // 更新today_tan_kuang_ads_show_times
                        SPUtil.put(MainActivity.this,TODAY_TAN_KUANG_ADS_SHOW_TIMES,(today_tan_kuang_ads_show_times + 1));
                    }
                }else {
                    // 不是同一天
                    // 弹出弹窗广告
                    UtilAd.showTanChuAdsDialog(MainActivity.this);
                    // 更新last_time_open_software_date
                    SPUtil.put(MainActivity.this,LAST_TIME_OPEN_SOFTWARE_DATE,df.format(nowTime));
                    // 更新today_tan_kuang_ads_show_times
                    SPUtil.put(MainActivity.this,TODAY_TAN_KUANG_ADS_SHOW_TIMES,1);
                }
            }
        }else {
            // Before the third launch only the launch counter moves. No ad is shown, and the saved
            // date and ad count are left as they are.
            SPUtil.put(MainActivity.this,SOFTWARE_OPEN_NUMBERS,software_open_numbers + 1);
        }



        //申请文件读写权限
        AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .requestCode(0)
                .callback(new PermissionListener() {
                    // Both callbacks are empty, so the outcome of this startup storage request is
                    // not acted on. The record button makes its own request and acts on success
                    // there.
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {

                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {

                    }
                }).start();

        textureView = findViewById(R.id.textureView);
        //录视频
        findViewById(R.id.view_Video_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera, microphone and storage are all requested each time the record button is
                // pressed. Recording starts only from onSucceed; a denial reaches the empty
                // onFailed and nothing happens.
                AndPermission.with(MainActivity.this).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .requestCode(0)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                // v is the record button passed to the enclosing onClick.
                                startRecord(v);
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {

                            }
                        }).start();
            }
        });

        // 隐私政策界面
        findViewById(R.id.bt_yin_si_zheng_ce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,PrivacyActivity.class);
                // Request code 1 is the same one the recorder and editors use, so if this screen
                // returns RESULT_OK with data, onActivityResult handles it through that same share
                // branch.
                startActivityForResult(intent,1);
            }
        });

        // 用户协议界面
        findViewById(R.id.yong_hu_xie_yi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,UserAgreementActivity.class);
                // Uses the same request code 1 as the privacy screen above.
                startActivityForResult(intent,1);
            }
        });

        // 视频切割大小
        findViewById(R.id.view_video_cut_size).setOnClickListener(new View.OnClickListener() {
            // The mode must be written before the gallery opens, because the result handler
            // reads it to decide which editor to launch.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,1);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // 视频切割时长
        findViewById(R.id.view_video_cut_time).setOnClickListener(new View.OnClickListener() {
            // Mode 2 sends the chosen video to CutTimeActivity in onActivityResult.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,2);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // 视频变速
        findViewById(R.id.view_video_resize_speed).setOnClickListener(new View.OnClickListener() {
            // Mode 3 has no branch of its own in onActivityResult, so the chosen video goes to
            // EditVideoActivity through the final else.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,3);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // 视频添加文字
        findViewById(R.id.view_video_add_text).setOnClickListener(new View.OnClickListener() {
            // Mode 4, like modes 3, 5 and 6, falls through to EditVideoActivity.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,4);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // 视频添加图标
        findViewById(R.id.view_video_add_icon).setOnClickListener(new View.OnClickListener() {
            // Mode 5 also reaches EditVideoActivity through the final else branch.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,5);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // 视频涂鸦
        findViewById(R.id.view_video_add_tuya).setOnClickListener(new View.OnClickListener() {
            // Mode 6 is the last of the modes served by the EditVideoActivity fallback.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,6);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // 视频镜像
        findViewById(R.id.view_video_mirror_horizontal).setOnClickListener(new View.OnClickListener() {
            // Unlike the single-step buttons, this click saves no mode. The mode is chosen in the
            // dialog's item listener, just before the gallery opens.
            @Override
            public void onClick(View view) {
                // Item order matters: position 0 maps to mode 7 (HorMirrorActivity) and any other
                // position to mode 8 (VerMirrorActivity).
                final ArrayList<DialogMenuItem> mMenuItems2 = new ArrayList<>();
                mMenuItems2.add(new DialogMenuItem("水平镜像", R.drawable.app_icon));
                mMenuItems2.add(new DialogMenuItem("垂直镜像", R.drawable.app_icon));
                final NormalListDialog dialog2 = new NormalListDialog(MainActivity.this, new TestAdapter(MainActivity.this, mMenuItems2));
                dialog2.title("请选择图片张数")//
                        .show(0);

                // The mode is written before PictureSelector opens the gallery, and the dialog is
                // dismissed only after the gallery request is issued.
                dialog2.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,7);
                        }else {
                            SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,8);
                        }
                        //调用相册
                        PictureSelector.create(MainActivity.this)
                                .openGallery((PictureMimeType.ofVideo()))
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(3)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        // Once the dialog closes, only the saved mode carries the user's choice
                        // forward to onActivityResult.
                        dialog2.dismiss();
                    }
                });
            }
        });

        // 视频倒放
        findViewById(R.id.view_video_reverse).setOnClickListener(new View.OnClickListener() {
            // Mode 9 sends the chosen video to VideoReverseActivity.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,9);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // 视频旋转
        findViewById(R.id.view_video_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 becomes mode 10 (VideoClockwiseRotateActivity); any other position
                // becomes mode 11 (VideoCounterClockwiseRotateActivity).
                final ArrayList<DialogMenuItem> mMenuItems2 = new ArrayList<>();
                mMenuItems2.add(new DialogMenuItem("顺时针旋转90度", R.drawable.app_icon));
                mMenuItems2.add(new DialogMenuItem("逆时针旋转90度", R.drawable.app_icon));
                final NormalListDialog dialog2 = new NormalListDialog(MainActivity.this, new TestAdapter(MainActivity.this, mMenuItems2));
                dialog2.title("请选择图片张数")//
                        .show(0);

                // Follows the mirror dialog's order: save the mode, open the gallery, then
                // dismiss.
                dialog2.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,10);
                        }else {
                            SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,11);
                        }
                        //调用相册
                        PictureSelector.create(MainActivity.this)
                                .openGallery((PictureMimeType.ofVideo()))
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(3)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        dialog2.dismiss();
                    }
                });
            }
        });

        // 视频提取音频
        findViewById(R.id.view_video_extract_audio).setOnClickListener(new View.OnClickListener() {
            // Mode 12 sends the chosen video to VideoExtractAudioActivity.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,12);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // 视频转换成GIF
        findViewById(R.id.video_convert_into_gif).setOnClickListener(new View.OnClickListener() {
            // Mode 13 is the only mode onActivityResult checks twice. It first opens
            // ConvertGifActivity, and when that activity returns under request code 1 it selects
            // GifShareActivity instead of VideoShareActivity.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,13);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // MP4视频合并
        findViewById(R.id.video_mp4_contact).setOnClickListener(new View.OnClickListener() {
            // Merging is the only flow that asks the gallery for between 2 and 5 videos. Mode 14
            // makes onActivityResult pass every selected path, not just the first one.
            @Override
            public void onClick(View view) {
                //添加视频
                SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,14);
                //调用相册
                PictureSelector.create(MainActivity.this)
                        .openGallery((PictureMimeType.ofVideo()))
                        .maxSelectNum(5)
                        .minSelectNum(2)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // 图片加工
        findViewById(R.id.view_photo_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with startActivity rather than for a result, so the photo editor returns
                // nothing to onActivityResult and no mode is saved first.
                Intent intent = new Intent();
                intent.setClass(MainActivity.this,PhotoEditActivity.class);
                startActivity(intent);
            }
        });

        // 关闭应用
        findViewById(R.id.activity_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same exit dialog the Back key opens in onKeyDown.
                UtilAd.showExitAppDialog(MainActivity.this);
            }
        });


    }

    /**
     * Starts RecordedActivity under request code 1 and then resets the saved mode to 0, so the
     * recording that returns later goes to VideoShareActivity. Without the reset, a leftover mode
     * 13 would send it to the GIF share screen. Both steps run on the UI thread before any result
     * can arrive.
     */
    public void startRecord(View view){
        Intent intent = new Intent(this,RecordedActivity.class);
        startActivityForResult(intent,1);
        // 正常状态下
        SPUtil.put(MainActivity.this,SHI_PIN_EDIT_MODE,0);

        // Stops and frees any running playback before the recorder screen appears. Setting the
        // field to null is what makes onResume, onPause and onDestroy skip it afterward.
        if(mMediaPlayer!=null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without RESULT_OK, or with null data (for example a cancelled gallery), are
        // ignored entirely.
        if(resultCode == RESULT_OK&&data!=null){
            // Request code 1 carries a finished video back from the recorder or an editor. The
            // chosen share screen receives the same path under the same "intent_path" key.
            if(requestCode == 1){
                // 正常模式
                int share_mode = (int)SPUtil.get(MainActivity.this,SHI_PIN_EDIT_MODE,0);

                // Example: the GIF button saved 13, ConvertGifActivity returned, and the mode is
                // still 13 here, so GifShareActivity opens. After a recording the mode is 0, so
                // VideoShareActivity opens.
                if (share_mode == 13){
                    String recordVideoUrl = data.getStringExtra("intent_path");
                    System.out.println("  videoPath  ======   "+recordVideoUrl);
                    Intent intent = new Intent(this, GifShareActivity.class);
                    intent.putExtra("intent_path",recordVideoUrl);
                    startActivity(intent);
                }else {
                    String recordVideoUrl = data.getStringExtra("intent_path");
                    System.out.println("  videoPath  ======   "+recordVideoUrl);
                    Intent intent = new Intent(this, VideoShareActivity.class);
                    intent.putExtra("intent_path",recordVideoUrl);
                    startActivity(intent);
                }
            }else if (requestCode == PictureConfig.CHOOSE_REQUEST){
                // The selection is copied into a new list. Every branch except merging reads only
                // the first entry, so it relies on the gallery returning at least one item.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                List<LocalMedia> result = new ArrayList<>();
                result.addAll(selectList);
                System.out.println("selectList.size()  ======   "+result.size());
                // 视频处理状态
                int video_edit_mode = (int) SPUtil.get(MainActivity.this,SHI_PIN_EDIT_MODE,0);
                // The mode is read with a default of 0. Any value without its own branch,
                // including 0 and 3 to 6, reaches EditVideoActivity in the final else. Every
                // editor opens under request code 1, so its output flows back into the share
                // branch above.
                if (video_edit_mode == 1){
                    // 视频剪切大小
                    Intent intent = new Intent(MainActivity.this, CutSizeActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }else if (video_edit_mode == 2){
                    // 视频剪切时长
                    Intent intent = new Intent(MainActivity.this, CutTimeActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }else if (video_edit_mode == 7){
                    // 水平镜像
                    Intent intent = new Intent(MainActivity.this, HorMirrorActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }else if (video_edit_mode == 8){
                    // 垂直镜像
                    Intent intent = new Intent(MainActivity.this, VerMirrorActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }else if (video_edit_mode == 9){
                    // 视频倒放
                    Intent intent = new Intent(MainActivity.this, VideoReverseActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }else if (video_edit_mode == 10){
                    // 视频顺时针旋转
                    Intent intent = new Intent(MainActivity.this, VideoClockwiseRotateActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }else if (video_edit_mode == 11){
                    // 视频逆时针旋转
                    Intent intent = new Intent(MainActivity.this, VideoCounterClockwiseRotateActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }else if (video_edit_mode == 12){
                    // 视频提取音频
                    Intent intent = new Intent(MainActivity.this, VideoExtractAudioActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }else if (video_edit_mode == 13){
                    // 视频转GIF
                    Intent intent = new Intent(MainActivity.this, ConvertGifActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }else if (video_edit_mode == 14){
                    // MP4视频合并
                    Intent intent = new Intent(MainActivity.this, ContactMp4Activity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    // Collects all selected paths in the order obtainMultipleResult returned them;
                    // three picks give a list of three paths.
                    List<String> videoList = new ArrayList<>();
                    for (int i=0;i<result.size();i++){
                        videoList.add(result.get(i).getPath());
                    }
                    Bundle bundle = new Bundle();
                    // The cast works because the list is a java.util.ArrayList, which implements
                    // Serializable. ContactMp4Activity receives it under "contacted_mp4_list"
                    // instead of "intent_path".
                    bundle.putSerializable("contacted_mp4_list",(Serializable)videoList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,1);
                }else{
                    // 视频编辑模式
                    Intent intent = new Intent(MainActivity.this, EditVideoActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+result.get(0).getPath());
                    intent.putExtra("intent_path",result.get(0).getPath());
                    startActivityForResult(intent,1);
                }

            }
        }
    }


    //播放视频
    private void playVideo(String path, SurfaceTexture surface){
        // Any exception from setDataSource, setSurface or prepareAsync is caught here and only
        // printed.
        try {
            // Both branches build the same looping player on a new Surface over the given texture.
            // The else branch first stops and releases the old player, so only one player is held
            // at a time.
            if(mMediaPlayer == null){
                mMediaPlayer=new MediaPlayer();
                //设置要播放的文件
                mMediaPlayer.setDataSource(path);
                //创建Surface对象，并把SurfaceTexture作为其参数传进
                mMediaPlayer.setSurface(new Surface(surface));
                //设置循环播放
                mMediaPlayer.setLooping(true);
                //异步准备,准备就绪会回调onPrepared()方法
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Runs when prepareAsync completes: playback starts, then the TextureView
                    // height is set to its width divided by the video's width/height ratio.
                    // Example: a 1920x1080 video gives a ratio of about 1.778, so a view 1080 px
                    // wide becomes 607 px tall after the int cast.
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        //start播放
                        mp.start();
                        //获得视频的宽高比
                        float videoRatio = mp.getVideoWidth() * 1.0f / mp.getVideoHeight();
                        //根据视频的属性调整TextureView的大小
                        int width=textureView.getWidth();
                        ViewGroup.LayoutParams para = textureView.getLayoutParams();
                        para.height = (int) (width / videoRatio) ;
                        textureView.setLayoutParams(para);
                    }
                });
            }else {
                // Stops and then releases the current player before the field is replaced, so the
                // old native player is freed before a new one is created.
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer=null;
                mMediaPlayer=new MediaPlayer();
                //设置要播放的文件
                mMediaPlayer.setDataSource(path);
                //创建Surface对象，并把SurfaceTexture作为其参数传进
                mMediaPlayer.setSurface(new Surface(surface));
                //设置循环播放
                mMediaPlayer.setLooping(true);
                //异步准备,准备就绪会回调onPrepared()方法
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        //start播放
                        mp.start();
                        //获得视频的宽高比
                        float videoRatio = mp.getVideoWidth() * 1.0f / mp.getVideoHeight();
                        //根据视频的属性调整TextureView的大小
                        int width=textureView.getWidth();
                        ViewGroup.LayoutParams para = textureView.getLayoutParams();
                        para.height = (int) (width / videoRatio) ;
                        textureView.setLayoutParams(para);
                    }
                });
            }
            //异步准备
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback when the screen returns and a player still exists. startRecord and
        // onDestroy null the field, so nothing resumes after a recording has been started.
        if(mMediaPlayer != null){
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isPlaying check limits pause to a player that is actually playing.
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native player together with the activity; nulling the field keeps the other
        // null checks consistent.
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down action of Back is intercepted. Returning true stops the default Back
        // handling, which would finish the activity, so the exit dialog decides instead.
        if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() ==KeyEvent.ACTION_DOWN){
            UtilAd.showExitAppDialog(MainActivity.this);
            // 返回true，不执行父类点击事件
            return true;
        }

        // Every other key, and Back events that are not ACTION_DOWN, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
