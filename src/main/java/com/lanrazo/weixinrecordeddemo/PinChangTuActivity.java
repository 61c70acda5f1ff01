/*
 * Lets the user pick three to nine gallery images, stitch them into one long image either top to
 * bottom or side by side, show it, save it as a JPEG and share the saved file. The merge button's
 * menu sets pin_chang_tu_mode and opens the picker. onActivityResult stores the picks in
 * images_list and starts BackImageMerge, which merges them off the main thread. Its onPostExecute
 * shows the result and calls saveBitmap, which sets file_path. The share buttons set share_mode
 * and open showShareConfirmDialog, whose confirm button reads both fields, so sharing works only
 * after a merge has been saved.
 */
package com.lanrazo.weixinrecordeddemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lanrazo.weixinrecordeddemo.adapter.TestAdapter;
import com.lanrazo.weixinrecordeddemo.utils.Constants;
import com.lanrazo.weixinrecordeddemo.utils.UtilAd;
import com.lanrazo.weixinrecordeddemo.utils.UtilApplication;
import com.lanrazo.weixinrecordeddemo.view.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PinChangTuActivity extends AppCompatActivity {

    /**
     * Progress dialog shown in onActivityResult just before the merge task starts and dismissed in
     * onPostExecute, whether or not a bitmap came back.
     */
    private AlertDialog alertDialog;

    private ImageView imageview_long_vertical;


    private ImageView imageview_long_horizontal;

    /**
     * Picked images, written by onActivityResult and read by the background merge task; stays null
     * until the first successful pick.
     */
    List<LocalMedia> images_list;

    /**
     * 0 selects the vertical merge and layout; any other value selects the horizontal one. Both
     * doInBackground and onPostExecute read it, so it must not change while a merge runs.
     */
    int pin_chang_tu_mode=0;

    int share_mode=0;  // 0 微信    1 qq   2 微信朋友圈

    /**
     * Absolute path of the last saved merge, or null when nothing has been saved or the last write
     * failed; the share confirm button refuses to share while it is null.
     */
    String file_path;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_chang_tu_layout);

        imageview_long_vertical = findViewById(R.id.imageview_long_vertical);
        imageview_long_horizontal = findViewById(R.id.imageview_long_horizontal);

        alertDialog = new AlertDialog.Builder(this).setView(new ProgressBar(PinChangTuActivity.this)).setMessage("正在拼接图片").create();

        // Position 0 of the menu means a vertical merge, and any other position means horizontal.
        // The mode is recorded before the picker opens, so onActivityResult does not need to know
        // which item was chosen.
        findViewById(R.id.image_merge_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<DialogMenuItem> menuItems = new ArrayList<>();
                menuItems.add(new DialogMenuItem("垂直方向拼长图", R.drawable.app_icon));
                menuItems.add(new DialogMenuItem("水平方向拼长图", R.drawable.app_icon));

                final NormalListDialog dialog = new NormalListDialog(PinChangTuActivity.this, new TestAdapter(PinChangTuActivity.this, menuItems));
                dialog.title("请选择图片张数").show(0);
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(position == 0) {

                            pin_chang_tu_mode =0;
                        }
                        else
                        {
                            pin_chang_tu_mode  =1;
                        }
                        // The request code must match the case in onActivityResult, or the picked
                        // images are never merged.
                        PictureSelector.create(PinChangTuActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(9)
                                .minSelectNum(3)
                                .imageSpanCount(3)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        dialog.dismiss();
                    }
                });
            }
        });

        // Works like the back key: the first press hides whichever result layout is showing, and
        // only a press with neither visible closes the activity.
        findViewById(R.id.activity_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(findViewById(R.id.vertical_layout).getVisibility() == View.VISIBLE ) {
                    findViewById(R.id.vertical_layout).setVisibility(View.GONE);
                    return;
                }

                if(findViewById(R.id.horizontal_layout).getVisibility() == View.VISIBLE ) {
                    findViewById(R.id.horizontal_layout).setVisibility(View.GONE);
                    return;
                }

                finish();
            }
        });



        // Each share button only chooses the target (0, 1 or 2) and opens the same confirm dialog.
        // The vertical and horizontal versions behave the same, because the shared file is
        // whatever saveBitmap last wrote.
        findViewById(R.id.bt_weixin_frieng_share_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share_mode = 0;
                showShareConfirmDialog(PinChangTuActivity.this);

            }
        });


        findViewById(R.id.bt_weixin_frieng_share_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share_mode = 0;
                showShareConfirmDialog(PinChangTuActivity.this);
            }
        });



        findViewById(R.id.bt_qq_frieng_share_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share_mode = 1;
                showShareConfirmDialog(PinChangTuActivity.this);
            }
        });


        findViewById(R.id.bt_qq_frieng_share_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share_mode = 1;

                showShareConfirmDialog(PinChangTuActivity.this);
            }
        });



        findViewById(R.id.bt_weixin_pengyouquan_share_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share_mode = 2;

                showShareConfirmDialog(PinChangTuActivity.this);
            }
        });


        findViewById(R.id.bt_weixin_pengyouquan_share_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_mode = 2;

                showShareConfirmDialog(PinChangTuActivity.this);
            }
        });
    }


    /**
     * 保存本地
     *
     * @param bm
     * @param picName
     */
    public String saveBitmap(Bitmap bm, String picName) {


        // Writes only when external storage is mounted; otherwise it returns null and leaves
        // file_path as it was.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // 首先保存图片
            File appDir = new File(Constants.filePath);
            // mkdir creates just the last folder level, so the parent of Constants.filePath must
            // already exist or the write below fails.
            if (!appDir.exists()) {
                appDir.mkdir();
            }


            // The name is joined straight onto Constants.filePath, so that path needs a trailing
            // separator for the file to land inside appDir.
            File file = new File(Constants.filePath + picName + ".jpg");

            // file_path is assigned here, before the write below is attempted, and cleared when
            // the write fails.
            file_path = file.getAbsolutePath();

            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Quality 90 of 100. The path is returned only when compress reports success; a
                // false result or an IOException falls through to clearing file_path.
                if (bm.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                    fos.flush();
                    return file.getAbsolutePath();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            file_path = null;
            return null;

        } else {

            return null;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing Intent does nothing, so the earlier result, images_list
        // and file_path stay in place.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {

                case PictureConfig.CHOOSE_REQUEST:
                    // Stores the selection in the field because the merge task reads images_list
                    // rather than getting the list passed in.
                    images_list = PictureSelector.obtainMultipleResult(data);
                    alertDialog.show();
                    new BackImageMerge("").execute("");
                    break;
            }


        }
    }


    /**
     * 合并bitmap list (垂直方向合并）
     *
     * @return
     */
    public static Bitmap mergeVerticalBitmap(List<LocalMedia> list) {

        Bitmap result = null;

        // The first image is kept at its own size, and its width becomes the width of the output.
        // Each later image is scaled to that width with its aspect ratio kept, and tops[i] holds
        // the running y offset where it is drawn. Example: first 1000x2000, second 500x400. The
        // second gets height 1000*400/500 = 800 and tops[1] = 2000, so the output is 1000x2800.
        // The integer division rounds the scaled heights down.
        Bitmap bitmap = BitmapFactory.decodeFile(list.get(0).getPath());
        int tw = bitmap.getWidth();
        int[] tops = new int[list.size()];
        Bitmap[] bitmaps = new Bitmap[list.size()];

        tops[0] = 0;
        bitmaps[0] = bitmap;
        int th = tops[0];
        for (int i = 1; i < list.size(); i++) {
            bitmap = BitmapFactory.decodeFile(list.get(i).getPath());
            int tempTw = bitmap.getWidth();
            int tempTh = bitmap.getHeight();
            tempTh = tw * tempTh / tempTw;
            tops[i] = th + bitmaps[i - 1].getHeight();
            th = tops[i];
            bitmaps[i] = resizeBitmap(bitmap, tw, tempTh);
        }

        // Adds the height of the last image, since the loop only adds each image's height when it
        // computes the offset of the next one.
        th += bitmaps[bitmaps.length - 1].getHeight();


        result = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        for (int i = 0; i < list.size(); i++) {
            canvas.drawBitmap(bitmaps[i], 0, tops[i], null);
        }

        return result;
    }


    /**
     * 合并bitmap list (水平方向合并）
     *
     * @return
     */
    public static Bitmap mergeHorizontalBitmap(List<LocalMedia> list) {

        Bitmap result = null;

        // The mirror of the vertical merge. Here the first image's height (held in tw) fixes the
        // output height, each later width is scaled to match, and tops[i] holds x offsets.
        // Example: first 800x600 (width x height), second 300x200. The second gets width
        // 600*300/200 = 900 and tops[1] = 800, so the output is 1700x600.
        Bitmap bitmap = BitmapFactory.decodeFile(list.get(0).getPath());
        int tw = bitmap.getHeight();
        int[] tops = new int[list.size()];
        Bitmap[] bitmaps = new Bitmap[list.size()];

        tops[0] = 0;
        bitmaps[0] = bitmap;
        int th = tops[0];
        for (int i = 1; i < list.size(); i++) {
            bitmap = BitmapFactory.decodeFile(list.get(i).getPath());

            int tempTw = bitmap.getWidth();
            int tempTh = bitmap.getHeight();
            tempTw = tw * tempTw / tempTh;
            tops[i] = th + bitmaps[i - 1].getWidth();
            th = tops[i];
            bitmaps[i] = resizeBitmap(bitmap, tempTw, tw);
        }


        // The output width is the last offset plus the last image's width, because the loop never
        // adds that final width.
        result = Bitmap.createBitmap(th + bitmaps[bitmaps.length - 1].getWidth(), tw, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        for (int i = 0; i < list.size(); i++) {
            canvas.drawBitmap(bitmaps[i], tops[i], 0, null);
        }

        return result;
    }


    /**
     * 合并两个bitmap
     *
     * @param background
     * @param foreground
     * @return
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {

        // Stacks foreground under background after scaling it to the background's width with its
        // aspect ratio kept. Example: a background 1000 wide and a foreground of 500x400 give a
        // foreground height of 800 and an output of 1000 by (background height + 800).
        int bgWidth = background.getWidth();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        //create the new blank bitmap
        int newfgHeight = bgWidth * fgHeight / fgWidth;
        Bitmap newbmp = Bitmap.createBitmap(bgWidth, background.getHeight() + newfgHeight, Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(newbmp);
        foreground = resizeBitmap(foreground, bgWidth, newfgHeight);
        //draw bg into
        cv.drawBitmap(background, 0, 0, null);//在 0，0坐标开始画入bg
        //draw fg into

        cv.drawBitmap(foreground, 0, background.getHeight(), null);
        return newbmp;
    }

    /**
     * 合并三个bitmap
     *
     * @param background
     * @return
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap middle, Bitmap foreground) {

        // Same idea as the two-image version, but with three images. middle and foreground are
        // each scaled to the background's width, then drawn at y offsets equal to the background
        // height and to the background plus middle heights.
        int bgWidth = background.getWidth();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();

        int midWidth = middle.getWidth();
        int midHeight = middle.getHeight();
        //create the new blank bitmap
        int newfgHeight = bgWidth * fgHeight / fgWidth;
        int newmidHeight = bgWidth * midHeight / midWidth;
        Bitmap newbmp = Bitmap.createBitmap(bgWidth, background.getHeight() + newfgHeight
                + newmidHeight, Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(newbmp);
        middle = resizeBitmap(middle, bgWidth, newmidHeight);
        foreground = resizeBitmap(foreground, bgWidth, newfgHeight);
        //draw bg into
        cv.drawBitmap(background, 0, 0, null);//在 0，0坐标开始画入bg
        //draw middle into

        cv.drawBitmap(middle, 0, background.getHeight(), null);
        //draw fg into

        cv.drawBitmap(foreground, 0, background.getHeight() + middle.getHeight(), null);
        return newbmp;
    }

    /**
     * 缩放方法
     *
     * @param bm
     * @param w
     * @param h
     * @return
     */
    public static Bitmap resizeBitmap(Bitmap bm, int w, int h) {
        // Scales each axis on its own, so the aspect ratio is kept only when the caller picks w
        // and h in proportion, as the merge methods do. Example: 500x400 to 1000x800 gives factors
        // 2.0 and 2.0. The true argument asks for filtered, smoother scaling.
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0,
                width, height, matrix, true);
    }

    /**
     * 判断bitmap 是否可用
     *
     * @param bitmap
     * @return
     */
    public static boolean isEmptyBitmap(Bitmap bitmap) {
        // Treats null and any bitmap with a zero width or height as unusable.
        return bitmap == null || bitmap.getWidth() == 0
                || bitmap.getHeight() == 0;
    }

    /**
     * 点击返回键，先关闭拼图结果，否则退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is handled here. While a result layout is visible
        // the event is consumed and that layout is hidden. Otherwise the activity finishes and the
        // event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {


            if(findViewById(R.id.vertical_layout).getVisibility() == View.VISIBLE ) {
                findViewById(R.id.vertical_layout).setVisibility(View.GONE);
                return true;
            }

            if(findViewById(R.id.horizontal_layout).getVisibility() == View.VISIBLE ) {
                findViewById(R.id.horizontal_layout).setVisibility(View.GONE);
                return true;
            }

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Merges images_list in doInBackground, off the main thread, so decoding and scaling many
     * images does not block the UI. onPostExecute runs on the main thread and can therefore touch
     * views.
     */
    class BackImageMerge extends AsyncTask<String, Void, Bitmap> {


        /**
         * The argument is ignored, just as the string given to execute is; all input comes from
         * the activity fields.
         */
        public BackImageMerge(String home_category_list) {

        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap_temp = null;
            // Returns null when no list has been picked, and onPostExecute treats that as "show
            // nothing".
            if (images_list != null) {

                if(pin_chang_tu_mode == 0) {
                    bitmap_temp = mergeVerticalBitmap(images_list);
                }
                else{
                    bitmap_temp = mergeHorizontalBitmap(images_list);
                }
                return bitmap_temp;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap_temp) {
            super.onPostExecute(bitmap_temp);

            alertDialog.dismiss();

            // No result means the layouts and file_path are left as they were.
            if (bitmap_temp == null) {
                return;
            }

            // The layout that matches the mode is shown and the other is hidden, so only one
            // result is ever visible at a time. The back key and finish button rely on that to
            // close it.
            if(pin_chang_tu_mode == 0) {
                findViewById(R.id.vertical_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.horizontal_layout).setVisibility(View.GONE);

                imageview_long_vertical.setImageBitmap(bitmap_temp);
            }
            else{
                findViewById(R.id.vertical_layout).setVisibility(View.GONE);
                findViewById(R.id.horizontal_layout).setVisibility(View.VISIBLE);

                imageview_long_horizontal.setImageBitmap(bitmap_temp);
            }






            // Saving happens after the image is shown; a failed save leaves no path for sharing.
            saveBitmap(bitmap_temp, System.currentTimeMillis()+"");
        }
    }


    private void merge() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Bitmap first = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tupian01.png");
                    Bitmap second = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tupian02.png");
                    Bitmap third = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tupian03.png");

                    imageview_long_vertical.setImageBitmap(first);

                } catch (Exception e) {
                    System.out.println("file_string   ========   出问题了  0000000");
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Builds the share dialog from share_dialog_layout inside a MyDialog and sets its width to 96%
     * of the display width. Example: a 1080 pixel wide display gives 1036, since 1036.8 is
     * truncated.
     */
    public void showShareConfirmDialog(Activity activity) {


        View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout, null);

        MyDialog dialog =
                new MyDialog(activity, view, R.style.PrivacyThemeDialog);
        Window window = dialog.getWindow();
        //获取屏幕的宽、高
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.96); //设置宽度
        window.setAttributes(lp);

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

        // The file is checked at click time, not when the dialog opens, so a save that finishes
        // later is still picked up. share_mode 0 goes to a WeChat friend, 1 to QQ, and any other
        // value to WeChat Moments.
        view.findViewById(R.id.confirm_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(file_path ==null) {
                    Toast.makeText(PinChangTuActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(share_mode == 0) {
                    UtilApplication.shareImageWechatFriend(PinChangTuActivity.this, file_path);
                }else if(share_mode == 1) {
                    UtilApplication.shareImageToQQ(PinChangTuActivity.this, file_path);
                }
                else {
                    UtilApplication.shareImageWechatMoment(PinChangTuActivity.this, file_path);
                }


                dialog.dismiss();
            }
        });

        // The ad is placed into the dialog's container view before the dialog is shown.
        LinearLayout container = view.findViewById(R.id.container);
        UtilAd.showCustomAd(container, activity);

        // Because the dialog cannot be cancelled, a back press or an outside tap does not close
        // it; only the close, cancel or confirm buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }


}
