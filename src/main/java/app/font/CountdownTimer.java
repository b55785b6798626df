/*
 * Wraps Android's CountDownTimer so a countdown can be paused and resumed: ticks every 100 ms
 * store the time left, resume restarts from that value, and finishing notifies a weakly held
 * listener.
 */
package app.font;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

public class CountdownTimer {

	private boolean started;
	private final long time;
	private long currentTime;

	private final WeakReference<TimerListener> listener;
	private CountDownTimer timer;


	public CountdownTimer(long time, TimerListener listener) {

		this.time = time;
		this.listener = new WeakReference<>(listener);
	}

	private void cancel() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void pause() { cancel();	}

	public void resume() {

		// currentTime is zero before the first tick, after stop and after finish, so resume does
		// nothing in those cases.
		if (currentTime != 0) {
			start(currentTime);
		}
	}

	public void start() {

		start(time);
	}

	public void stop() {

		started = false;
		currentTime = 0;
		cancel();
	}

	private void start(long time) {

		cancel();
		started = true;
		// The duration is padded by one tick interval; for example, start() with a time of 5000
		// counts down from 5100.
		timer = new CountDownTimer(time + 100, 100) {
			@Override
			public void onFinish() {

				TimerListener timerListener = listener.get();
				if (timerListener != null)
					timerListener.onTimerFinish();

				currentTime = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				currentTime = millisUntilFinished;
			}
		};

		timer.start();
	}


	public interface TimerListener {

		public void onTimerFinish();
	}
}
