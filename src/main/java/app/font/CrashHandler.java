/*
 * An uncaught-exception handler that logs the full stack trace, asks for SplashActivity to be
 * started with the throwable attached, and then kills its own process.
 */
package app.font;

import android.app.Activity;
import android.content.Intent;

import com.melvivik.tell.activities.SplashActivity;
import com.evsara.mdt.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	@SuppressWarnings("FieldCanBeLocal")
	private final Activity context;

	public CrashHandler(Activity context) {

		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		printWriter.flush();
		Logger.log(Logger.error, stringWriter.toString());

		Intent intent = new Intent(context, SplashActivity.class);
		// The throwable is passed as a Serializable extra under "last_exception", so the activity
		// that is started can read it from its intent.
		intent.putExtra("last_exception", throwable);
		context.startActivity(intent);

		// The activity start is requested before the process is killed, and System.exit follows.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
