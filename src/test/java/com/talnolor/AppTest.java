package com.talnolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/** Shared steps of the tests: start the app as Android does, feed its pickers, wait for its workers. */
final class AppTest {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Writes the private settings file as settingsFragment.saveSettings does. */
	static void writeSettings(String text) throws IOException {
		try (FileOutputStream out = context().openFileOutput(TalnoLor.FILE_SETTINGS, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	static String readSettings() throws IOException {
		return TalnoLor.openFile(context(), TalnoLor.FILE_SETTINGS, null);
	}

	static TabsPager start() {
		TabsPager activity = Robolectric.buildActivity(TabsPager.class).setup().visible().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the worker threads, which sleep TalnoLor.timeToSleep first, finish and post their results. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			Thread.sleep(TalnoLor.timeToSleep / 4);
			idle();
		}
	}

	/** Waits until the app's worker threads have ended and runs what they posted: one crashing after its test would end the JVM through ExceptionHandler. */
	static void endWorkers() throws InterruptedException {
		for (int round = 0; round < 10; round++) {
			idle();
			boolean waited = false;
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.isAlive() && thread.getClass().getName().startsWith("com.talnolor.")) {
					thread.join(30000);
					waited = true;
				}
			if (!waited) return;
		}
	}

	/** The calendar cell of day d in the month shown under root. */
	static TextView day(View root, int d) {
		for (int i = 0; i < 42; i++) {
			TextView cell = (TextView) root.findViewById(R.id.txt1 + i);
			if (cell.isClickable() && cell.getText().toString().equals("" + d))
				return cell;
		}
		throw new AssertionError("no cell " + d);
	}

	static void selectTab(TabsPager activity, int index) {
		activity.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
	}

	static Calendar daysAgo(int days) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, -days);
		return date;
	}

	/** The app's "d/m/y" text of a date. */
	static String dmy(Calendar date) {
		return date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR);
	}

	/** The text of the last MyToast shown: its view holds the TextView first. */
	static String toastText() {
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	/** Taps a date field and answers its date picker with d/m/y through the picker's own listener. */
	static void pickDate(EditText field, int day, int month, int year) {
		field.performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), year, month - 1, day);
		picker.dismiss();
		idle();
	}

	static void pickDate(EditText field, Calendar date) {
		pickDate(field, date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR));
	}
}
