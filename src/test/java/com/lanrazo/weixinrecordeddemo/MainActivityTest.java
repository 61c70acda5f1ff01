/*
 * Exercises MainActivity end to end under Robolectric. start() builds a fresh activity each time,
 * and stored values persist across builds within one test, so repeated starts advance the ad
 * gate's stored open count and date. The tool tests follow a button through AndPermission's screen
 * or the picker, read the intent the home screen starts for result, feed a result back with
 * receiveResult, and check the share screen it forwards to. The helpers drain the shadow's queue
 * of started intents, so each test consumes intents in the order the activity started them.
 */
package com.lanrazo.weixinrecordeddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.Button;

import com.lanrazo.weixinrecorded.activity.*;
import com.lanrazo.weixinrecorded.util.SPUtil;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The home screen: start and its ad gate, recording, routing of every tool, the other buttons, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        // setup() runs create, start and resume, so the gate and the permission request run before
        // the method returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start asks for storage through AndPermission's screen
        shadowOf(activity).getNextStartedActivity();
        // Because the permission intent has already been taken from the queue, later
        // getNextStartedActivity calls see only what the test triggers.
        return activity;
    }

    @Test
    public void theAdShowsFromTheThirdStartAtMostThreeTimesADay() {
        // Dialogs shown per start: none on the first two, one on each of the third to fifth, and
        // none on the sixth because three have already been shown that day.
        int[] expected = {0, 0, 1, 1, 1, 0};
        for (int shown : expected) {
            // The dialog count before and after each start isolates this start's dialog from those
            // of earlier starts.
            int before = ShadowDialog.getShownDialogs().size();
            start();
            assertEquals(shown, ShadowDialog.getShownDialogs().size() - before);
        }
        // a new day shows it again and starts counting at 1
        SPUtil.put(RuntimeEnvironment.getApplication(), MainActivity.LAST_TIME_OPEN_SOFTWARE_DATE, "2000-01-01 12:00:00");
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The daily counter restarted at 1 instead of going on from 3.
        assertEquals(1, SPUtil.get(RuntimeEnvironment.getApplication(), MainActivity.TODAY_TAN_KUANG_ADS_SHOW_TIMES, 0));
    }

    /** Answers AndPermission's request screen (opened twice: to check for a rationale, then to ask). */
    private static void answerPermissions(Activity activity, int result) {
        PermissionActivity asking;
        do {
            // Each pass runs the next started intent as a PermissionActivity. The first run only
            // checks for a rationale and requests nothing, so the loop repeats until a run has a
            // recorded permission request.
            Intent request = shadowOf(activity).getNextStartedActivity();
            asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        } while (shadowOf(asking).getLastRequestedPermission() == null);
        String[] permissions = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        // containsAll lets the request include more than camera and microphone without failing.
        assertTrue(List.of(permissions).containsAll(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        int[] results = new int[permissions.length];
        // Every permission gets the same answer, so DENIED refuses all of them.
        java.util.Arrays.fill(results, result);
        // Replying with that screen's own request code lets AndPermission match the answer to its
        // pending request.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, permissions, results);
    }

    /** The next screen of that class started since the last call, or null. */
    private static ShadowActivity.IntentForResult started(Activity activity, Class<?> screen) {
        ShadowActivity.IntentForResult next;
        do {
            // Intents without an explicit component, such as implicit ones, and intents for other
            // screens are skipped. The loop ends with null when the queue is empty.
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && (next.intent.getComponent() == null
                || !screen.getName().equals(next.intent.getComponent().getClassName())));
        return next;
    }

    @Test
    public void aRecordingIsSharedOnlyWithThePermissions() throws Exception {
        MainActivity activity = start();
        // the device's /sdcard/videocut/... is not this machine's
        LanSongFileUtil.setFileDir(activity.getCacheDir().getPath());
        activity.findViewById(R.id.view_Video_record).performClick();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // After refusal, no recorder was started.
        assertNull(started(activity, RecordedActivity.class));

        activity.findViewById(R.id.view_Video_record).performClick();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult record = started(activity, RecordedActivity.class);

        // The recorder is built from the exact intent MainActivity sent, so its extras reach the
        // recorder.
        ActivityController<RecordedActivity> controller = Robolectric.buildActivity(RecordedActivity.class, record.intent).setup();
        RecordedActivity recorder = controller.get();
        Button button = recorder.findViewById(com.lanrazo.weixinrecorded.R.id.record_btn);
        // leaving while recording throws the clip away and the button starts again
        button.performClick();
        // While recording, the button reads 停止.
        assertEquals("停止", button.getText().toString());
        controller.pause().resume();
        // After pause and resume the button reads 录制 again, so the clip was dropped rather than
        // kept running.
        assertEquals("录制", button.getText().toString());
        // The first click starts a new clip. The second stops it, after which the recorder
        // finishes and hands back the clip's path.
        button.performClick();
        button.performClick();
        assertTrue(recorder.isFinishing());
        Intent recorded = shadowOf(recorder).getResultIntent();
        assertTrue(recorded.getStringExtra("intent_path").endsWith(".mp4"));

        // The result is returned against the original request intent so MainActivity can match the
        // request code.
        shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK, recorded);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the recorder's path unchanged.
        assertEquals(recorded.getStringExtra("intent_path"), share.getStringExtra("intent_path"));
    }

    @Test
    public void everyToolRoutesItsPickToItsEditorAndItsResultToTheShareScreen() throws Exception {
        // button, row of its choice dialog (-1: none), editor
        Object[][] tools = {
                {R.id.view_video_cut_size, -1, CutSizeActivity.class},
                {R.id.view_video_cut_time, -1, CutTimeActivity.class},
                {R.id.view_video_resize_speed, -1, EditVideoActivity.class},
                {R.id.view_video_add_text, -1, EditVideoActivity.class},
                {R.id.view_video_add_icon, -1, EditVideoActivity.class},
                {R.id.view_video_add_tuya, -1, EditVideoActivity.class},
                {R.id.view_video_mirror_horizontal, 0, HorMirrorActivity.class},
                {R.id.view_video_mirror_horizontal, 1, VerMirrorActivity.class},
                {R.id.view_video_reverse, -1, VideoReverseActivity.class},
                {R.id.view_video_rotate, 0, VideoClockwiseRotateActivity.class},
                {R.id.view_video_rotate, 1, VideoCounterClockwiseRotateActivity.class},
                {R.id.view_video_extract_audio, -1, VideoExtractAudioActivity.class},
                {R.id.video_convert_into_gif, -1, ConvertGifActivity.class},
                {R.id.video_mp4_contact, -1, ContactMp4Activity.class},
        };
        MainActivity activity = start();
        File first = TestUtil.picture(4, 4, 0);
        File second = TestUtil.picture(4, 4, 0);
        // Each row clicks the tool, picks a row in its choice dialog when it has one, and picks
        // both files. The editor intent and the forwarded share intent are consumed each round, so
        // the queue is empty for the next row.
        for (Object[] tool : tools) {
            TestUtil.click(activity, (int) tool[0]);
            if ((int) tool[1] >= 0) {
                TestUtil.clickRow((int) tool[1]);
            }
            TestUtil.pick(activity, first, second);
            ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(((Class<?>) tool[2]).getName(), editor.intent.getComponent().getClassName());
            // The concatenation tool receives the whole picked list. Every other tool gets only
            // the first path as intent_path.
            if (tool[2] == ContactMp4Activity.class) {
                assertEquals(List.of(first.getPath(), second.getPath()), editor.intent.getSerializableExtra("contacted_mp4_list"));
            } else {
                assertEquals(first.getPath(), editor.intent.getStringExtra("intent_path"));
            }

            // The editor's result is faked with a bare path, which must be forwarded unchanged.
            shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("intent_path", "/out"));
            Intent share = shadowOf(activity).getNextStartedActivity();
            // Only GIF conversion leads to the GIF share screen. Every other tool goes to the
            // video share screen.
            Class<?> screen = tool[2] == ConvertGifActivity.class ? GifShareActivity.class : VideoShareActivity.class;
            assertEquals(screen.getName(), share.getComponent().getClassName());
            assertEquals("/out", share.getStringExtra("intent_path"));
        }
    }

    @Test
    public void theOtherButtonsOpenTheirScreens() {
        MainActivity activity = start();
        Object[][] buttons = {
                {R.id.view_photo_edit, PhotoEditActivity.class},
                {R.id.bt_yin_si_zheng_ce, PrivacyActivity.class},
                {R.id.yong_hu_xie_yi, UserAgreementActivity.class},
        };
        for (Object[] button : buttons) {
            // Each click must start exactly its screen as the next intent.
            activity.findViewById((int) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        Intent intent = new Intent(activity, UserAgreementActivity.class);
        // The agreement screen is built directly to check the text it shows and that its close
        // button finishes it.
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.user_agreement_text),
                ((android.widget.TextView) agreement.findViewById(R.id.privacy_text)).getText().toString());
        agreement.findViewById(R.id.privacy_close_btn).performClick();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void leavingAsksFirst() {
        MainActivity activity = start();
        // The exit button shows a confirmation dialog instead of finishing at once, and the
        // negative button cancels.
        activity.findViewById(R.id.activity_finish_btn).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        // The back key raises the same confirmation dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so any work the positive click posted has run before finishing
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
