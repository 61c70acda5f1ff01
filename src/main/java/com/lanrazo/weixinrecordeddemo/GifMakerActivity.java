/*
 * Lets the user pick three to nine gallery images, encodes them into an animated GIF on a
 * background task, shows the result and offers to share it. A pick made with gif_maker_button
 * comes back to onActivityResult, which stores images_list and starts BackImageMerge. Its
 * doInBackground runs createGif, which scales every frame to the first image's size and writes the
 * file, and onPostExecute then shows the GIF. gif_path is the shared state: createGif sets it to
 * the written file or to null, and both the preview and the share dialog read it. The three share
 * buttons set share_mode before opening the dialog, whose confirm button acts on it.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lanrazo.weixinrecordeddemo.gifmaker.AnimatedGifEncoder;
import com.lanrazo.weixinrecordeddemo.utils.Constants;
import com.lanrazo.weixinrecordeddemo.utils.UtilAd;
import com.lanrazo.weixinrecordeddemo.utils.UtilApplication;
import com.lanrazo.weixinrecordeddemo.view.MyDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * vertical_layout works as the result panel: it is shown after a successful build and hidden by a
 * new pick, by the finish button or by the back key.
 */
public class GifMakerActivity extends AppCompatActivity{
    private ImageView gif_image;

    /**
     * Non-cancelable progress dialog shown before generation starts; onPostExecute dismisses it on
     * both the failure and the success path, so it cannot stay on screen after the task ends.
     */
    private AlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_maker_layout);

        // 初始化弹框
        alertDialog = new AlertDialog.Builder(GifMakerActivity.this).setView(new ProgressBar(GifMakerActivity.this)).setMessage("正在生成gif图片").create();
        alertDialog.setCancelable(false);

        gif_image = findViewById(R.id.gif_image);

        findViewById(R.id.gif_maker_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the previous result before picking, so the panel only reappears once a new
                // GIF is written.
                findViewById(R.id.vertical_layout).setVisibility(View.GONE);

                // The request code must match the case in onActivityResult. The picker allows 3 to
                // 9 images.
                PictureSelector.create(GifMakerActivity.this).openGallery(PictureMimeType.ofImage()).maxSelectNum(9).minSelectNum(3).imageSpanCount(3).selectionMode(PictureConfig.MULTIPLE).forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });



        findViewById(R.id.activity_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onKeyDown: the first press closes an open result panel, and a
                // second press finishes the activity.
                if (findViewById(R.id.vertical_layout).getVisibility() == View.VISIBLE){
                    findViewById(R.id.vertical_layout).setVisibility(View.GONE);
                }else {
                    finish();
                }
            }
        });



        findViewById(R.id.bt_weixin_frieng_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share_mode must be set before the dialog opens, because the confirm handler
                // reads it only when it is clicked.
                share_mode = 0;
                showShareConfirmDialog(GifMakerActivity.this);
            }
        });

        findViewById(R.id.bt_qq_frieng_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_mode = 1;
                showShareConfirmDialog(GifMakerActivity.this);
            }
        });

        findViewById(R.id.bt_weixin_pengyouquan_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_mode = 2;
                showShareConfirmDialog(GifMakerActivity.this);
            }
        });
    }

    /**
     * Returns the absolute path of name + ".jpg" under Constants.filePath, or null when external
     * storage isn't mounted or writing throws IOException; mkdir creates only the last directory
     * level.
     */
    public String saveBitmap(Bitmap bitmap,String name) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File appDir = new File(Constants.filePath);
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            File file = new File(Constants.filePath+ name + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return file.getAbsolutePath();
        }
        return null;
    }


    /**
     * Filled by onActivityResult on the main thread before the task starts, then read by createGif
     * on the background thread.
     */
    List<LocalMedia> images_list;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK with non-null data, such as a cancelled picker, does
        // nothing and leaves the current gif_path and preview as they are.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        // 图片、视频、音频选择结果回调
                        images_list = PictureSelector.obtainMultipleResult(data);

                        // The dialog is shown before execute so the user can't start a second
                        // build while one is running.
                        alertDialog.show();
                        BackImageMerge backImageMerge = new BackImageMerge("");
                        backImageMerge.execute("");

                        break;
                }
            }
        }
    }



    /**
     * Builds the GIF off the main thread, then shows it on the main thread. The Bitmap result is
     * always null; the output is gif_path, which is null when a picture can't be read or the GIF
     * can't be written.
     */
    class BackImageMerge extends AsyncTask<String, Void, Bitmap> {

        public BackImageMerge(String text1){
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // 400 ms between frames. createGif reports its result through gif_path, which is why
            // the task returns null.
            createGif("gif", 400);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // 回到主线程
            if (gif_path == null) {
                Toast.makeText(GifMakerActivity.this, "Gif生成失败", Toast.LENGTH_LONG).show();
                alertDialog.dismiss();
                return;
            }
            findViewById(R.id.vertical_layout).setVisibility(View.VISIBLE);
            // Each build writes a new file name, so the old image is cleared from the view before
            // the new file is loaded.
            Glide.with(GifMakerActivity.this).clear(gif_image);
            Glide.with(GifMakerActivity.this).load(new File(gif_path)).into(gif_image);
            Toast.makeText(GifMakerActivity.this, "Gif已生成。保存路径：\n" + gif_path ,Toast.LENGTH_LONG).show();
            alertDialog.dismiss();
        }
    }

    /**
     * Every path through createGif assigns this: null on a frame that can't be decoded or on a
     * write error, otherwise the new file path.
     */
    String gif_path;

    int pin_chang_tu_mode = 0;
    /**
     *
     * @param frameFileName 未使用
     * @param delay 每帧的间隔（毫秒）
     */
    private void createGif(String frameFileName, int delay) {
        // The whole GIF is encoded into memory first; nothing touches the disk until every frame
        // has been added.
        List<Bitmap>mBitmaps = new ArrayList<>();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(baos);
        encoder.setRepeat(0);
        encoder.setDelay(delay);
        // 所有帧都缩放到第一张图片的尺寸
        Bitmap first_frame = BitmapFactory.decodeFile(images_list.get(0).getPath());
        if (first_frame == null) {
            gif_path = null;
            return;
        }
        int max_width = first_frame.getWidth();
        int max_height = first_frame.getHeight();
        for(int i = 0 ; i < images_list.size() ; i++){
            Bitmap frame = BitmapFactory.decodeFile(images_list.get(i).getPath());
            // Returning before encoder.finish discards the partial buffer, and no file is created.
            if (frame == null) {
                gif_path = null;
                return;
            }
            frame = resizeBitmap(frame, max_width, max_height);
            encoder.addFrame(frame);
        }
        encoder.finish();
        // mkdir creates only this one directory under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/GIFMakerDemo");
        if (!file.exists()) {
            file.mkdir();
        }
        // gif_path is set before the write, so the catch below must reset it to null; a
        // millisecond timestamp keeps each run from overwriting an earlier file.
        gif_path = Environment.getExternalStorageDirectory().getPath() + "/GIFMakerDemo"  + "/"+ System.currentTimeMillis() + ".gif";
        try (FileOutputStream out = new FileOutputStream(gif_path)) {
            baos.writeTo(out);
            baos.flush();
            out.flush();
            baos.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            gif_path = null;
        }


    }


    /**
     * 把两个位图上下拼接为一个位图，宽度以第一个位图为准
     * @param topBitmap 上方的位图
     * @param bottomBitmap 下方的位图，按比例缩放到相同宽度
     * @return 拼接后的位图
     */
    public static Bitmap mergeBitmap(Bitmap topBitmap, Bitmap bottomBitmap) {
        int width = topBitmap.getWidth();
        // Multiplying before dividing keeps integer precision; e.g. a top 400 wide and a bottom
        // 800x600 give 600*400/800 = 300, so the result is 400x600. A bottom width of 0 throws
        // ArithmeticException.
        int bottomHeight = bottomBitmap.getHeight() * width / bottomBitmap.getWidth();

        Bitmap result = Bitmap.createBitmap(width, topBitmap.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Bitmap resizedBottom = resizeBitmap(bottomBitmap, width, bottomHeight);
        canvas.drawBitmap(topBitmap, 0, 0, null);
        // The bottom image starts right at the top image's height, so the two never overlap.
        canvas.drawBitmap(resizedBottom, 0, topBitmap.getHeight(), null);
        return result;
    }

    /**
     * 把三个位图从上到下拼接为一个位图，宽度以第一个位图为准
     * @param first_Bitmap 最上方的位图
     * @param sec_Bitmap 中间的位图，按比例缩放到相同宽度
     * @param third_Bitmap 最下方的位图，按比例缩放到相同宽度
     * @return 拼接后的位图
     */
    public static Bitmap mergeBitmap(Bitmap first_Bitmap, Bitmap sec_Bitmap, Bitmap third_Bitmap) {
        int width = first_Bitmap.getWidth();

        // Each lower bitmap keeps its aspect ratio at the first one's width; e.g. width 500 with a
        // 1000x400 middle gives 200 and a 250x100 bottom gives 200.
        int secHeight = sec_Bitmap.getHeight() * width / sec_Bitmap.getWidth();
        int thirdHeight = third_Bitmap.getHeight() * width / third_Bitmap.getWidth();

        Bitmap result = Bitmap.createBitmap(width, first_Bitmap.getHeight() + secHeight + thirdHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Bitmap resizedSec = resizeBitmap(sec_Bitmap, width, secHeight);
        Bitmap resizedThird = resizeBitmap(third_Bitmap, width, thirdHeight);

        canvas.drawBitmap(first_Bitmap, 0, 0, null);
        canvas.drawBitmap(resizedSec, 0, first_Bitmap.getHeight(), null);
        // The y offset stacks the first two heights, so the three images meet edge to edge.
        canvas.drawBitmap(resizedThird, 0, first_Bitmap.getHeight() + resizedSec.getHeight(), null);
        return result;
    }

    /**
     * Scales the two axes independently, so the aspect ratio isn't kept: 800x600 to 400x300 uses
     * 0.5 and 0.5, but 600x800 to 800x600 uses 1.333 and 0.75. The true flag turns on bilinear
     * filtering.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 判断bitmap对象是否为空
     * @param src
     * @return
     */
    public static boolean isEmptyBitmap(Bitmap src) {
        // A bitmap with zero width or height also counts as empty, not just null.
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the result panel is open only hides it and consumes the event; otherwise
        // finish is called and the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (findViewById(R.id.vertical_layout).getVisibility() == View.VISIBLE){
                findViewById(R.id.vertical_layout).setVisibility(View.GONE);
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Decodes tupian01.png from the external storage root on a new thread and sets it on
     * gif_image; any exception is caught and printed.
     */
    private void merge(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String file_string = Environment.getExternalStorageDirectory() + "/tupian01.png";  // 背景图片
                    Bitmap ground_bit = BitmapFactory.decodeFile(file_string);

                    BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tupian02.png");

                    BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tupian03.png");

                    gif_image.setImageBitmap(ground_bit);
                } catch (Exception e) {
                    System.out.println("file_string"+"   ========   出问题了  0000000");
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public void showShareConfirmDialog(final Activity activity) {

        View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout,null);
        final MyDialog dialog = new MyDialog(activity,view, R.style.PrivacyThemeDialog); //在代码中指定dialog的style。

        Window dialogWindow = dialog.getWindow();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Truncated to int: on a 1080-pixel-wide display, 1080 * 0.96 = 1036.8 gives a width of
        // 1036.
        p.width = (int) (d.getWidth() * 0.96); // 宽度为屏幕宽度的0.96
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
                // gif_path is null both before any build and after a failed one, so sharing is
                // refused in either case.
                if (gif_path == null) {
                    Toast.makeText(GifMakerActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 0 and 1 pick their own helpers; 2, or any other value, falls through to
                // shareImageWechatMoment.
                if (share_mode == 0){
                    UtilApplication.shareImageWechatFriend(GifMakerActivity.this, gif_path);
                }else if (share_mode == 1){
                    UtilApplication.shareImageToQQ(GifMakerActivity.this, gif_path);
                }else {
                    UtilApplication.shareImageWechatMoment(GifMakerActivity.this, gif_path);
                }
                dialog.dismiss();
            }
        });

        // Passes the dialog's container view to UtilAd.showCustomAd before the dialog is shown.
        UtilAd.showCustomAd(view.findViewById(R.id.container) ,activity);

        // Since the dialog can't be cancelled, it closes only through the close, cancel and
        // confirm buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 0, 1 or 2 by the button that opened the share dialog; it keeps the last value between
     * dialogs.
     */
    int share_mode = 0;
}
