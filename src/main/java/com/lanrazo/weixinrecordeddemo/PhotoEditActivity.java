/*
 * Hub screen for single-image editing: each tool button stores a mode number in SPUtil and opens a
 * one-image gallery picker, and onActivityResult reads that mode back to hand the picked path to
 * the matching editor. Editors come back through onActivityResult under request code 1,
 * ACTION_REQUEST_EDITIMAGE or UCrop.REQUEST_CROP, while the puzzle flow returns through a callback
 * instead. Each of these result paths loads the image into iv_photo, stores its path in file_path
 * and shows video_editor_layout. Each then runs the same ad gate, which reads and updates three
 * SPUtil counters. The share buttons set share_mode and open a confirm dialog that sends file_path
 * to the chosen target.
 */
package com.lanrazo.weixinrecordeddemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.PuzzleCallback;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.yalantis.ucrop.UCrop;
import com.lanrazo.weixinrecorded.activity.EditVideoActivity;
import com.lanrazo.weixinrecorded.util.SPUtil;
import com.lanrazo.weixinrecorded.util.TimeUtil;
import com.lanrazo.weixinrecordeddemo.adapter.TestAdapter;
import com.lanrazo.weixinrecordeddemo.utils.FileUtils;
import com.lanrazo.weixinrecordeddemo.utils.GlideEngine;
import com.lanrazo.weixinrecordeddemo.utils.UtilAd;
import com.lanrazo.weixinrecordeddemo.utils.UtilApplication;
import com.lanrazo.weixinrecordeddemo.view.MyDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoEditActivity extends AppCompatActivity
{

    TextureView textureView;

    /**
     * Result panel: made visible whenever an edited image comes back, and hidden again by its
     * close button or by the first back press.
     */
    private View video_editor_layout;
    /**
     * Preview of the latest picked or edited image, filled with BitmapFactory.decodeFile on the
     * main thread; when a file cannot be decoded, decodeFile returns null and the preview is
     * cleared.
     */
    private ImageView iv_photo;

    /**
     * Request code passed to EditImageActivity.start. onActivityResult matches on it, so it must
     * stay different from 1, CHOOSE_REQUEST and UCrop.REQUEST_CROP.
     */
    public static final int ACTION_REQUEST_EDITIMAGE = 199;

    /**
     * SPUtil key for the time, formatted yyyy-MM-dd HH:mm:ss, at which the ad gate last showed an
     * ad; an empty value means the gate has not yet stored one.
     */
    public static String LAST_TIME_OPEN_SOFTWARE_DATE = "last_time_open_software_date";

    /**
     * SPUtil key for how many gate ads were shown in the current date window; it is reset to 1
     * when the date check reports a non-zero distance, and it stops at 3 because the cap check
     * then skips both the ad and the update.
     */
    public static String TODAY_TAN_KUANG_ADS_SHOW_TIMES = "today_tan_kuang_ads_show_times";

    /**
     * SPUtil key counting how many times the ad gate has run; while the count is below 2 the gate
     * only increments it, so the first two edit results never show an ad.
     */
    public static String SOFTWARE_OPEN_NUMBERS = "software_open_numbers";

    /**
     * Path of the latest result image, read by the share dialog's confirm button; it stays null
     * until some result arrives, and sharing then shows a toast instead.
     */
    String file_path;

    /**
     * SPUtil key holding which tool the next gallery pick (CHOOSE_REQUEST) goes to. It is stored
     * rather than passed along, because the pick result carries no tool id.
     */
    private static String SHI_PIN_EDIT_MODE = "shi_pin_edit_mode";
    private MediaPlayer mMediaPlayer;
    /**
     * Share target picked by the last share button (0, 1 or 2); it is only read when the confirm
     * button is pressed, and any value other than 0 or 1 goes to the moment share.
     */
    int share_mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_edit);

        textureView = findViewById(R.id.textureView);
        video_editor_layout = findViewById(R.id.video_editor_layout);
        iv_photo = findViewById(R.id.iv_photo);
        // Close only hides the panel; file_path and the preview keep the last result.
        findViewById(R.id.close_share_layout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                video_editor_layout.setVisibility(View.INVISIBLE);
            }
        });

        // 图片添加文字
        findViewById(R.id.view_photo_add_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mode 1 routes the next pick to AddTextActivity. The mode has to be written
                // before the picker opens, because onActivityResult reads it back from SPUtil and
                // the pick result itself cannot tell the tools apart; the other tool buttons
                // differ only in the number stored.
                SPUtil.put(PhotoEditActivity.this,SHI_PIN_EDIT_MODE,1);

                // minSelectNum(1) is what lets the pick handler read get(0) without a size check.
                PictureSelector.create(PhotoEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)   // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

            }
        });

        // 图片美化
        findViewById(R.id.view_photo_enhance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mode 2 routes the pick to EnhanceActivity, which returns under request code 1.
                SPUtil.put(PhotoEditActivity.this,SHI_PIN_EDIT_MODE,2);

                PictureSelector.create(PhotoEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)   // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

            }
        });

        // 添加水印
        findViewById(R.id.view_add_water_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Mode 3 routes the pick to AddWatermarkActivity, which returns under request code
                // 1.
                SPUtil.put(PhotoEditActivity.this,SHI_PIN_EDIT_MODE,3);

                PictureSelector.create(PhotoEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)   // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

            }
        });

        // 图片打马赛克
        findViewById(R.id.view_photo_mosaic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Mode 4 routes the pick to MosaicActivity, which returns under request code 1.
                SPUtil.put(PhotoEditActivity.this,SHI_PIN_EDIT_MODE,4);

                PictureSelector.create(PhotoEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)   // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

            }
        });

        // 图片添加涂鸦
        findViewById(R.id.view_photo_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Mode 5 routes the pick to DrawBaseActivity, which returns under request code 1.
                SPUtil.put(PhotoEditActivity.this,SHI_PIN_EDIT_MODE,5);

                PictureSelector.create(PhotoEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)   // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

            }
        });


        // 图片裁剪
        findViewById(R.id.view_photo_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Mode 6 sends the pick to UCrop, whose result comes back under UCrop.REQUEST_CROP
                // rather than 1.
                SPUtil.put(PhotoEditActivity.this,SHI_PIN_EDIT_MODE,6);

                PictureSelector.create(PhotoEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)   // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

            }
        });


        //图片旋转
        findViewById(R.id.view_photo_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Mode 7 sends the pick to RevolveActivity, which receives the path under
                // "intent_path" instead of "camera_path".
                SPUtil.put(PhotoEditActivity.this,SHI_PIN_EDIT_MODE,7);

                PictureSelector.create(PhotoEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)   // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

            }
        });


        // 图片综合编辑
        findViewById(R.id.view_photo_combine_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Mode 8 sends the pick to EditImageActivity, which returns under
                // ACTION_REQUEST_EDITIMAGE.
                SPUtil.put(PhotoEditActivity.this,SHI_PIN_EDIT_MODE,8);

                PictureSelector.create(PhotoEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)   // 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

            }
        });


        // 图片转gif
        findViewById(R.id.gif_maker_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a result request, so nothing the GIF screen produces reaches
                // file_path, the panel or the ad gate.
                Intent  intent = new Intent(PhotoEditActivity.this,GifMakerActivity.class);
                startActivity(intent);
            }
        });

        //拼长图
        findViewById(R.id.view_pin_chang_tu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also started without a result request, so it does not update file_path or run
                // the ad gate.
                Intent  intent = new Intent(PhotoEditActivity.this,PinChangTuActivity.class);
                startActivity(intent);
            }
        });

        //趣味拼图
        findViewById(R.id.view_qu_wei_pin_tu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Builds eight menu rows labelled with counts 2 to 9: i runs from 1 to 8 and each
                // label shows i+1.
                ArrayList<DialogMenuItem> mMenuItems = new ArrayList<>();
                for (int i = 1; i < 9; i++) {
                    mMenuItems.add(new DialogMenuItem("图片张数： "+(i+1), R.drawable.app_icon));
                }
                TestAdapter adapter = new TestAdapter(PhotoEditActivity.this, mMenuItems);
                NormalListDialog dialog = new NormalListDialog(PhotoEditActivity.this, adapter);
                dialog.title("请选择图片张数").show(0);

                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The tapped row maps back to its label: position 0 is the "2" row, and
                        // setCount(position+2) gives 2; the last row, position 7, gives 9.
                        EasyPhotos.createAlbum(PhotoEditActivity.this,false,false,GlideEngine.getInstance())
                                .setCount(position+2)//参数说明：最大可选择图片数
                                .setPuzzleMenu(false)//参数说明：是否显示原图/拼图选择菜单
                                .setFileProviderAuthority("com.example.videocut.fileprovider")//参数说明：FileProvider配置
                                .start(new SelectCallback() {
                                    @Override
                                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {

                                        // The chosen photos go straight into the puzzle editor;
                                        // its result callback below repeats the panel update and
                                        // ad gate that onActivityResult runs for the other tools.
                                        EasyPhotos.startPuzzleWithPhotos(PhotoEditActivity.this,
                                                photos,
                                                Environment.getExternalStorageDirectory().getAbsolutePath(),
                                                "AlbumBuilder",
                                                false,
                                                GlideEngine.getInstance(), new PuzzleCallback() {
                                                    @Override
                                                    public void onResult(Photo photo) {

                                                        System.out.println("file_path ======   "+file_path );
                                                        // The puzzle's output path becomes file_path, so the
                                                        // share dialog sends the puzzle image.
                                                        file_path = photo.path+"";
                                                        iv_photo.setImageBitmap(BitmapFactory.decodeFile(file_path));
                                                        video_editor_layout.setVisibility(View.VISIBLE);


                                                        // Ad gate, repeated word for word after every kind
                                                        // of result in onActivityResult; changing its rules
                                                        // means changing all four copies. It reads the
                                                        // stored ad date, the ad count for the current
                                                        // window and the run count from SPUtil, with an
                                                        // empty string and zeros as first-use defaults.
                                                        Date cunrentDate = new Date();
                                                        String lastOpenDate = (String) SPUtil.get(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, "");

                                                        int today_tan_kuang_ads_show_times_num = (int) SPUtil.get(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 0);

                                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        // The current time is formatted with the same
                                                        // pattern used when storing the date, so both
                                                        // arguments to TimeUtil.getTwoDayNumber share one
                                                        // format; a result of 0 takes the capped branch
                                                        // below.
                                                        long date_diatance_number = TimeUtil.getTwoDayNumber(simpleDateFormat.format(new Date()), lastOpenDate);
                                                        System.out.println("date_diatance_number   =====    " + date_diatance_number);
                                                        System.out.println("today_tan_kuang_ads_show_times_num   =====    " + today_tan_kuang_ads_show_times_num);

                                                        int software_open_numbers = (int) SPUtil.get(PhotoEditActivity.this, SOFTWARE_OPEN_NUMBERS, 0);

                                                        // Worked run: at counts 0 and 1 the gate only
                                                        // increments. At 2, with no stored date, it stores
                                                        // now, sets the window count to 1 and shows an ad.
                                                        // Later runs with distance 0 show ads at counts 1
                                                        // and 2, raising the count to 3. At count 3 they do
                                                        // nothing and leave the stored date alone. A
                                                        // non-zero distance shows an ad and resets the count
                                                        // to 1.
                                                        if(software_open_numbers<2){
                                                            SPUtil.put(PhotoEditActivity.this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);
                                                        }else{
                                                            // From the third run on, the counter still rises
                                                            // with every result before the date checks.
                                                            SPUtil.put(PhotoEditActivity.this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);

                                                            // An empty string is the SPUtil default used above,
                                                            // so this branch means a date has been stored
                                                            // before.
                                                            if (lastOpenDate != null && !lastOpenDate.equals("")) {

                                                                if (date_diatance_number == 0) {
                                                                    // Cap of three ads per window: the first-run branch
                                                                    // already counts as 1, so counts 1 and 2 pass and
                                                                    // count 3 blocks.
                                                                    if (today_tan_kuang_ads_show_times_num < 3) {
                                                                        UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                                                                        SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                                                                        SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, today_tan_kuang_ads_show_times_num + 1);
                                                                    }
                                                                } else {

                                                                    // A new distance starts a fresh window: the count
                                                                    // goes back to 1, counting this ad, and the stored
                                                                    // date moves to now.
                                                                    UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                                                                    SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                                                                    SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                                                                }
                                                            } else {
                                                                // First gate pass that reaches the date check: store
                                                                // the current time and count this ad as the first of
                                                                // its window.
                                                                SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                                                                SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                                                                UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                        Toast.makeText(PhotoEditActivity.this, "Cancel", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                    }

                                    @Override
                                    public void onCancel() {
                                        Toast.makeText(PhotoEditActivity.this, "Cancel", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // The dialog is dismissed right after the album opens; the album and
                        // puzzle callbacks hold the activity, not the dialog, so they still run
                        // after it is gone.
                        dialog.dismiss();

                    }
                });


            }
        });

        //分享到微信好友
        findViewById(R.id.bt_weixin_frieng_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The share buttons only choose the target; the share itself happens in the
                // dialog's confirm button, which reads share_mode at that moment.
                share_mode = 0;
                showShareConfirmDialog(PhotoEditActivity.this);
            }
        });

        //分享到QQ好友
        findViewById(R.id.bt_qq_frieng_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_mode = 1;
                showShareConfirmDialog(PhotoEditActivity.this);
            }
        });

        //分享到微信朋友圈
        findViewById(R.id.bt_weixin_pengyouquan_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_mode = 2;
                showShareConfirmDialog(PhotoEditActivity.this);
            }
        });

        // 返回按钮
        findViewById(R.id.activity_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Single return point for the picker and every editor. Only RESULT_OK with non-null data is
     * handled, so a cancelled or empty return leaves the panel, the preview and file_path
     * unchanged. Request code 1 is shared by every tool started with
     * startActivityForResult(intent, 1), so each of them has to return its output path under
     * "camera_path".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data!=null) {
            //编辑页面返回
            if (requestCode == 1) {
                // Shows the panel and the preview, then loads the returned path; if the reply has
                // no "camera_path" extra, getStringExtra yields null and the share dialog will
                // refuse to share.
                video_editor_layout.setVisibility(View.VISIBLE);
                iv_photo.setVisibility(View.VISIBLE);
                file_path = data.getStringExtra("camera_path");
                iv_photo.setImageBitmap(BitmapFactory.decodeFile(file_path ));


                // Same ad gate as in the puzzle callback, run once for each returned result.
                Date cunrentDate = new Date();
                String lastOpenDate = (String) SPUtil.get(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, "");

                int today_tan_kuang_ads_show_times_num = (int) SPUtil.get(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 0);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long date_diatance_number = TimeUtil.getTwoDayNumber(simpleDateFormat.format(new Date()), lastOpenDate);
                System.out.println("date_diatance_number   =====    " + date_diatance_number);
                System.out.println("today_tan_kuang_ads_show_times_num   =====    " + today_tan_kuang_ads_show_times_num);

                int software_open_numbers = (int) SPUtil.get(PhotoEditActivity.this, SOFTWARE_OPEN_NUMBERS, 0);
                if(software_open_numbers<2){
                    SPUtil.put(PhotoEditActivity.this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);
                }else{
                    SPUtil.put(PhotoEditActivity.this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);
                    if (lastOpenDate != null && !lastOpenDate.equals("")) {

                        if (date_diatance_number == 0) {
                            if (today_tan_kuang_ads_show_times_num < 3) {
                                UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                                SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                                SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, today_tan_kuang_ads_show_times_num + 1);
                            }
                        } else {

                            UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                            SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                            SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                        }
                    } else {
                        SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                        SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                        UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                    }
                }
            }

            else if(requestCode == PictureConfig.CHOOSE_REQUEST){

                // The selection is copied and its first entry drives everything below; the preview
                // updates at once, but the panel only opens when the editor returns.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                List<LocalMedia> selectList_mode1 = new ArrayList<>();
                 selectList_mode1.addAll(selectList);
                System.out.println("selectList.size()  ======   "+ selectList_mode1.size());
                iv_photo.setImageBitmap(BitmapFactory.decodeFile(selectList_mode1.get(0).getPath()));
                // Reads back the mode stored by the tool button; the default 0, like any value not
                // matched below, falls to the final else branch and opens EditVideoActivity with
                // the path under "intent_path".
                int shi_pin_edit_mode = (int) SPUtil.get(PhotoEditActivity.this, SHI_PIN_EDIT_MODE, 0);
                if (shi_pin_edit_mode == 1) { // 传入图片给添加文字


                    // The text, enhance, watermark, mosaic and draw editors each get the path as
                    // "camera_path" and reply under request code 1.
                    Intent intent = new Intent(PhotoEditActivity.this, AddTextActivity.class);

                    System.out.println("selectList.get(0).getPath()  ======   "+ selectList_mode1.get(0).getPath());

                    intent.putExtra("camera_path", selectList_mode1.get(0).getPath());
                    startActivityForResult(intent, 1);

                } else if (shi_pin_edit_mode == 2) {

                    // 传入图片给图片美化
                    Intent intent = new Intent(PhotoEditActivity.this, EnhanceActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+ selectList_mode1.get(0).getPath());
                    intent.putExtra("camera_path", selectList_mode1.get(0).getPath());
                    startActivityForResult(intent, 1);

                } else if (shi_pin_edit_mode == 3) { // 传入图片给添加水印


                    Intent intent = new Intent(PhotoEditActivity.this, AddWatermarkActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+ selectList_mode1.get(0).getPath());
                    intent.putExtra("camera_path", selectList_mode1.get(0).getPath());
                    startActivityForResult(intent, 1);

                } else if (shi_pin_edit_mode == 4) { // 传入图片给马赛克

                    Intent intent = new Intent(PhotoEditActivity.this, MosaicActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+ selectList_mode1.get(0).getPath());
                    intent.putExtra("camera_path", selectList_mode1.get(0).getPath());
                    startActivityForResult(intent, 1);

                } else if (shi_pin_edit_mode == 5) { // 传入图片给涂鸦

                    Intent intent = new Intent(PhotoEditActivity.this, DrawBaseActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+ selectList_mode1.get(0).getPath());
                    intent.putExtra("camera_path", selectList_mode1.get(0).getPath());
                    startActivityForResult(intent, 1);

                } else if (shi_pin_edit_mode == 6) { // 传入图片给裁剪
                    // Cropping writes into a fresh file from FileUtils.genEditFile. The crop frame
                    // is fixed at 4:3, the output is capped at 10000 by 10000 pixels, and the
                    // result comes back under UCrop.REQUEST_CROP.
                    UCrop.of(Uri.fromFile(new File(selectList_mode1.get(0).getPath())), Uri.fromFile(FileUtils.genEditFile()))
                            .withAspectRatio(4, 3)
                            .withMaxResultSize(10000, 10000)
                            .start(PhotoEditActivity.this);


                } else if (shi_pin_edit_mode == 7) { // 传入图片给图片旋转

                    // Unlike the other tools, RevolveActivity takes the path as "intent_path". It
                    // is still started under request code 1, so its reply is read from
                    // "camera_path".
                    Intent intent = new Intent(PhotoEditActivity.this, RevolveActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+ selectList_mode1.get(0).getPath());
                    intent.putExtra("intent_path",  selectList_mode1.get(0).getPath());
                    startActivityForResult(intent, 1);

                } else if (shi_pin_edit_mode == 8) { // 传入图片给综合编辑


                    // The multi-tool editor gets the source path plus a new output file path, and
                    // its reply is routed by ACTION_REQUEST_EDITIMAGE.
                    File file = FileUtils.genEditFile();
                    EditImageActivity.start(PhotoEditActivity.this, selectList_mode1.get(0).getPath(), file.getAbsolutePath(), ACTION_REQUEST_EDITIMAGE);


                } else if (shi_pin_edit_mode == 9) {
                    // 传入图片给变形
                    Intent intent = new Intent(PhotoEditActivity.this, WarpActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+ selectList_mode1.get(0).getPath());
                    intent.putExtra("camera_path", selectList_mode1.get(0).getPath());
                    startActivityForResult(intent, 1);

                }
                else {
                    Intent intent = new Intent(PhotoEditActivity.this, EditVideoActivity.class);
                    System.out.println("selectList.get(0).getPath()  ======   "+ selectList_mode1.get(0).getPath());
                    intent.putExtra("intent_path",  selectList_mode1.get(0).getPath());
                    startActivityForResult(intent, 1);

                }

            }

            //高级编辑功能
            else if (requestCode == ACTION_REQUEST_EDITIMAGE) {
                // When the editor reports an edit through "image_is_edit", the "extra_output" path
                // is shown in a toast. Otherwise the path under "file_path" is used instead;
                // either way the result becomes file_path and the preview.
                video_editor_layout.setVisibility(View.VISIBLE);
                iv_photo.setVisibility(View.VISIBLE);
                String newFilePath = data.getStringExtra("extra_output");
                if (data.getBooleanExtra("image_is_edit", false)) {
                    Toast.makeText(PhotoEditActivity.this, getString(R.string.save_path, newFilePath), Toast.LENGTH_LONG).show();
                } else {
                    newFilePath = data.getStringExtra("file_path");
                }
                file_path = newFilePath;
                iv_photo.setImageBitmap(BitmapFactory.decodeFile(file_path));

                // Same ad gate as in the puzzle callback.
                Date cunrentDate = new Date();
                String lastOpenDate = (String) SPUtil.get(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, "");

                int today_tan_kuang_ads_show_times_num = (int) SPUtil.get(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 0);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long date_diatance_number = TimeUtil.getTwoDayNumber(simpleDateFormat.format(new Date()), lastOpenDate);
                System.out.println("date_diatance_number   =====    " + date_diatance_number);
                System.out.println("today_tan_kuang_ads_show_times_num   =====    " + today_tan_kuang_ads_show_times_num);
                int software_open_numbers = (int) SPUtil.get(PhotoEditActivity.this, SOFTWARE_OPEN_NUMBERS, 0);

                if(software_open_numbers<2){
                    SPUtil.put(PhotoEditActivity.this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);
                }else{
                    SPUtil.put(PhotoEditActivity.this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);
                    if (lastOpenDate != null && !lastOpenDate.equals("")) {

                        if (date_diatance_number == 0) {
                            if (today_tan_kuang_ads_show_times_num < 3) {
                                UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                                SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                                SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, today_tan_kuang_ads_show_times_num + 1);
                            }
                        } else {

                            UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                            SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                            SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                        }
                    } else {
                        SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                        SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                        UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                    }
                }
            }


            //裁剪返回
            else if (requestCode == UCrop.REQUEST_CROP) {
                video_editor_layout.setVisibility(View.VISIBLE);
                iv_photo.setVisibility(View.VISIBLE);
                // UCrop.getOutput returns the crop result Uri; its getPath gives a usable file
                // path because the destination was built with Uri.fromFile.
                final Uri resultUri = UCrop.getOutput(data);
                file_path = resultUri.getPath();
                iv_photo.setImageBitmap(BitmapFactory.decodeFile(file_path));


                // Same ad gate as in the puzzle callback.
                Date cunrentDate = new Date();
                String lastOpenDate = (String) SPUtil.get(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, "");

                int today_tan_kuang_ads_show_times_num = (int) SPUtil.get(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 0);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long date_diatance_number = TimeUtil.getTwoDayNumber(simpleDateFormat.format(new Date()), lastOpenDate);
                System.out.println("date_diatance_number   =====    " + date_diatance_number);
                System.out.println("today_tan_kuang_ads_show_times_num   =====    " + today_tan_kuang_ads_show_times_num);

                int software_open_numbers = (int) SPUtil.get(PhotoEditActivity.this, SOFTWARE_OPEN_NUMBERS, 0);

                if(software_open_numbers<2){
                    SPUtil.put(PhotoEditActivity.this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);
                }else{
                    SPUtil.put(PhotoEditActivity.this,SOFTWARE_OPEN_NUMBERS,software_open_numbers+1);
                    if (lastOpenDate != null && !lastOpenDate.equals("")) {

                        if (date_diatance_number == 0) {
                            if (today_tan_kuang_ads_show_times_num < 3) {
                                UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                                SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                                SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, today_tan_kuang_ads_show_times_num + 1);
                            }
                        } else {
                            UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                            SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                            SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                        }
                    } else {
                        SPUtil.put(PhotoEditActivity.this, LAST_TIME_OPEN_SOFTWARE_DATE, simpleDateFormat.format(cunrentDate));
                        SPUtil.put(PhotoEditActivity.this, TODAY_TAN_KUANG_ADS_SHOW_TIMES, 1);
                        UtilAd.showTanChuAdsDialog(PhotoEditActivity.this);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player paused in onPause; when no player exists, nothing happens.
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop, release, then null the field, so the onResume and onPause checks never touch a
        // released player.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the result panel if it is open and consumes the key. When the panel is
        // already hidden, finish() runs and the event still goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(video_editor_layout.getVisibility()==View.VISIBLE){
                video_editor_layout.setVisibility(View.INVISIBLE);
                return true;
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new share confirm dialog on each call; the share target comes from share_mode,
     * which the calling button sets beforehand.
     */
    public void showShareConfirmDialog(Activity activity) {

        View shareDialogViewContainer = LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout, null);

        MyDialog shareDialog = new MyDialog(activity, shareDialogViewContainer, R.style.PrivacyThemeDialog);

        Window dialogWindow = shareDialog.getWindow();
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The dialog width is 96% of the display width, truncated to an int: a 1080-pixel display
        // gives 1036.
        lp.width = (int) (d.getWidth() * 0.96); //宽度
        dialogWindow.setAttributes(lp);

        shareDialogViewContainer.findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });

        shareDialogViewContainer.findViewById(R.id.cancel_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });

        // Confirm: with no result yet, a toast is shown and the dialog stays open. Otherwise
        // share_mode 0 and 1 pick their targets, any other value (in practice 2) uses
        // shareImageWechatMoment, and then the dialog closes.
        shareDialogViewContainer.findViewById(R.id.confirm_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (file_path == null) {
                    Toast.makeText(PhotoEditActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (share_mode == 0) {
                    UtilApplication.shareImageWechatFriend(PhotoEditActivity.this, file_path);
                } else if (share_mode == 1) {
                    UtilApplication.shareImageToQQ(PhotoEditActivity.this, file_path);
                } else {
                    UtilApplication.shareImageWechatMoment(PhotoEditActivity.this, file_path);
                }

                shareDialog.dismiss();
            }
        });

        // The dialog's container view also hosts an ad placed by UtilAd.showCustomAd.
        LinearLayout container = shareDialogViewContainer.findViewById(R.id.container);
        UtilAd.showCustomAd(container, activity);
        // Not cancelable, so the back key and outside taps do not close it; only close, cancel or
        // a confirm with a result dismiss it.
        shareDialog.setCancelable(false);
        shareDialog.show();
    }

}
