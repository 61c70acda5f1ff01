/*
 * Robolectric tests that start VideoShareActivity and GifShareActivity with an "intent_path" extra
 * naming a file, then drive their share buttons through TestUtil.share: the button opens a dialog,
 * and its confirm button should start an ACTION_SEND intent for the chosen app's package, with the
 * file as EXTRA_STREAM. Other tests check that a missing app or missing file gives a toast and
 * starts nothing. The play helper fires the TextureView's surface listener by hand.
 * ShadowMediaPlayer is then told, per data source, how long preparing takes or which exception to
 * throw.
 */
package com.lanrazo.weixinrecordeddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Jobs 19 and 20: the result screens show the file and share it. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

    @Test
    public void videoShareSendsTheFileToQq() throws Exception {
        // Any existing file serves, since the test checks only that the shared stream delivers the
        // same number of bytes.
        File video = TestUtil.picture(4, 4, Color.RED);
        // Registers the package with Robolectric's shadow PackageManager so the installed-app
        // check passes; without it the toast path checked in the next test is taken.
        TestUtil.installApp("com.tencent.mobileqq");
        VideoShareActivity activity = Robolectric.buildActivity(VideoShareActivity.class,
                new Intent().putExtra("intent_path", video.getAbsolutePath())).setup().get();

        // Clicks the QQ button, asserts the dialog shows, confirms it, idles the main looper and
        // returns the next started intent, or null if none was started.
        Intent sent = TestUtil.share(activity, R.id.bt_qq_frieng_share);

        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening the stream through the app's own content resolver proves the Uri resolves to
        // readable content, not just that a Uri was attached.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(video.length(), in.readAllBytes().length);
        }
        // Confirming must also dismiss the share dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMissingAppIsToldAndAMissingPathStays() throws Exception {
        File video = TestUtil.picture(4, 4, Color.RED);
        VideoShareActivity activity = Robolectric.buildActivity(VideoShareActivity.class,
                new Intent().putExtra("intent_path", video.getAbsolutePath())).setup().get();
        // Robolectric resets the package manager between tests, so no WeChat package is installed
        // here and share returns null.
        assertNull(TestUtil.share(activity, R.id.bt_weixin_frieng_share));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        // Built without the extra, so the activity has no path at all.
        VideoShareActivity noPath = Robolectric.buildActivity(VideoShareActivity.class).setup().get();
        assertNull(TestUtil.share(noPath, R.id.bt_weixin_pengyouquan_share));
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // With no path the dialog is still showing after confirm, and only the cancel button
        // closes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel_share_button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Sets up playback on the share screen, as the texture view does once its surface exists. */
    private static ActivityController<VideoShareActivity> play(String path) {
        ActivityController<VideoShareActivity> controller = Robolectric.buildActivity(VideoShareActivity.class,
                new Intent().putExtra("intent_path", path)).setup();
        TextureView view = controller.get().findViewById(R.id.textureView);
        // The listener set during setup must be non-null, or this call throws; the 4 x 4 size is
        // arbitrary.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 4, 4);
        return controller;
    }

    @Test
    public void videoSharePlaysOnlyAPreparedPlayerAndTellsAFailure() throws Exception {
        // A lambda cannot assign a local, so the one-slot array carries out the player; each new
        // player overwrites slot 0, so it holds the latest one created.
        final MediaPlayer[] players = new MediaPlayer[1];
        // a call that the device refuses with IllegalStateException fails the test
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players[0] = player;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        String video = TestUtil.picture(4, 4, Color.RED).getAbsolutePath();
        // MediaInfo(3000, 500) gives a 3000 ms duration and a 500 ms preparation delay, so an
        // asynchronous prepare finishes only after 500 ms of main-looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 500));

        // left and closed while still preparing
        play(video).pause().resume().pause().stop().destroy();

        ActivityController<VideoShareActivity> prepared = play(video);
        // Advancing the looper exactly the 500 ms delay completes preparation, so the activity's
        // prepared callback can start playback.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(players[0].isPlaying());
        // Pause then resume must leave the prepared player playing again.
        prepared.pause().resume();
        assertTrue(players[0].isPlaying());
        prepared.pause().stop().destroy();

        String broken = new File(video + ".mp4").getAbsolutePath();
        // setDataSource for this never-written path throws the given IOException, which the screen
        // must report as a toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("setDataSource failed"));
        ActivityController<VideoShareActivity> failed = play(broken);
        assertEquals("视频无法播放", ShadowToast.getTextOfLatestToast());
        // Lifecycle calls after the failure must not touch the player in a state it refuses, since
        // the create listener turns that into a test failure.
        failed.pause().resume().pause().stop().destroy();
    }

    @Test
    public void gifShareShowsTheGifAndSendsItToMoments() throws Exception {
        File gif = TestUtil.picture(8, 8, Color.BLUE);
        TestUtil.installApp("com.tencent.mm");
        final GifShareActivity activity = Robolectric.buildActivity(GifShareActivity.class,
                new Intent().putExtra("intent_path", gif.getAbsolutePath())).setup().get();
        // The picture is loaded off the main thread; waitFor keeps idling the main looper for up
        // to 120 s until the ImageView has a drawable.
        TestUtil.waitFor(() -> ((ImageView) activity.findViewById(R.id.imageview_gif_show)).getDrawable() != null);

        Intent sent = TestUtil.share(activity, R.id.bt_weixin_pengyouquan_share);

        assertEquals("image/*", sent.getType());
        // Moments is reached through a specific WeChat component class, not just the package.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
