/*
 * A Handler that, while paused, copies each dispatched message onto a stack instead of handling
 * it. On resume, the held messages go back to the front of the queue, so they run before work that
 * was already queued. clearWaiting discards the held messages instead.
 */
package app.font;

import android.os.Handler;
import android.os.Message;

import com.evsara.mdt.logger.Logger;

import java.util.Stack;

public class PausableHandler extends Handler {

	private boolean paused = false;
	private Stack<Message> waitingMessages = new Stack<Message>();


	public PausableHandler(boolean paused) {

		this.paused = paused;
	}

	public void clearWaiting() {

		Logger.log(Logger.debug, "{} clearing {} waiting messages", this, waitingMessages.size());
		waitingMessages.clear();
	}

	@Override
	public void dispatchMessage(Message msg) {

		Logger.log(Logger.trace, "{} dispatchMessage() paused:{}", this, paused);
		if (paused) {
			// A copy is stored because the Looper recycles the original message once
			// dispatchMessage returns.
			waitingMessages.push(Message.obtain(msg));
		}
		else
			super.dispatchMessage(msg);
	}

	public boolean hasWaitingMessages() {

		return waitingMessages.size() > 0;
	}

	public void pause() {

		Logger.log(Logger.trace, "{} pause()", this);
		paused = true;
	}

	public void resume() {

		Logger.log(Logger.trace, "{} resume()", this);
		// The flag is cleared before re-sending, so the returning messages are dispatched normally
		// instead of being caught again.
		paused = false;
		// Popping newest first and queueing each at the front keeps the original order
		while (!waitingMessages.empty()) {
			sendMessageAtFrontOfQueue(waitingMessages.pop());
		}
	}

	@Override
	public String toString() {

		return getClass().getName() + "(" + Integer.toHexString(System.identityHashCode(this)) + ")";
	}
}
