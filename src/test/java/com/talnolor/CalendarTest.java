/*
 * Robolectric tests that drive the calendar tab through its own buttons, touches, drags and
 * dialogs. They check the month grid, each cell's content description (which holds the cell's
 * notes), the selected-day panel, the "today" database and the calendar provider inserts. Each
 * test writes a settings file and starts TabsPager with it. It then waits until no ProgressBar is
 * left in the calendar layout before acting. Fragment statics outlive each activity, so they are
 * zeroed before every test, and the app's workers are joined after it.
 */
package com.talnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowGradientDrawable;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * Settings text is one "key//value" line per entry; CYCLE starts a four-day period on 1/3/2025
	 * that repeats every 28 days, as the notes checked on days 1 to 4 and 29 to 31 show.
	 */
	private static final String FATHER = "fbd//1/1/1988\nfbg//0\nfrh//+\n";
	private static final String MOTHER = "mbd//1/1/1990\nmbg//0\nmrh//+\n";
	private static final String CYCLE = "lm//1/3/2025\nmd//4\nmp//28\n";
	private TabsPager activity;
	private View root;

	/**
	 * Static fields keep their values from one activity to the next in a run, so a date or cell
	 * left by an earlier test would change what the grid shows.
	 */
	@Before
	public void resetStatics() {
		settingsFragment.motherBD = settingsFragment.fatherBD = 0;
		settingsFragment.lastMenstruation = 0;
		settingsFragment.calendarId = settingsFragment.calendarName = null;
		calendarFragment.NOW = calendarFragment.currentDate = 0;
		calendarFragment.calendar = null;
		calendarFragment.selectedCell = null;
		calendarFragment.strNotes = "";
		biorhythmFragment.diaFemale = biorhythmFragment.diaMale = null;
		ovulationFragment.diaOvulationFemale = ovulationFragment.diaOvulationMale = null;
		TalnoLor.modeParent = 0;
	}

	/**
	 * The first press of plus-year only shows its hint toast and keeps the year; the second press
	 * moves it. April 2025 starts on a Tuesday and weeks start on Sunday, as wd1 shows, so cell 1
	 * holds 31 March and cell 2 holds 1 April.
	 */
	@Test
	public void monthAndYearButtonsAndSwipesChangeTheTitleAndTheGrid() throws Exception {
		open(MOTHER);
		showMarch2025();
		assertEquals(activity.getString(R.string.March) + " 2025", title());
		click(R.id.plusMonth);
		assertEquals(activity.getString(R.string.April) + " 2025", title());
		assertEquals("31", cellText(1));
		assertEquals("1", cellText(2));
		click(R.id.minusMonth);
		assertEquals(activity.getString(R.string.March) + " 2025", title());
		click(R.id.plusYear);
		assertEquals(activity.getString(R.string.March) + " 2025", title());
		assertEquals(activity.getString(R.string.cd_plusYear), AppTest.toastText());
		click(R.id.plusYear);
		assertEquals(activity.getString(R.string.March) + " 2026", title());
		// A drag from x 300 to x 50 goes forward one month, and the reverse drag goes back.
		swipe(300, 50);
		assertEquals(activity.getString(R.string.April) + " 2026", title());
		swipe(50, 300);
		assertEquals(activity.getString(R.string.March) + " 2026", title());
		TextView wd1 = (TextView) root.findViewById(R.id.wd1);
		assertEquals(activity.getString(R.string.Sunday).substring(0, 1), wd1.getText().toString());
	}

	/**
	 * With both parents and a cycle set, today gets a red frame and the following month lists an
	 * estimated first day. March 2025 shows the recorded period on days 1 to 4 and the next one
	 * from 29 March, with no estimate mark.
	 */
	@Test
	public void monthShowsCyclesEstimatesTodayBiorhythmPeaksAndOvulation() throws Exception {
		open(FATHER + MOTHER + CYCLE);
		TextView today = day(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		ShadowGradientDrawable frame = Shadow.extract(today.getBackground());
		assertEquals(Color.RED, frame.getStrokeColor());
		click(R.id.plusMonth);
		assertTrue(anyNote(menstruation(1) + " (" + activity.getString(R.string.estimate) + ")"));
		showMarch2025();
		for (int d = 1; d <= 4; d++) {
			assertTrue(note(d).contains(menstruation(d)));
			assertTrue(calendarFragment.isMarked(activity, day(d), R.drawable.small_blood));
		}
		assertTrue(note(29).contains(menstruation(1)));
		assertTrue(note(31).contains(menstruation(3)));
		assertFalse(note(5).contains(activity.getString(R.string.menstruation)));
		assertFalse(note(31).contains(activity.getString(R.string.estimate)));
		// For the mother born 1/1/1990, the physical rhythm peaks at 99% on 19 March and bottoms
		// at -99% on 31 March.
		assertTrue(note(19).contains(her(R.string.physical, R.string.in_max, 99)));
		assertTrue(note(31).contains(her(R.string.physical, R.string.in_min, -99)));
		assertTrue(note(18).contains(her(R.string.intellectual, R.string.in_min, -99)));
		assertTrue(note(9).contains(activity.getString(R.string.m_cycle) + " " + activity.getString(R.string.in_max)));
		assertTrue(calendarFragment.isMarked(activity, day(9), R.drawable.small_ov));
		assertFalse(anyNote(activity.getString(R.string.optimalDate)));
		// No optimal-date mark is shown in March. After the 13th is selected and the month moves
		// to April, that cell's note gains it, and the notes panel, still on the 13th, shows the
		// same text.
		tap(day(13));
		click(R.id.plusMonth);
		waitForMarks();
		assertTrue(note(13), note(13).contains(activity.getString(R.string.optimalDate) + " 54% " + activity.getString(R.string.boyTime)));
		assertEquals("the day kept selected shows the marks that came", note(13), text(R.id.notes));
	}

	/**
	 * 19 March 2025 is a Wednesday; selecting it also stores that date in TalnoLor.needDate.
	 */
	@Test
	public void selectingADayShowsItsDateNotesAndImagesAndSharesTheDate() throws Exception {
		open(MOTHER + CYCLE);
		showMarch2025();
		tap(day(19));
		assertEquals(activity.getString(R.string.Wednesday) + ", 19/3/2025", text(R.id.selectedDay));
		assertEquals(note(19), text(R.id.notes));
		assertTrue(text(R.id.notes).contains(her(R.string.physical, R.string.in_max, 99)));
		GridLayout grid = (GridLayout) root.findViewById(R.id.gridImages);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(100, ((android.widget.ImageView) grid.getChildAt(0)).getDrawable().getIntrinsicWidth());
		assertEquals(TalnoLor.getDate("19/3/2025"), TalnoLor.needDate, 0);
	}

	/**
	 * A drop on 10 March marks five days, 10 to 14, numbered from 1, and selects the 10th.
	 * Confirming the dialog on the 11th turns that whole period into refused marks. A new drop on
	 * the 20th then numbers 20 to 24 from 1 again.
	 */
	@Test
	public void droppingTheBloodDropOnAPastDayMarksANumberedPeriod() throws Exception {
		open(MOTHER);
		showMarch2025();
		drop(day(10));
		for (int d = 10; d <= 14; d++) {
			assertTrue(note(d).contains(menstruation(d - 9)));
			assertTrue(calendarFragment.isMarked(activity, day(d), R.drawable.small_blood));
		}
		assertFalse(calendarFragment.isMarked(activity, day(15), R.drawable.small_blood));
		assertTrue(text(R.id.notes).contains(menstruation(1)));
		tap(day(11));
		press(DialogInterface.BUTTON_POSITIVE);
		drop(day(20));
		for (int d = 1; d <= 31; d++) {
			assertEquals("" + d, d >= 10 && d <= 14, calendarFragment.isMarked(activity, day(d), R.drawable.ic_close));
			assertEquals("" + d, d >= 20 && d <= 24, calendarFragment.isMarked(activity, day(d), R.drawable.small_blood));
			if (d >= 20 && d <= 24)
				assertTrue(note(d).contains(menstruation(d - 19)));
		}
	}

	/**
	 * Cell 41 is always a day of the next month, and so in the future: a month starts at most at
	 * cell 6 and, with 31 days, ends at most at cell 36.
	 */
	@Test
	public void droppingTheBloodDropOnAFutureDayIsRefused() throws Exception {
		open(MOTHER);
		TextView last = (TextView) root.findViewById(R.id.txt1 + 41);
		drop(last);
		assertEquals(activity.getString(R.string.notForFuture), AppTest.toastText());
		assertFalse(calendarFragment.isMarked(activity, last, R.drawable.progn_blood));
		assertFalse(anyNote(activity.getString(R.string.menstruation)));
	}

	/**
	 * On a marked day, the negative button changes nothing and writes no row. The positive button
	 * toggles the mark, storing "0" for a refused day and "1" once the day is marked again. The
	 * refusal survives a month change and a restart, and its note then ends with the from-database
	 * text.
	 */
	@Test
	public void refusingAMarkedDayStoresTheRowThatComesBackAfterARestart() throws Exception {
		open(MOTHER + CYCLE);
		showMarch2025();
		tap(day(2));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(calendarFragment.isMarked(activity, day(2), R.drawable.small_blood));
		assertNull(row("2/3/2025"));
		tap(day(2));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(calendarFragment.isMarked(activity, day(2), R.drawable.ic_close));
		assertFalse(calendarFragment.isMarked(activity, day(2), R.drawable.small_blood));
		assertEquals("0", row("2/3/2025"));
		click(R.id.plusMonth);
		click(R.id.minusMonth);
		assertTrue(calendarFragment.isMarked(activity, day(2), R.drawable.ic_close));
		assertTrue(note(2).endsWith(" (" + activity.getString(R.string.from_db) + ")"));
		// Starts a new activity from the settings file as the app left it.
		open(AppTest.readSettings());
		showMarch2025();
		assertTrue(note(2).endsWith(" (" + activity.getString(R.string.from_db) + ")"));
		tap(day(2));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(calendarFragment.isMarked(activity, day(2), R.drawable.small_blood));
		assertEquals("1", row("2/3/2025"));
		// Back, while the day's dialog is open, must leave the dialog closed and the pager on the
		// first tab.
		tap(day(2));
		activity.onBackPressed();
		AppTest.idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, TabsPager.tabsViewPager.getCurrentItem());
	}

	/**
	 * Calendar permissions are granted and cId 3 is set before the start. Confirming the insert
	 * must add an event for the last selected day at 19:00, with that day's note as its
	 * description. It must then add an alert reminder that refers to event 1.
	 */
	@Test
	public void reminderInsertsTheSelectedDaysNotesAsAnEventWithAnAlert() throws Exception {
		shadowOf((android.app.Application) AppTest.context()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		open(MOTHER + CYCLE + "cN//Home\ncId//3\n");
		showMarch2025();
		tap(day(18));
		tap(day(19));
		View insert = root.findViewById(R.id.buttonInsert);
		assertEquals(View.VISIBLE, insert.getVisibility());
		insert.performClick();
		AppTest.idle();
		press(DialogInterface.BUTTON_POSITIVE);
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals(2, inserts.size());
		assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
		ContentValues event = inserts.get(0).getContentValues();
		assertEquals(activity.getString(R.string.dun), event.getAsString(CalendarContract.Events.TITLE));
		assertEquals(note(19), event.getAsString(CalendarContract.Events.DESCRIPTION));
		assertEquals("3", event.getAsString(CalendarContract.Events.CALENDAR_ID));
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTSTART));
		assertEquals(2025, start.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, start.get(Calendar.MONTH));
		assertEquals(19, start.get(Calendar.DAY_OF_MONTH));
		assertEquals(19, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, start.get(Calendar.MINUTE));
		assertEquals(CalendarContract.Reminders.CONTENT_URI, inserts.get(1).getUri());
		ContentValues reminder = inserts.get(1).getContentValues();
		assertEquals(Long.valueOf(1), reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
		assertEquals(Integer.valueOf(CalendarContract.Reminders.METHOD_ALERT), reminder.getAsInteger(CalendarContract.Reminders.METHOD));
	}

	/**
	 * Runs even when the test fails, so its workers are still joined.
	 */
	@After
	public void letWorkersFinish() throws InterruptedException {
		AppTest.endWorkers();
	}

	/**
	 * Settings are written before the start so that the new activity reads them.
	 */
	private void open(String settings) throws Exception {
		AppTest.writeSettings(settings);
		activity = AppTest.start();
		root = activity.findViewById(R.id.RL);
		waitForMarks();
	}

	/** Goes to February 2025 with the app's buttons, lets the marks settle, then steps to March. */
	private void showMarch2025() throws Exception {
		// Months from February 2025 to the shown month, with month 0-based. From June 2026 this is
		// 12 + 5 - 1 = 16, giving two year presses (the first only shows its hint, as plus-year
		// does) and four month presses. Before February 2025 it is negative and nothing is
		// pressed.
		int back = (calendarFragment.year - 2025) * 12 + calendarFragment.month - 1;
		if (back >= 12)
			click(R.id.minusYear);
		for (; back >= 12; back -= 12)
			click(R.id.minusYear);
		for (; back > 0; back--)
			click(R.id.minusMonth);
		waitForMarks();
		click(R.id.plusMonth);
		waitForMarks();
	}

	/**
	 * After settle, up to 40 more waits of 250 ms, 10 seconds in all; a spinner still present then
	 * fails the test.
	 */
	private void waitForMarks() throws Exception {
		AppTest.settle();
		for (int i = 0; i < 40 && spinning(); i++) {
			Thread.sleep(250);
			AppTest.idle();
		}
		assertFalse(spinning());
	}

	/**
	 * Marks count as pending while a ProgressBar is a direct child of the root layout; nested
	 * views are not looked at.
	 */
	private boolean spinning() {
		ViewGroup rl = (ViewGroup) root;
		for (int i = 0; i < rl.getChildCount(); i++)
			if (rl.getChildAt(i) instanceof ProgressBar)
				return true;
		return false;
	}

	private void click(int id) {
		root.findViewById(id).performClick();
		AppTest.idle();
	}

	/**
	 * Three touch events 50 ms apart, all at y 5; only the x positions decide the direction.
	 */
	private void swipe(float fromX, float toX) {
		View table = root.findViewById(R.id.table);
		long t = SystemClock.uptimeMillis();
		table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 5, 0));
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 5, 0));
		AppTest.idle();
	}

	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppTest.idle();
	}

	/** Touches the blood drop, then delivers the drag start and the drop on the cell to the layout. */
	private void drop(TextView cell) {
		// The blood drop is touched first, as a user starts the drag.
		tap(root.findViewById(R.id.cap__cap));
		int[] at = new int[2];
		cell.getLocationOnScreen(at);
		// Screen coordinates include what sits above the root layout. Subtracting display height
		// minus root height turns them into root coordinates: a 1920-pixel display and a
		// 1776-pixel root give a shift of 144.
		int yShift = activity.getResources().getDisplayMetrics().heightPixels - root.getMeasuredHeight();
		root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setX(at[0] + cell.getWidth() / 2f).setY(at[1] - yShift + cell.getHeight() / 2f).build());
		AppTest.idle();
	}

	private void press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		AppTest.idle();
	}

	/**
	 * Reads the menstruation column of the "today" table for a date text such as "2/3/2025"; null
	 * when there is no row.
	 */
	private String row(String date) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(TalnoLor.FILE_TODAY).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.query("today", new String[]{"menstruation"}, "date = ?", new String[]{date}, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	private TextView day(int d) {
		return AppTest.day(root, d);
	}

	private String note(int d) {
		return day(d).getContentDescription().toString();
	}

	/**
	 * Searches all 42 cells, including days of the neighbouring months.
	 */
	private boolean anyNote(String part) {
		for (int i = 0; i < 42; i++)
			if (((TextView) root.findViewById(R.id.txt1 + i)).getContentDescription().toString().contains(part))
				return true;
		return false;
	}

	/**
	 * Raw grid position, unlike day(), which looks for a clickable cell by its number.
	 */
	private String cellText(int index) {
		return ((TextView) root.findViewById(R.id.txt1 + index)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String title() {
		return text(R.id.title);
	}

	/**
	 * Expected note for day n of a period.
	 */
	private String menstruation(int n) {
		return activity.getString(R.string.menstruation) + " " + n + " " + activity.getString(R.string.day);
	}

	/**
	 * Expected rhythm note, with the rhythm and extreme given as string ids and a signed percent
	 * such as -99.
	 */
	private String her(int rhythm, int extreme, int percent) {
		return activity.getString(R.string.her) + " " + activity.getString(rhythm) + " " + activity.getString(extreme) + " " + percent + "%";
	}
}
