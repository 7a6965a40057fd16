/*
 * Drives the two recording dialogs only through clicks and the main looper, with Robolectric's
 * shadow recorder and player acting as the device. Each test shows a dialog on the activity from
 * WithStartedActivity. It then pumps the looper with idle, later or tick so posted timer updates
 * reach the views. Finally it checks button states, the timer text, the shared Util.recorder field
 * and what the dialog hands back. playable registers a recording's duration before each play
 * click, since the shadow player reports only media added this way.
 */
package eclipse.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eclipse.R;
import eclipse.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recording dialogs through their buttons, with Robolectric's recorder and player as the device. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest extends WithStartedActivity {
  /** What the device knows of the recording at path: it plays for three and a half seconds. */
  static void playable(String path) {
    // MediaInfo(3500, 0) gives a 3500 ms duration and no preparation delay, so the player is ready
    // at once and ends after 3.5 s of looper time.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3500, 0));
  }

  @Test
  public void audioRecordDialogRecordsStopsPlaysAndConfirmsThePath() {
    // Collects msg.obj of every message sent to ConfirmHandler; the last check expects exactly one
    // entry, the output path.
    final List<Object> confirmed = new ArrayList<>();
    AudioRecordDialog dialog = new AudioRecordDialog();
    // Bound to the main looper so the message is delivered by idle() on the test thread.
    dialog.ConfirmHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        confirmed.add(msg.obj);
      }
    };
    dialog.show(activity.getFragmentManager(), "record");
    // The fragment transaction behind show runs on the main looper, so the dialog and its views
    // exist only after idle.
    idle();
    Dialog shown = dialog.getDialog();
    Button record = (Button) shown.findViewById(R.id.btnRecord), stop = (Button) shown.findViewById(R.id.btnStop), play = (Button) shown.findViewById(R.id.btnPlay);
    TextView timer = (TextView) shown.findViewById(R.id.timerTextView);
    // Before anything is recorded, neither stop nor play can be used.
    assertFalse(stop.isEnabled() || play.isEnabled());
    record.performClick();
    // The dialog writes record.aac in the external cache directory, and the recorder shadow must
    // report that same path.
    String path = Util.getExternalCachePath("record.aac");
    assertEquals(path, dialog.OUTPUT_PATH);
    // Util.recorder holds the live recorder only while recording; stop sets it back to null.
    ShadowMediaRecorder recorder = shadowOf(Util.recorder);
    assertEquals(path, recorder.getOutputPath());
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    // Two seconds of looper time move the whole-second timer to 00:00:02.
    later(2000);
    assertEquals("00:00:02", timer.getText().toString());
    stop.performClick();
    assertNull(Util.recorder);
    assertTrue(play.isEnabled() && record.isEnabled() && !stop.isEnabled());
    // After stop the timer keeps its last value: two more idle seconds change nothing.
    later(2000);
    assertEquals("00:00:02", timer.getText().toString());

    playable(path);
    play.performClick();
    // Five seconds outlast the 3.5 s recording, so playback has ended and the timer rests at
    // 00:00:03.
    later(5000);
    assertEquals("00:00:03", timer.getText().toString());
    // Recording again and then confirming shows that confirm releases a running recorder and still
    // posts the path.
    record.performClick();
    shown.findViewById(R.id.btnConfirm).performClick();
    idle();
    assertNull(Util.recorder);
    assertEquals(Arrays.asList(path), confirmed);
    assertFalse(shown.isShowing());
  }

  /**
   * Reads back the resource id the button's drawable was created from, which tells the button's
   * current state.
   */
  static int icon(ImageView button) {
    return shadowOf(button.getDrawable()).getCreatedFromResId();
  }

  /** Lets the dialog's timer thread tick once and its tick reach the screen. */
  static void tick() throws InterruptedException {
    // The timer ticks on its own thread, so real time must pass; idle then runs the tick that
    // thread posted to the main looper.
    Thread.sleep(300);
    idle();
  }

  @Test
  public void recordDialogStepsThroughItsStatesAndHandsThePathOn() throws Exception {
    final List<String> handed = new ArrayList<>();
    String path = activity.getExternalCacheDir() + "/voice.aac";
    RecordDialog dialog = new RecordDialog();
    dialog.setOutputPath(path);
    // The listener receives the output path when the positive button is clicked.
    dialog.setPositiveButton("完成", new RecordDialog.ClickListener() {
      @Override
      public void OnClickListener(String file) {
        handed.add(file);
      }
    });
    dialog.show(activity.getFragmentManager(), "record");
    idle();
    android.support.v7.app.AlertDialog shown = (android.support.v7.app.AlertDialog) dialog.getDialog();
    ImageView button = (ImageView) shown.findViewById(R.id.btnRecord);
    TextView timer = (TextView) shown.findViewById(R.id._txtTimer);
    assertEquals("點擊按鈕開始錄音", timer.getText().toString());
    // One image button cycles through record, stop, play and pause; its icon shows what the next
    // click does.
    button.performClick();
    tick();
    assertEquals(R.drawable.ic_stop, icon(button));
    assertEquals("00:00:01", timer.getText().toString());
    assertEquals(path, shadowOf(Util.recorder).getOutputPath());
    // Stopping resets the timer to 00:00:00 and frees the recorder.
    button.performClick();
    assertEquals(R.drawable.ic_play, icon(button));
    assertEquals("00:00:00", timer.getText().toString());
    assertNull(Util.recorder);

    playable(path);
    button.performClick();
    tick();
    assertEquals(R.drawable.ic_pause, icon(button));
    assertEquals("00:00:01", timer.getText().toString());
    // While playing, clicks toggle between pause and resume on the same player.
    button.performClick();
    assertEquals(R.drawable.ic_play, icon(button));
    assertFalse(dialog.mediaPlayer.isPlaying());
    button.performClick();
    assertEquals(R.drawable.ic_pause, icon(button));
    assertTrue(dialog.mediaPlayer.isPlaying());
    // The positive button hands the path to the listener and releases the player, so mediaPlayer
    // becomes null.
    shown.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(Arrays.asList(path), handed);
    assertNull(dialog.mediaPlayer);
  }

  @Test
  public void recordDialogStopsByItselfAtMaxDuration() throws Exception {
    RecordDialog dialog = new RecordDialog();
    // A one-second limit lets a single tick end the recording without a second click.
    dialog.MAX_DURATION = 1;
    dialog.show(activity.getFragmentManager(), "record");
    idle();
    ImageView button = (ImageView) dialog.getDialog().findViewById(R.id.btnRecord);
    button.performClick();
    // With no output path set, the file is named eight digits, an underscore, six digits and .aac.
    assertTrue(dialog.getOutputPath().matches(".*/\\d{8}_\\d{6}\\.aac"));
    tick();
    // The button shows play and the recorder is freed, as after a manual stop.
    assertEquals(R.drawable.ic_play, icon(button));
    assertNull(Util.recorder);
  }

  @Test
  public void recordDialogLetsGoOfTheRecorderWhenClosedByBack() {
    RecordDialog dialog = new RecordDialog();
    dialog.show(activity.getFragmentManager(), "record");
    idle();
    dialog.getDialog().findViewById(R.id.btnRecord).performClick();
    // cancel is what back does; the recorder must be released even though stop was never clicked.
    dialog.getDialog().cancel();
    idle();
    assertNull(Util.recorder);
  }

  @Test
  public void recordDialogFormatsSecondsAsHoursMinutesAndSeconds() {
    RecordDialog dialog = new RecordDialog();
    // 3725 s = 3600 + 120 + 5 gives 01:02:05; hours have no cap, so 360000 s shows as 100 hours.
    assertEquals("01:02:05", dialog.formatSeconds(3725));
    assertEquals("100:00:00", dialog.formatSeconds(360000));
    // 9 gains a leading zero, while -1 is returned as is.
    assertEquals("09", dialog.getTwoDecimalsValue(9));
    assertEquals("-1", dialog.getTwoDecimalsValue(-1));
  }
}
