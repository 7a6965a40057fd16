/*
 * Shows a dialog whose single floating button records audio to a file and then plays it back,
 * while a text view shows the elapsed seconds. Each click advances the string field STATE, and the
 * once-a-second timer task reads that same field to decide which counter to advance. The timer
 * fires on a java.util.Timer thread, so updateTimer posts its work to the UI thread. Callers set
 * the title, message, output path and positive-button listener through the setters before the
 * dialog is created. Closing the dialog hands OUTPUT_PATH to that listener.
 */
package eclipse.v4;

import android.animation.Animator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.TextView;

import eclipse.R;
import eclipse.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RecordDialog extends DialogFragment {
    /**
     * When this is still null at the first recording, a timestamped .aac path under the external
     * cache directory is generated. That path is then kept for playback and passed to the
     * listener.
     */
    public String       OUTPUT_PATH = null;
    /**
     * Holds one of "INIT", "RECORD", "STOP", "PLAY" or "PAUSE". The click handler and updateTimer
     * compare against these exact strings.
     */
    private String      STATE = "INIT";
    /**
     * Recording limit in seconds. Zero disables the limit.
     */
    public int          MAX_DURATION = 0;
    MediaPlayer mediaPlayer;
    private String  _strTitle;
    private String  _strMessage;
    private String  _strPositiveButtonText;
    private FloatingActionButton  _recordButton;
    private TextView _timerView;
    private Timer _timer;
    private ClickListener _clickListener;
    private int recorderSecondsElapsed;
    private int playerSecondsElapsed;

    /**
     * Splits a count of seconds into hours, minutes and seconds. For example, 3725 gives
     * 3725/3600=1, (3725/60)%60=2 and 3725%60=5, so the result is "01:02:05". Hours above 99
     * simply print with more digits.
     */
    public String   formatSeconds(int value) {
        return getTwoDecimalsValue(value / 3600) + ":" + getTwoDecimalsValue((value / 60) % 60) + ":" + getTwoDecimalsValue(value % 60);
    }

    /**
     * Only 0 through 9 get a leading zero. A negative value such as -5 prints as "-5".
     */
    public String   getTwoDecimalsValue(int value) {
        if(value >= 0 && value <=9)
            return "0" + value;
        else
            return value + "";
    }

    public String   TEXT_TITLE = "錄製聲音";
    public String   TEXT_CLOSE = "關閉";

    public interface ClickListener {
        void OnClickListener(String file);
    }


    /**
     * Stores the title in the arguments bundle under the key "title". onCreateDialog takes its
     * title from _strTitle, which only setTitle assigns.
     */
    public static RecordDialog newInstance(String title) {
        RecordDialog frag = new RecordDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while the dialog is shown.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The API level requirement comes from scaleAnimation, which every click calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public Dialog   onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.record_dialog, null);

        // This is the default prompt, replaced by setMessage's text when one was given.
        String message = "點擊按鈕開始錄音";
        if(_strMessage != null) message = _strMessage;

        _timerView = (TextView)view.findViewById(R.id._txtTimer);
        _timerView.setText(message);

        // The button cycles through INIT -> RECORD -> STOP -> PLAY <-> PAUSE
        _recordButton = (FloatingActionButton)view.findViewById(R.id.btnRecord);
        _recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scaleAnimation();
                // The timer is started before Util.startRecord, so the counter begins at the same
                // moment recording does.
                if(STATE.equals("INIT")) {
                    _recordButton.setImageResource(R.drawable.ic_stop);
                    STATE = "RECORD";

                    // The path is only generated when none was supplied. Two recordings started
                    // within the same second would get the same file name.
                    if(OUTPUT_PATH == null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        String currentDateAndTime = sdf.format(new Date());
                        OUTPUT_PATH = getActivity().getExternalCacheDir().getAbsolutePath() + "/" + currentDateAndTime + ".aac";
                    }

                    startTimer();
                    Util.startRecord(OUTPUT_PATH);
                }
                else if(STATE.equals("RECORD")) {
                    // A failure while stopping is printed and ignored; the state still moves to
                    // STOP. The timer keeps running, but updateTimer does nothing in STOP.
                    try { Util.stopRecord(true); } catch (Exception e) { e.printStackTrace(); }
                    _recordButton.setImageResource(R.drawable.ic_play);
                    STATE = "STOP";
                    _timerView.setText("00:00:00");
                    recorderSecondsElapsed = 0;
                }
                else if(STATE.equals("STOP")) {
                    // Playback always starts from the beginning of OUTPUT_PATH.
                    startMediaPlayer();
                }
                else if(STATE.equals("PLAY")) {
                    pauseMediaPlayer();
                }
                else if(STATE.equals("PAUSE")) {
                    resumeMediaPlayer();
                }
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view).setPositiveButton(_strPositiveButtonText == null ? TEXT_CLOSE : _strPositiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // If the dialog closes mid-recording, the recorder and timer are stopped first so
                // the file is finished before its path is reported.
                if(STATE.equals("RECORD")) {
                    try { Util.stopRecord(true); stopTimer(); } catch (Exception e) { e.printStackTrace(); }
                }
                // The listener is invoked without a null check, so setPositiveButton must have
                // supplied one. OUTPUT_PATH is null here if nothing was recorded and no path was
                // set.
                _clickListener.OnClickListener(OUTPUT_PATH);
            }
        });
        builder.setTitle(_strTitle == null ? TEXT_TITLE : _strTitle);
        
        // Both counters restart each time the dialog is built.
        recorderSecondsElapsed = 0;
        playerSecondsElapsed = 0;

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    public void setTitle(String text) {
        _strTitle = text;
    }

    public void setMessage(String msg) {
        _strMessage = msg;
    }

    public void setPositiveButton(String text, ClickListener click) {
        _strPositiveButtonText = text;
        _clickListener = click;
    }

    public void setOutputPath(String path) {
        OUTPUT_PATH = path;
    }

    public String getOutputPath() {
        return OUTPUT_PATH;
    }

    /**
     * Resets the playback count and restarts the timer, then keeps the player that Util.playAudio
     * returns. When the audio finishes, the completion callback runs stopMediaPlayer, which
     * returns the state to STOP so the next click replays from the start.
     */
    private void startMediaPlayer() {
        _recordButton.setImageResource(R.drawable.ic_pause);
        STATE = "PLAY";
        playerSecondsElapsed = 0;
        startTimer();
        mediaPlayer = Util.playAudio(OUTPUT_PATH, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopMediaPlayer();
            }
        });
    }

    /**
     * The timer is not restarted here because pausing never stopped it.
     */
    private void resumeMediaPlayer() {
        mediaPlayer.start();
        _recordButton.setImageResource(R.drawable.ic_pause);
        STATE = "PLAY";
    }

    /**
     * Pauses the player. In PAUSE the timer keeps ticking, but playerSecondsElapsed does not
     * advance.
     */
    private void pauseMediaPlayer() {
        mediaPlayer.pause();
        _recordButton.setImageResource(R.drawable.ic_play);
        STATE = "PAUSE";
    }

    /**
     * The null check makes this a no-op when nothing is playing, which lets onDismiss call it in
     * any state. The button, text and timer are only reset inside that check.
     */
    private void stopMediaPlayer() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            _recordButton.setImageResource(R.drawable.ic_play);
            STATE = "STOP";
            _timerView.setText("00:00:00");
            stopTimer();
        }
    }

    /**
     * Cancelling any previous timer first leaves at most one ticking task. With a zero delay the
     * first tick runs at once, so the display reads 00:00:01 right after starting.
     */
    private void startTimer() {
        stopTimer();
        _timer = new Timer();
        _timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() { updateTimer(); }
        }, 0, 1000);
    }

    /**
     * Clearing the reference lets startTimer and stopTimer be called repeatedly.
     */
    private void stopTimer() {
        if(_timer != null) {
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }
    }

    /**
     * The getActivity check skips ticks that arrive after the fragment is detached. For example,
     * with MAX_DURATION 30, the count reaches 30 on the tick about 29 seconds in; performClick
     * then runs the RECORD branch and stops recording.
     */
    private void    updateTimer() {
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(STATE.equals("RECORD")) {
                    recorderSecondsElapsed++;
                    _timerView.setText(formatSeconds(recorderSecondsElapsed));
                    if(MAX_DURATION != 0 && recorderSecondsElapsed == MAX_DURATION) {
                        _recordButton.performClick();
                    }
                }
                else if(STATE.equals("PLAY")) {
                    playerSecondsElapsed++;
                    _timerView.setText(formatSeconds(playerSecondsElapsed));
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void    scaleAnimation() {
        // load the animation
        Interpolator interpolator = AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.fast_out_slow_in);
        // start the animation
        _recordButton.animate()
                     .scaleX(1.1f)
                     .scaleY(1.1f)
                     .setInterpolator(interpolator)
                     .setListener(
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {}
                            @Override
                            public void onAnimationCancel(Animator animator) {}
                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Clearing the listener keeps the shrink animation from triggering
                                // itself again when it ends.
                                _recordButton.animate().setListener(null).scaleX(1.0f).scaleY(1.0f).start();
                            }
                        }
		     );
    }

    /**
     * However the dialog closes (its button, back, or onPause below), a running recording is
     * stopped, and the timer and the player are released.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(STATE.equals("RECORD")) {
            try { Util.stopRecord(true); } catch (Exception e) { e.printStackTrace(); }
        }
        stopTimer();
        stopMediaPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }
}
