package com.talnolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows any uncaught exception as a plain-text report in exView, then ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;	// application context only, so no Activity is leaked

	public ExceptionHandler(Activity activity) {
		context = activity.getApplicationContext();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));	// includes the causes
		String report = "Thread: " + thread.getName() + "\n\n" + stackTrace.toString();

		Intent intent = new Intent(context, exView.class);
		intent.putExtra("text", report);
		intent.putExtra("button", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
