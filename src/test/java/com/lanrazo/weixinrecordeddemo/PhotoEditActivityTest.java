/*
 * Runs each photo tool reached from PhotoEditActivity. open clicks a tool, answers the gallery
 * with a generated PNG, and builds the editor from the intent PhotoEditActivity started; peeking
 * leaves that request queued. After the test drives the editor, result pops the same request and
 * returns the editor's result code and intent. shown then checks that iv_photo displays exactly
 * the bitmap decoded from file_path. Pixel checks go through count, which tallies the pixels that
 * near accepts.
 */
package com.lanrazo.weixinrecordeddemo;

import static com.lanrazo.weixinrecorded.VideoTestUtil.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lanrazo.weixinrecorded.util.SPUtil;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;

/** Jobs 21 to 28, 31, 32 and WarpActivity: each photo tool run from PhotoEditActivity's buttons. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {

    private PhotoEditActivity photo;

    @Before
    public void setUp() {
        // Each test starts with a fresh PhotoEditActivity, so queued intents from one test never
        // reach another.
        photo = Robolectric.buildActivity(PhotoEditActivity.class).setup().get();
    }

    /** A PNG whose pixel (x, y) has color(x, y). */
    private static File picture(int w, int h, IntBinaryOperator color) throws Exception {
        // ARGB_8888 with PNG output keeps every pixel exactly, because PNG is lossless and ignores
        // the quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, color.applyAsInt(x, y));
            }
        }
        // The file goes in the app's cache directory so the code under test can read it.
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Clicks the tool, answers the gallery with the picture and starts the editor it opened. */
    private <T extends Activity> T open(int tool, File picture, Class<T> editor) throws Exception {
        TestUtil.click(photo, tool);
        TestUtil.pick(photo, picture);
        return start(editor);
    }

    private <T extends Activity> T start(Class<T> editor) {
        // Peeking leaves the request queued, so result can later pop this same request and answer
        // it.
        Intent intent = shadowOf(photo).peekNextStartedActivityForResult().intent;
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    /** Hands the finished editor's result back; checks iv_photo shows the saved file, returns it. */
    private Bitmap result(Activity editor) {
        // An editor's result is only final once it has finished.
        assertTrue(editor.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(photo).getNextStartedActivityForResult();
        // The editor's own result code is passed on, not an assumed RESULT_OK.
        shadowOf(photo).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return shown();
    }

    private Bitmap shown() {
        assertEquals(View.VISIBLE, photo.findViewById(R.id.video_editor_layout).getVisibility());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        // sameAs compares size, config and every pixel, so the view must show exactly the saved
        // file.
        assertTrue(bitmap.sameAs(BitmapFactory.decodeFile(photo.file_path)));
        return bitmap;
    }

    private Bitmap save(Activity editor) {
        editor.findViewById(R.id.bt_save).performClick();
        return result(editor);
    }

    /** Touches the editor's picture at picture coordinates (x, y). */
    private static void touch(Activity editor, int action, float x, float y) {
        ImageView view = editor.findViewById(R.id.iv_image);
        float[] point = {x, y};
        // The image matrix maps picture pixels to view pixels, so a touch lands on the intended
        // picture pixel however the view scales the image.
        view.getImageMatrix().mapPoints(point);
        // Times and meta state are 0, and only the action and position matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    private static void drag(Activity editor, float x0, float y, float x1) {
        touch(editor, MotionEvent.ACTION_DOWN, x0, y);
        // Four moves at quarter steps: for 40 to 120 they go to 60, 80, 100 and 120.
        for (int i = 1; i <= 4; i++) {
            touch(editor, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y);
        }
        touch(editor, MotionEvent.ACTION_UP, x1, y);
    }

    /** How many pixels of the rectangle are near the colour. */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        int n = 0;
        // The rectangle is half-open: right and bottom are excluded, so the area is (right - left)
        // x (bottom - top).
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                n += near(color, bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void textIsDrawnWhereTouchedAndTheResultIsShared() throws Exception {
        AddTextActivity editor = open(R.id.view_photo_add_text, picture(160, 120, (x, y) -> Color.WHITE), AddTextActivity.class);
        ((EditText) editor.findViewById(R.id.et_text)).setText("HELLO");
        // Down at (20, 20), up at (80, 70): only the up position may place the text.
        touch(editor, MotionEvent.ACTION_DOWN, 20, 20);
        touch(editor, MotionEvent.ACTION_UP, 80, 70);
        Bitmap saved = save(editor);
        // the letters are only around (80, 70), where the finger left the text
        int white = count(saved, 0, 0, 160, 120, Color.WHITE);
        // At least 100 pixels are no longer white, so the text was drawn.
        assertTrue(white < 160 * 120 - 100);
        // Whole-picture white minus white inside the 80 x 30 box around (80, 60) equals the white
        // outside it. That equals all 19200 - 2400 pixels outside, so every drawn pixel lies
        // inside the box.
        assertEquals(160 * 120 - 80 * 30, white - count(saved, 40, 45, 120, 75, Color.WHITE));

        // job 32: the share buttons send the edited picture
        TestUtil.installApp("com.tencent.mobileqq");
        // The share intent's explicit package must be the installed target.
        Intent sent = TestUtil.share(photo, R.id.bt_qq_frieng_share);
        assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith(new File(photo.file_path).getName()));
    }

    @Test
    public void enhanceAppliesBrightnessContrastAndSaturation() throws Exception {
        EnhanceActivity editor = open(R.id.view_photo_enhance, picture(40, 30, (x, y) -> Color.rgb(100, 80, 60)), EnhanceActivity.class);
        ((SeekBar) editor.findViewById(R.id.sb_saturation)).setProgress(0);
        ((SeekBar) editor.findViewById(R.id.sb_contrast)).setProgress(200);
        ((SeekBar) editor.findViewById(R.id.sb_brightness)).setProgress(150);
        // grey 82.8 (luminance), contrast x2 around 128, then +50
        assertEquals(40 * 30, count(save(editor), 0, 0, 40, 30, Color.rgb(88, 88, 88)));
    }

    @Test
    public void watermarkIsHalfTransparentInTheCorner() throws Exception {
        AddWatermarkActivity editor = open(R.id.view_add_water_mark, picture(160, 120, (x, y) -> Color.BLUE), AddWatermarkActivity.class);
        ((EditText) editor.findViewById(R.id.et_watermark)).setText("WATERMARK");
        // The mark is applied by this button, before saving.
        editor.findViewById(R.id.bt_add_watermark).performClick();
        Bitmap saved = save(editor);
        // Blue half covered by white gives about (128, 128, 255), and more than 20 such pixels
        // must appear in the bottom-right area.
        assertTrue(count(saved, 80, 90, 160, 120, Color.rgb(128, 128, 255)) > 20);
        // No pixel is pure white, so the mark is never opaque.
        assertEquals(0, count(saved, 0, 0, 160, 120, Color.WHITE));
        // The top-left 80 x 90 is untouched blue, so the mark stays in the corner.
        assertEquals(80 * 90, count(saved, 0, 0, 80, 90, Color.BLUE));
    }

    @Test
    public void mosaicPixelatesWhereTheFingerMoves() throws Exception {
        // Grey rises by 1.6 levels per column, from 0 at the left to 254 at the right, and the
        // stroke runs along row 60 from x 40 to 120.
        MosaicActivity editor = open(R.id.view_photo_mosaic, picture(160, 120, (x, y) -> Color.rgb(x * 8 / 5, x * 8 / 5, x * 8 / 5)), MosaicActivity.class);
        drag(editor, 40, 60, 120);
        Bitmap saved = save(editor);
        // along the stroke the grey steps by 8 px blocks, elsewhere it still grows with every pixel
        for (int x = 80; x < 88; x++) {
            // Columns 80 to 87 form one 8-pixel block, so each is within 2 levels of the block's
            // first pixel.
            assertEquals(Color.red(saved.getPixel(80, 60)), Color.red(saved.getPixel(x, 60)), 2);
        }
        // Column 88 starts the next block, whose level is about 8 x 1.6 = 12.8 higher, so the jump
        // is more than 8.
        assertTrue(Color.red(saved.getPixel(88, 60)) - Color.red(saved.getPixel(87, 60)) > 8);
        // Off the stroke, in row 10, seven columns still climb about 7 x 1.6 = 11.2 levels.
        assertTrue(Color.red(saved.getPixel(87, 10)) - Color.red(saved.getPixel(80, 10)) > 8);
    }

    @Test
    public void doodleDrawsAStrokeInTheChosenColour() throws Exception {
        DrawBaseActivity editor = open(R.id.view_photo_draw, picture(160, 120, (x, y) -> Color.WHITE), DrawBaseActivity.class);
        // The colour is chosen before the stroke, so the stroke takes it.
        editor.findViewById(R.id.bt_blue).performClick();
        drag(editor, 20, 60, 140);
        Bitmap saved = save(editor);
        // Row 60 from x 20 to 139 is all blue: 120 pixels.
        assertEquals(120, count(saved, 20, 60, 140, 61, Color.BLUE));
        // The top 50 rows stay white, so the stroke did not spread far from its row.
        assertEquals(160 * 50, count(saved, 0, 0, 160, 50, Color.WHITE));
    }

    @Test
    public void cropCutsTheMiddleToFourByThree() throws Exception {
        // The 4:3 window on a picture 100 high is about 133 wide and centred from about x 33 to
        // 167. That stays inside the blue band from 30 to 169, so the crop must be all blue.
        File picture = picture(200, 100, (x, y) -> x < 30 ? Color.RED : x >= 170 ? Color.GREEN : Color.BLUE);
        UCropActivity crop = open(R.id.view_photo_cut, picture, UCropActivity.class);
        // The crop view is given time to load the picture before the crop menu item is pressed.
        TestUtil.waitFor(() -> ((ImageView) crop.findViewById(R.id.image_view_crop)).getDrawable() != null);
        shadowOf(crop).clickMenuItem(R.id.menu_crop);
        // The crop finishes asynchronously, so the test waits for the activity to finish.
        TestUtil.waitFor(crop::isFinishing);
        // this UCrop decodes at half size when it is not told the picture's size: 67 x 50
        Bitmap saved = result(crop);
        int w = saved.getWidth(), h = saved.getHeight();
        // 67 x 3 = 201 and 50 x 4 = 200, so the tolerance of 4 allows for the rounding of odd
        // sizes.
        assertTrue(Math.abs(w * 3 - h * 4) <= 4);
        assertEquals(w * h, count(saved, 0, 0, w, h, Color.BLUE));
    }

    @Test
    public void rotateTurnsLeftAndRightAndFlips() throws Exception {
        File picture = picture(40, 20, (x, y) -> x >= 20 ? Color.BLUE : y < 10 ? Color.RED : Color.GREEN);
        RevolveActivity editor = open(R.id.view_photo_rotate, picture, RevolveActivity.class);
        // Right, left, left nets one quarter turn left, followed by a flip.
        for (int id : new int[]{R.id.bt_rotate_right, R.id.bt_rotate_left, R.id.bt_rotate_left, R.id.bt_flip}) {
            editor.findViewById(id).performClick();
        }
        // turned left, then mirrored: the right half is on top, red at the bottom right
        Bitmap saved = save(editor);
        // A quarter turn swaps 40 x 20 to 20 x 40.
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertTrue(near(Color.BLUE, saved.getPixel(10, 10)));
        assertTrue(near(Color.GREEN, saved.getPixel(4, 30)));
        assertTrue(near(Color.RED, saved.getPixel(15, 30)));
    }

    @Test
    public void combinedEditorSavesARotationOrGivesBackTheSource() throws Exception {
        File picture = picture(40, 20, (x, y) -> x < 20 ? Color.RED : Color.BLUE);
        EditImageActivity editor = open(R.id.view_photo_combine_edit, picture, EditImageActivity.class);
        // clickText presses the first view whose text contains the label: the rotate entry first,
        // then save.
        clickText(editor, "旋转");
        clickText(editor, "保存");
        Bitmap saved = result(editor);
        // After a quarter turn the result is 20 wide, and its top 20 x 10 is all red: 200 pixels.
        assertEquals(20, saved.getWidth());
        assertEquals(200, count(saved, 0, 0, 20, 10, Color.RED));

        // saved without a change: the picked picture itself
        editor = open(R.id.view_photo_combine_edit, picture, EditImageActivity.class);
        clickText(editor, "保存");
        result(editor);
        // file_path points at the picked file itself, not at a new copy.
        assertEquals(picture.getAbsolutePath(), photo.file_path);
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case, and
        // found.get(0) throws if none matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void warpMovesThePictureWithTheFinger() throws Exception {
        // mode 9: no button stores it
        TestUtil.click(photo, R.id.view_photo_add_text);
        SPUtil.put(photo, "shi_pin_edit_mode", 9);
        TestUtil.pick(photo, picture(160, 120, (x, y) -> x < 80 ? Color.RED : Color.BLUE));
        WarpActivity editor = start(WarpActivity.class);
        // The drag starts on the red-blue border and pulls it 30 pixels to the right along row 60.
        drag(editor, 80, 60, 110);
        Bitmap saved = save(editor);
        // Red now reaches x 100 on the drag row, while a far row (y 5) and a far column (x 150)
        // stay blue, so the warp is local.
        assertTrue(near(Color.RED, saved.getPixel(100, 60)));
        assertTrue(near(Color.BLUE, saved.getPixel(100, 5)));
        assertTrue(near(Color.BLUE, saved.getPixel(150, 60)));
    }

    @Test
    public void funCollageJoinsThePickedPicturesInAGrid() throws Exception {
        TestUtil.click(photo, R.id.view_qu_wei_pin_tu);
        // Row 0 of the collage dialog opens the picture selector, limited to two pictures.
        TestUtil.clickRow(0);
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, PictureSelectionConfig.getInstance().maxSelectNum);
        LocalMedia red = new LocalMedia();
        red.setPath(picture(60, 40, (x, y) -> Color.RED).getAbsolutePath());
        LocalMedia blue = new LocalMedia();
        blue.setPath(picture(30, 30, (x, y) -> Color.BLUE).getAbsolutePath());
        // The selector's result listener is called directly with both pictures instead of driving
        // the selector screen.
        PictureSelectionConfig.listener.onResult(Arrays.asList(red, blue));
        TestUtil.waitFor(() -> photo.file_path != null);
        Bitmap collage = shown();
        assertTrue(new File(photo.file_path).getName().startsWith("AlbumBuilder"));
        int w = collage.getWidth();
        // The collage is twice as wide as it is high: two square cells of w / 2.
        assertEquals(w / 2, collage.getHeight());
        // Each cell is filled by one picture: w² / 4 red pixels on the left and w² / 4 blue on the
        // right, even though the pictures were 60 x 40 and 30 x 30.
        assertEquals(w * w / 4, count(collage, 0, 0, w / 2, w / 2, Color.RED));
        assertEquals(w * w / 4, count(collage, w / 2, 0, w, w / 2, Color.BLUE));
    }
}
