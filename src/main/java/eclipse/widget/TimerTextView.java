/*
 * A TextView that counts seconds from 00:00:00 by reposting a Runnable on its own queue once a
 * second.
 */
package eclipse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 計時的TextView: startTimer()從00:00:00開始每秒顯示經過的時間, stopTimer()停止.
 */
public class TimerTextView extends TextView {
	private int seconds;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Showing before the increment makes the first text 00:00:00. The run then reposts
			// itself, so the count goes on until removeCallbacks.
			show();
			seconds++;
			postDelayed(this, 1000);
		}
	};

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startTimer() {
		// Pending ticks are removed first, so a second start doesn't run two chains and double the
		// count rate.
		removeCallbacks(tick);
		seconds = 0;
		tick.run();
	}

	public void stopTimer() {
		removeCallbacks(tick);
	}

	private void show() {
		// Shows hours, minutes and seconds. 3725 seconds gives 01:02:05; hours are not capped, so
		// they can pass 99.
		setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
	}
}
