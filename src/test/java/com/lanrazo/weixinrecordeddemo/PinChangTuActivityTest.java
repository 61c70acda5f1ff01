/*
 * Runs PinChangTuActivity's merge under Robolectric. merge clicks the button, chooses the
 * direction's dialog row, answers the picker with three generated pictures, waits for file_path,
 * and returns the bitmap shown in that direction's panel. The vertical test checks the scaled
 * stack, the JPEG saved under Constants.filePath and the share intent. The horizontal test checks
 * the scaled widths and that the vertical panel stays hidden.
 */
package com.lanrazo.weixinrecordeddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.lanrazo.weixinrecordeddemo.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Job 30: three pictures stacked vertically or side by side, shown, saved as a JPEG, shareable. */
@RunWith(RobolectricTestRunner.class)
public class PinChangTuActivityTest {

    /**
     * direction is the dialog row, 0 for vertical and 1 for horizontal. panel and image are the
     * matching layout and image view ids.
     */
    private Bitmap merge(final PinChangTuActivity activity, int direction, int panel, int image) throws Exception {
        activity.findViewById(R.id.image_merge_button).performClick();
        TestUtil.clickRow(direction);
        // 40x30 first; the others are scaled to its width (vertical) or height (horizontal)
        TestUtil.pick(activity, TestUtil.picture(40, 30, Color.RED), TestUtil.picture(20, 20, Color.GREEN),
                TestUtil.picture(10, 40, Color.BLUE));
        // file_path is set once the merged picture has been saved, so the test polls on it.
        TestUtil.waitFor(() -> activity.file_path != null);
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
        return ((BitmapDrawable) ((ImageView) activity.findViewById(image)).getDrawable()).getBitmap();
    }

    @Test
    public void verticalLongPicture() throws Exception {
        // The storage state is set before the activity is built, so the activity sees mounted
        // storage from its start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PinChangTuActivity activity = Robolectric.buildActivity(PinChangTuActivity.class).setup().get();
        Bitmap shown = merge(activity, 0, R.id.vertical_layout, R.id.imageview_long_vertical);

        // heights 30 + 20*40/20 + 40*40/10
        assertEquals(40, shown.getWidth());
        // The green 20 x 20 becomes 40 x 40 and the blue 10 x 40 becomes 40 x 160, so the height
        // is 230.
        assertEquals(30 + 40 + 160, shown.getHeight());
        // (20, 50) falls in the green band, rows 30 to 69.
        assertEquals(Color.GREEN, shown.getPixel(20, 50));
        File saved = new File(activity.file_path);
        assertTrue(saved.getPath().startsWith(Constants.filePath));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // Only the JPEG's height is checked, since lossy compression changes exact colours.
        assertEquals(230, jpeg.getHeight());

        TestUtil.installApp("com.tencent.mobileqq");
        Intent sent = TestUtil.share(activity, R.id.bt_qq_frieng_share_vertical);
        // The shared stream names the saved JPEG.
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(saved.getName()));
    }

    @Test
    public void horizontalLongPicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PinChangTuActivity activity = Robolectric.buildActivity(PinChangTuActivity.class).setup().get();
        Bitmap shown = merge(activity, 1, R.id.horizontal_layout, R.id.imageview_long_horizontal);

        // widths 40 + 20*30/20 + 10*30/40
        assertEquals(40 + 30 + 7, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // x 73 lies in the blue strip, columns 70 to 76.
        assertEquals(Color.BLUE, shown.getPixel(73, 15));
        // Only the chosen direction's panel is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.vertical_layout).getVisibility());
    }
}
