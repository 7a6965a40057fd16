/*
 * Shows a dialog for recording an audio clip to a file, playing it back and confirming it, with a
 * timer view running during recording and playback. Button enabled states follow the phase: Record
 * disables itself and enables Stop, and Stop re-enables Record and enables Play. Confirm stops any
 * running recording, hands the file path to ConfirmHandler as a Message and dismisses. Any
 * dismissal also stops a running recording, using Stop's enabled state as the sign that one is
 * active.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import eclipse.R;
import eclipse.Util;
import eclipse.widget.TimerTextView;

public class AudioRecordDialog extends DialogFragment {

    /**
     * Optional label that replaces the Confirm button's text.
     */
    public String CONFIRM_TEXT;
    /**
     * Receives one Message per confirm, with the output path in msg.obj.
     */
    public Handler ConfirmHandler;
    Button btnRecord,btnStop,btnPlay,btnConfirm;
    TimerTextView timerTextView;
    /**
     * When left null, the first Record press sets it to a file in the external cache, and later
     * recordings reuse that path.
     */
    public String OUTPUT_PATH;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_audio_record, null);
        timerTextView = (TimerTextView) view.findViewById(R.id.timerTextView);
        btnRecord = (Button) view.findViewById(R.id.btnRecord);
        btnStop = (Button) view.findViewById(R.id.btnStop);
        btnPlay = (Button) view.findViewById(R.id.btnPlay);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        if (CONFIRM_TEXT!=null)
            btnConfirm.setText(CONFIRM_TEXT);

        // One params object is shared by all four buttons, so each gets weight 1 and the same
        // margins of 10 left/right and 5 top/bottom.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.weight = 1;
        layoutParam.setMargins(10,5,10,5);
        btnRecord.setLayoutParams(layoutParam);
        btnStop.setLayoutParams(layoutParam);
        btnPlay.setLayoutParams(layoutParam);
        btnConfirm.setLayoutParams(layoutParam);
        // There is nothing to stop or play before a recording exists.
        btnStop.setEnabled(false);
        btnPlay.setEnabled(false);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRecord.setEnabled(false);
                btnStop.setEnabled(true);
                timerTextView.startTimer();
                // An existing file at the path is deleted before a new recording starts.
                if(OUTPUT_PATH!=null&&Util.fileExists(OUTPUT_PATH)) { // 檔案已存在則刪除
                    Util.deleteFile(OUTPUT_PATH);
                }
                if (OUTPUT_PATH==null)
                    OUTPUT_PATH = Util.getExternalCachePath("record.aac");
                Util.startRecord(OUTPUT_PATH);
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRecord.setEnabled(true);
                btnStop.setEnabled(false);
                btnPlay.setEnabled(true);
                timerTextView.stopTimer();
                Util.stopRecord(true);
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer restarts on each press and is stopped by the completion listener when
                // playback ends.
                timerTextView.startTimer();
                Util.playAudio(OUTPUT_PATH, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        timerTextView.stopTimer();
                    }
                });
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent when OUTPUT_PATH or ConfirmHandler is null, and the dialog
                // closes either way. msg.obj carries the path string. A path preset by the caller
                // is sent even if nothing was recorded. A running recording is stopped first.
                if (btnStop.isEnabled()) btnStop.performClick();
                if (OUTPUT_PATH!=null&&ConfirmHandler!=null) {
                    Message msg = new Message();
                    msg.obj = OUTPUT_PATH;
                    ConfirmHandler.sendMessage(msg);
                }

                dismiss();
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }


    @Override
    public void onDismiss(DialogInterface dlg){
        super.onDismiss(dlg);
        // Stop is enabled only while recording, so this ends a recording left running when the
        // dialog closes.
        if (btnStop.isEnabled()) btnStop.performClick();
    }
}
