/*
 * Lets the user pick 3 to 9 gallery images and joins them into one long image, either stacked top
 * to bottom or placed side by side. A menu dialog sets pin_chang_tu_mode and then opens the
 * picker. onActivityResult stores the picked media in images_list and starts BackImageMerge, whose
 * background step calls mergeVerticalBitmap or mergeHorizontalBitmap according to that mode. Back
 * on the main thread, the result is shown in the matching layout and written to storage through
 * saveBitmap. The finish button and the back key hide whichever result layout is visible before
 * they close the screen.
 */
package com.lanrazo.weixinrecordeddemo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//拼长图
public class Activity extends AppCompatActivity {

    /**
     * Media from the latest gallery result. It is set in onActivityResult and read by
     * BackImageMerge off the main thread, and it stays null until a pick returns.
     */
    List<LocalMedia> images_list;
    private ImageView imageview_long_vertical,imageview_long_horizontal;
    /**
     * 0 joins vertically and 1 horizontally. It is set from the dialog item position and read both
     * when merging and when choosing which layout shows the result.
     */
    int pin_chang_tu_mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_chang_tu_layout);

        imageview_long_vertical = findViewById(R.id.imageview_long_vertical);
        imageview_long_horizontal = findViewById(R.id.imageview_long_horizontal);

        findViewById(R.id.image_merge_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<DialogMenuItem> testItems = new ArrayList<>();
                testItems.add(new DialogMenuItem("垂直方向拼长图", R.drawable.app_icon));
                testItems.add(new DialogMenuItem("水平方向拼长图", R.drawable.app_icon));
                TestAdapter adapter = new TestAdapter(Activity.this, testItems);
                NormalListDialog dialog = new NormalListDialog(Activity.this, adapter);
                dialog.title("请选择图片张数").show(0);
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the vertical item and any other position is the horizontal
                        // one, matching the order in which the items were added to testItems.
                        if(position == 0){
                            pin_chang_tu_mode = 0;
                        }else {
                            pin_chang_tu_mode = 1;
                        }

                        // The request code must match the case in onActivityResult. The picker
                        // allows 3 to 9 images.
                        PictureSelector.create(Activity.this)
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

        findViewById(R.id.activity_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press backs out one level. A visible result layout is hidden first, and the
                // screen closes only when neither layout is visible; onKeyDown keeps the same
                // order for the back key.
                if(findViewById(R.id.vertical_layout).getVisibility()== View.VISIBLE){
                    findViewById(R.id.vertical_layout).setVisibility(View.GONE);

                }else if(findViewById(R.id.horizontal_layout).getVisibility()== View.VISIBLE){
                    findViewById(R.id.horizontal_layout).setVisibility(View.GONE);

                }else {
                    finish();
                }
            }
        });
    }

    /**
     * Writes a JPEG at quality 90 to Constants.filePath + bitName + ".jpg", replacing any file of
     * that name. Returns its absolute path, or null when external storage is not mounted or the
     * write fails.
     */
    public String saveBitmap(Bitmap bitmap, String bitName) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {    //外部存储已挂载

            // Only a missing directory is created, and mkdir makes a single level, so the parent
            // of Constants.filePath must already exist.
            File fileJiaMi = new File(Constants.filePath);
            if (!fileJiaMi.exists()) {
                fileJiaMi.mkdir();
            }
            // bitName is appended directly to Constants.filePath, so that path must end with a
            // separator for the file to land inside the directory.
            File file = new File(Constants.filePath + bitName + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // When compress returns false, the try block ends without a return and the method
                // falls through to the final null. try-with-resources closes the stream in every
                // case.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                    fos.flush();
                    return file.getAbsolutePath();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, only the picker request code is handled, and a null intent
        // starts no merge.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    if (data != null) {
                        images_list = PictureSelector.obtainMultipleResult(data);
                        // A new task is built for each result because an AsyncTask can run only
                        // once; the string passed to the constructor and to execute is never read.
                        BackImageMerge backImageMerge = new BackImageMerge("");
                        backImageMerge.execute("");
                    }
                    break;
            }
        }
    }

    /**
     * Does the merge off the main thread so that decoding and drawing up to nine images does not
     * block the UI, then delivers the bitmap to onPostExecute on the main thread.
     */
    class BackImageMerge extends AsyncTask<String, Void, Bitmap>{
        public BackImageMerge(String path) {
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // The mode read here is the value set when the dialog item was last clicked.
            if(images_list != null){
                if(pin_chang_tu_mode == 0){
                    return mergeVerticalBitmap(images_list);
                }else {
                    return mergeHorizontalBitmap(images_list);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result, which comes from a null images_list, leaves the screen unchanged and
            // saves nothing.
            if(bitmap!=null){
                if(pin_chang_tu_mode == 0){
                    findViewById(R.id.vertical_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.horizontal_layout).setVisibility(View.GONE);
                    imageview_long_vertical.setImageBitmap(bitmap);
                }else {
                    findViewById(R.id.vertical_layout).setVisibility(View.GONE);
                    findViewById(R.id.horizontal_layout).setVisibility(View.VISIBLE);
                    imageview_long_horizontal.setImageBitmap(bitmap);
                }
                // The file name is fixed, so each merge replaces the previously saved long image.
                saveBitmap(bitmap,"长图");
            }
        }
    }


    /**
     * Stacks the images top to bottom at the first image's width. Each later image is scaled to
     * that width with its aspect ratio kept, and total[i] holds its y offset, the sum of the
     * scaled heights above it. Example: with a first image of 1000x500, a second of 500x1000
     * becomes 1000x2000 at y 500, and a third of 200x100 becomes 1000x500 at y 2500, giving a
     * 1000x3000 result.
     */
    public static Bitmap mergeVerticalBitmap(List<LocalMedia> list){
        // 开始加载需要拼接的图片
        Bitmap bitmap1 = BitmapFactory.decodeFile(list.get(0).getPath());
        int width = bitmap1.getWidth();
        int total[] = new int[list.size()];
        int indexH = 0;                         //图片高度的索引值
        Bitmap[] bitmaps = new Bitmap[list.size()];
        total[0] = 0;
        bitmaps[0] = bitmap1;
        // The first image is drawn unscaled. The offset added at step i is the height of image i-1
        // after scaling, so the offsets follow the drawn sizes; scaled heights are rounded down by
        // integer division.
        for(int i = 1; i < list.size(); i++){
            Bitmap bitmap = BitmapFactory.decodeFile(list.get(i).getPath());
            //按照比例来设置图片的高度，避免因为拼接图片变形
            int height = width * bitmap.getHeight()/bitmap.getWidth();
            //在这里计算的是每张图片的高度，total[]保存每张图片的索引值
            indexH = indexH + bitmaps[i-1].getHeight();
            total[i] = indexH;
            //重新定义图片大小，显示到屏幕上
            bitmap = resizeBitmap(bitmap,width, height);
            bitmaps[i] =  bitmap ;
        }
        //拼长图
        Bitmap result = Bitmap.createBitmap(width, indexH + bitmaps[bitmaps.length - 1].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Each image is drawn at x 0 at its stored offset, so neighbouring images meet without
        // gaps or overlap, and the canvas height equals the last offset plus the last height.
        for(int i = 0; i < list.size(); i++){
            canvas.drawBitmap(bitmaps[i], 0, total[i], null);
        }
        return result;
    }

    /**
     * Mirrors mergeVerticalBitmap along the other axis. The first image fixes the height, later
     * images are scaled to that height with their aspect ratio kept, and total[i] is the x offset.
     * Example: a first image of 400x800 and a second of 1000x500 give widths of 400 and 1600, so
     * the result is 2000x800 with the second image at x 400.
     */
    public static Bitmap mergeHorizontalBitmap(List<LocalMedia> list){
        Bitmap bitmap1 = BitmapFactory.decodeFile(list.get(0).getPath());
        int height = bitmap1.getHeight();
        int total[] = new int[list.size()];
        int indexH = 0;                         //图片宽度的索引值
        Bitmap[] bitmaps = new Bitmap[list.size()];
        total[0] = 0;
        bitmaps[0] = bitmap1;
        for(int i = 1; i < list.size(); i++){
            Bitmap bitmap = BitmapFactory.decodeFile(list.get(i).getPath());
            // Multiplying before dividing keeps precision, and integer division then rounds down.
            // For example, a height of 800 and a 3x7 image give a width of 342.
            int width = height * bitmap.getWidth()/bitmap.getHeight();
            indexH = indexH + bitmaps[i-1].getWidth();
            total[i] = indexH;
            bitmap = resizeBitmap(bitmap,width, height);
            bitmaps[i] =  bitmap ;
        }
        Bitmap result = Bitmap.createBitmap(indexH + bitmaps[bitmaps.length - 1].getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for(int i = 0; i < list.size(); i++){
            canvas.drawBitmap(bitmaps[i], total[i], 0, null);
        }
        return result;
    }

    /**
     * 两张图纵向拼接  长图
     */
    public static Bitmap mergeBitmap(Bitmap bitMapUp, Bitmap bitMapDown) {
        // The lower image is scaled to the upper image's width with its aspect ratio kept and
        // drawn directly below it. For example, an upper image of 600x400 and a lower one of
        // 300x200 give a lower image of 600x400 and a 600x800 result.
        int uwidth = bitMapUp.getWidth();
        int dheight = bitMapDown.getHeight();
        int dwidth = bitMapDown.getWidth();
        int newWidth = uwidth;
        int newHeight = (dheight * newWidth) / dwidth;
        Bitmap mutableBitmap = Bitmap.createBitmap(newWidth, bitMapUp.getHeight() + newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Bitmap bitmapDown = resizeBitmap(bitMapDown, newWidth, newHeight);
        canvas.drawBitmap(bitMapUp, 0, 0, null);
        canvas.drawBitmap(bitmapDown, 0, bitMapUp.getHeight(), null);
        return mutableBitmap;
    }


    /**
     * 三张图纵向拼接 长图
     */
    public static Bitmap mergeBitmap(Bitmap bitMapUp, Bitmap bitMapCenter, Bitmap bitMapDown) {
        // Uses the same rule with a middle image: both lower images are scaled to the top image's
        // width and stacked under it. Each y offset is the sum of the heights above it, so a
        // 600x400 top and a 300x300 center put the center at y 400 and the bottom at y 1000.
        int uwidth = bitMapUp.getWidth();
        int cheight = bitMapCenter.getHeight();
        int cwidth = bitMapCenter.getWidth();
        int dheight = bitMapDown.getHeight();
        int dwidth = bitMapDown.getWidth();
        int newWidth = uwidth;
        int newHeightCenter = (cheight * newWidth) / cwidth;
        int newHeightDown = (dheight * newWidth) / dwidth;
        Bitmap mutableBitmap = Bitmap.createBitmap(newWidth, bitMapUp.getHeight() + newHeightCenter + newHeightDown, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Bitmap bitmapCenter = resizeBitmap(bitMapCenter, newWidth, newHeightCenter);
        Bitmap bitmapDown = resizeBitmap(bitMapDown, newWidth, newHeightDown);
        canvas.drawBitmap(bitMapUp, 0, 0, null);
        canvas.drawBitmap(bitmapCenter, 0, bitMapUp.getHeight(), null);
        canvas.drawBitmap(bitmapDown, 0, bitMapUp.getHeight() + bitmapCenter.getHeight(), null);
        return mutableBitmap;
    }


    /**
     * 缩放图片
     *
     * @param org    原始图片
     * @param newW   新图片宽度
     * @param newH   新图片高度
     */
    public static Bitmap resizeBitmap(Bitmap org, int newW, int newH) {
        // The scale factors are float ratios of the new size to the old one, applied with
        // filtering to the whole source through a Matrix. For example, resizing 500x1000 to
        // 1000x2000 uses 2.0 on both axes.
        int w = org.getWidth();
        int h = org.getHeight();
        float w1 = (float) newW / w;
        float h1 = (float) newH / h;

        Matrix matrix = new Matrix();
        matrix.postScale(w1, h1);
        return Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(), matrix, true);
    }


    public static boolean isEmptyBitmap(Bitmap src) {
        // The null check comes first, so the size getters are never called on a null bitmap.
        return null == src || src.getWidth() == 0 || src.getHeight() == 0;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down back press is handled here. Returning true consumes the press, so the
        // screen stays open while a result layout is being hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(findViewById(R.id.vertical_layout).getVisibility()== View.VISIBLE){
                findViewById(R.id.vertical_layout).setVisibility(View.GONE);
                return true;
            }else if(findViewById(R.id.horizontal_layout).getVisibility()== View.VISIBLE){
                findViewById(R.id.horizontal_layout).setVisibility(View.GONE);
                return true;
            }else {
                // When no result layout is visible, the screen is finished and the event still
                // reaches the superclass.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 拼接纵向长图
     */
    private void merge() {
        // Decodes three fixed files from the external storage root on a new thread and keeps only
        // the first as the vertical image. Exceptions inside run are caught and printed rather
        // than thrown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap1 = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tupian01.png");
                    BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tupian02.png");
                    BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tupian03.png");
                    imageview_long_vertical.setImageBitmap(bitmap1);

                } catch (Exception e) {
                    System.out.println("file_string   ========   出问题了  0000000");
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
