/*
 * Drives GifMakerActivity under Robolectric. A click opens the picker, TestUtil.pick answers it
 * with generated pictures, and the test waits before it inspects the written file with the JDK's
 * GIF decoder. The success path checks the frame count, the size and centre colour of each frame,
 * and the share intent's target and stream. The failure path checks the toast, a null gif_path and
 * the hidden result panel, once for an unreadable picture and once for a GIF folder that cannot be
 * created.
 */
package com.lanrazo.weixinrecordeddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Job 29: three picked pictures become an animated GIF, one frame each, shown and shareable. */
@RunWith(RobolectricTestRunner.class)
public class GifMakerActivityTest {

    /** The frames of a GIF, read by the JDK's own decoder. */
    public static BufferedImage[] readGif(InputStream in) throws Exception {
        // ImageIO's first registered GIF reader decodes all frames of the stream.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            reader.setInput(stream);
            // Passing true to getNumImages lets the reader scan the whole stream, so it returns
            // the real frame count instead of -1.
            BufferedImage[] frames = new BufferedImage[reader.getNumImages(true)];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = reader.read(i);
            }
            return frames;
        }
    }

    @Test
    public void picturesBecomeAnAnimatedGif() throws Exception {
        final GifMakerActivity activity = Robolectric.buildActivity(GifMakerActivity.class).setup().get();
        TestUtil.click(activity, R.id.gif_maker_button);
        // the second and third pictures are scaled to the first one's size
        TestUtil.pick(activity, TestUtil.picture(60, 40, Color.RED), TestUtil.picture(30, 20, Color.GREEN),
                TestUtil.picture(90, 90, 0xffbfbfbf));
        // The assertions below need the finished file, so the test polls until the image view has
        // a drawable.
        TestUtil.waitFor(() -> ((ImageView) activity.findViewById(R.id.gif_image)).getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vertical_layout).getVisibility());

        File gif = new File(activity.gif_path);
        BufferedImage[] frames = readGif(new java.io.FileInputStream(gif));
        // a 75% grey stays grey: each channel within 3 levels
        int[] colors = {0xffff0000, 0xff00ff00, 0xffbfbfbf};
        // One frame for each picked picture, in the order they were picked.
        assertEquals(3, frames.length);
        for (int i = 0; i < 3; i++) {
            // Every frame has the first picture's 60 x 40 size, including the 30 x 20 one scaled
            // up and the 90 x 90 one squashed.
            assertEquals(60, frames[i].getWidth());
            assertEquals(40, frames[i].getHeight());
            // Shifts 0, 8 and 16 select the blue, green and red bytes. Alpha is not compared, and
            // the delta of 3 allows for palette quantisation at the sampled centre pixel.
            for (int shift = 0; shift < 24; shift += 8) {
                assertEquals(colors[i] >> shift & 0xff, frames[i].getRGB(30, 20) >> shift & 0xff, 3);
            }
        }

        // The target package must look installed so the share button can resolve an explicit
        // component for it.
        TestUtil.installApp("com.tencent.mm");
        Intent sent = TestUtil.share(activity, R.id.bt_weixin_frieng_share);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        // The stream URI names the GIF just written, so the share sends this file and not an older
        // one.
        assertTrue(uri.getPath().endsWith(gif.getName()));
    }

    /** Makes a GIF of these pictures; returns the activity once its progress dialog has closed. */
    private static GifMakerActivity make(File... pictures) throws Exception {
        GifMakerActivity activity = Robolectric.buildActivity(GifMakerActivity.class).setup().get();
        TestUtil.click(activity, R.id.gif_maker_button);
        TestUtil.pick(activity, pictures);
        // The test waits for the progress dialog to close rather than for an image, because on
        // failure no image ever appears.
        TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void aPictureThatIsNoImageOrAGifThatCannotBeWrittenIsTold() throws Exception {
        // The file has a .jpg name but holds text, so it cannot be decoded as a picture.
        File text = File.createTempFile("picked", ".jpg");
        try (FileWriter out = new FileWriter(text)) {
            out.write("no image");
        }
        File red = TestUtil.picture(8, 8, Color.RED);
        // The undecodable file sits between two good ones, so the whole GIF must fail and not just
        // skip that frame.
        GifMakerActivity activity = make(red, text, red);
        assertEquals("Gif生成失败", ShadowToast.getTextOfLatestToast());
        assertNull(activity.gif_path);
        assertEquals(View.GONE, activity.findViewById(R.id.vertical_layout).getVisibility());

        // a file where the GIF folder should be
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GIFMakerDemo").createNewFile());
        // All three pictures are valid here, so only the file blocking the folder can cause the
        // failure.
        activity = make(red, red, red);
        assertEquals("Gif生成失败", ShadowToast.getTextOfLatestToast());
        assertNull(activity.gif_path);
        // The blocking file is still not a directory afterwards.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "GIFMakerDemo").isDirectory());
    }
}
