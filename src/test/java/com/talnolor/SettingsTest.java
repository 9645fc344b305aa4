/*
 * Robolectric tests of the settings tab. Each test writes or clears the settings file, starts the
 * activity, and then picks dates, turns pickers or clicks radio buttons and checkboxes. It then
 * checks the fields, the statics, the toasts or dialogs shown, and the exact file text
 * AppTest.readSettings returns. The file is a list of key//value lines in a fixed order, with
 * father keys before mother keys and then cycle, calendar and show keys. Statics are reset before
 * each test, and @After waits for the chart workers.
 */
package com.talnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Mother-only settings: without an fbd line the app is in mother-only mode; PARENTS adds the
	 * father's birth date in front.
	 */
	private static final String MOTHER = "fbg//0\nfrh//+\nmbd//1/1/1990\nmbg//0\nmrh//+\nmd//4\nmp//28\n";
	private static final String PARENTS = "fbd//1/1/1988\n" + MOTHER;

	/**
	 * Puts every settings static back to the defaults the file constants assume: duration 4 and
	 * period 28 match md//4 and mp//28, both blood groups are groupI, and both Rh values are 1.
	 */
	@Before
	public void resetStatics() {
		settingsFragment.motherBD = settingsFragment.motherCD = settingsFragment.fatherBD = settingsFragment.fatherCD = 0d;
		settingsFragment.motherHemorr = settingsFragment.fatherHemorr = settingsFragment.lastMenstruation = 0d;
		settingsFragment.prevMDate = 0d;
		settingsFragment.prevMDuration = settingsFragment.prevMPeriod = 0;
		settingsFragment.menstrualDuration = 4;
		settingsFragment.menstrualPeriod = 28;
		settingsFragment.motherBloodGroup = settingsFragment.fatherBloodGroup = blood_group.groupI;
		settingsFragment.motherRh = settingsFragment.fatherRh = 1;
		settingsFragment.bShow = settingsFragment.bPreciseMother = settingsFragment.bPreciseFather = false;
		settingsFragment.calendarName = settingsFragment.calendarId = null;
		TalnoLor.modeParent = 0;
		biorhythm.iMode = 0;
		TabsPager.currentFragment = null;
		TabsPager.snackbar = null;
		TabsPager.hintView = null;
		calendarFragment.NOW = calendarFragment.currentDate = 0;
	}

	/** The chart workers read the statics @Before resets; one failing there would end the JVM through ExceptionHandler. */
	@After
	public void letWorkersFinish() throws InterruptedException {
		AppTest.endWorkers();
	}

	private static String s(int id) {
		return AppTest.context().getString(id);
	}

	/**
	 * Concatenates the text of every TextView in the view tree, depth first, each followed by a
	 * newline; this is why toast checks end in "\n". Other leaf views add nothing.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	/**
	 * Also asserts that the latest dialog is still showing, so a dismissed dialog cannot satisfy a
	 * check.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return texts(dialog.getWindow().getDecorView());
	}

	private static String toastText() {
		return texts(ShadowToast.getLatestToast().getView());
	}

	/** Turns the picker's wheel to value as a swipe does: NumberPicker's own change path, listener included. */
	private static void turn(NumberPicker picker, int value) throws Exception {
		// NumberPicker.setValue does not call the value-change listener, so the private
		// setValueInternal is called with notify set to true.
		Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		set.setAccessible(true);
		set.invoke(picker, value, true);
		AppTest.idle();
	}

	private static TabsPager startOnSettings(String settings) throws Exception {
		AppTest.writeSettings(settings);
		TabsPager activity = AppTest.start();
		AppTest.selectTab(activity, 0);
		return activity;
	}

	/**
	 * Grants READ_CALENDAR and answers queries on the calendars content URI with a cursor of _id
	 * and display-name columns; each row is {id, name}.
	 */
	private static void calendars(Object[][] rows) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_id", "calendar_displayName"));
		cursor.setResults(rows);
		shadowOf(AppTest.context().getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/calendars"), cursor);
	}

	@Test
	public void mothersBirthDateShowsHerFieldsSavesAndOpensTheLastMenstruationPicker() throws Exception {
		// Starting with an empty file, the last-menstruation field is hidden until the mother's
		// birth date is picked.
		AppTest.start();
		assertEquals(View.GONE, settingsFragment.etLastMenstruation.getVisibility());
		AppTest.pickDate(settingsFragment.etMotherBirthDay, 1, 1, 1990);
		assertEquals("1/1/1990", settingsFragment.etMotherBirthDay.getText().toString());
		assertEquals(TalnoLor.iMotherOnly, TalnoLor.modeParent);
		assertEquals(View.VISIBLE, settingsFragment.etMotherHemorr.getVisibility());
		assertEquals(View.VISIBLE, settingsFragment.etLastMenstruation.getVisibility());
		// The saved file equals MOTHER, so the defaults for blood groups, Rh and cycle are written
		// along with the date, and a date picker for the last menstruation opens next.
		assertEquals(MOTHER, AppTest.readSettings());
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		assertTrue(dialogText().contains(s(R.string.lastMenstruation)));
	}

	@Test
	public void parentsAgeGapBeyondTheLimitIsRefusedInBothDirections() throws Exception {
		startOnSettings(MOTHER);
		String refusal = s(R.string.errorAge) + " " + s(R.string.of) + " " + s(R.string.parents);
		// A father born in 1900 is refused: the field shows the error, a toast repeats it, the
		// field stays empty and the file is unchanged.
		AppTest.pickDate(settingsFragment.etFatherBirthDay, 1, 1, 1900);
		assertEquals(refusal, settingsFragment.etFatherBirthDay.getError().toString());
		assertEquals(refusal + "\n", toastText());
		assertEquals("", settingsFragment.etFatherBirthDay.getText().toString());
		assertEquals(MOTHER, AppTest.readSettings());

		AppTest.pickDate(settingsFragment.etFatherBirthDay, 1, 1, 1988);
		// The check also runs from the mother's side: her 1910 date is refused, her field keeps
		// 1/1/1990, and the file keeps the father's accepted date.
		AppTest.pickDate(settingsFragment.etMotherBirthDay, 1, 1, 1910);
		assertEquals(refusal, settingsFragment.etMotherBirthDay.getError().toString());
		assertEquals("1/1/1990", settingsFragment.etMotherBirthDay.getText().toString());
		assertEquals(PARENTS, AppTest.readSettings());
	}

	@Test
	public void fathersBirthDateMakesBothParentsAndTheRenewalTab() throws Exception {
		TabsPager activity = startOnSettings(MOTHER);
		assertEquals(View.GONE, settingsFragment.etFatherHemorr.getVisibility());
		AppTest.pickDate(settingsFragment.etFatherBirthDay, 1, 1, 1988);
		assertEquals("1/1/1988", settingsFragment.etFatherBirthDay.getText().toString());
		assertEquals(View.VISIBLE, settingsFragment.etFatherHemorr.getVisibility());
		assertEquals(TalnoLor.iBoth, TalnoLor.modeParent);
		assertEquals(PARENTS, AppTest.readSettings());
		// The general tab reads blood age while settings are shown and relabels to renewal once
		// tab 2 is visited with both parents set.
		assertEquals(s(R.string.blood_age), TabsPager.generalTab.getText());
		AppTest.selectTab(activity, 2);
		assertEquals(s(R.string.renewal), TabsPager.generalTab.getText());
	}

	@Test
	public void hemorrhageDatesBecomeTheReferenceDatesAndAreSaved() throws Exception {
		startOnSettings(PARENTS);
		AppTest.pickDate(settingsFragment.etMotherHemorr, 1, 6, 2010);
		AppTest.pickDate(settingsFragment.etFatherHemorr, 1, 6, 2011);
		assertEquals("1/6/2010", settingsFragment.etMotherHemorr.getText().toString());
		assertEquals("1/6/2011", settingsFragment.etFatherHemorr.getText().toString());
		// The hemorrhage dates become the parents' reference dates motherCD and fatherCD; in the
		// file, fh follows fbd and mh follows mbd.
		assertEquals("1/6/2010", TalnoLor.getCorrectDate(settingsFragment.motherCD));
		assertEquals("1/6/2011", TalnoLor.getCorrectDate(settingsFragment.fatherCD));
		String file = AppTest.readSettings();
		assertTrue(file, file.startsWith("fbd//1/1/1988\nfh//1/6/2011\n"));
		assertTrue(file, file.contains("mbd//1/1/1990\nmh//1/6/2010\n"));
	}

	@Test
	public void lastMenstruationShowsTheCyclePickersAndIsSaved() throws Exception {
		startOnSettings(MOTHER);
		assertEquals(View.GONE, settingsFragment.npDuration.getVisibility());
		Calendar lm = AppTest.daysAgo(10);
		AppTest.pickDate(settingsFragment.etLastMenstruation, lm);
		assertEquals(AppTest.dmy(lm), settingsFragment.etLastMenstruation.getText().toString());
		assertEquals(View.VISIBLE, settingsFragment.npDuration.getVisibility());
		assertEquals(View.VISIBLE, settingsFragment.npPeriod.getVisibility());
		// lm is saved between the mother's Rh line and md, and setting it reveals the duration and
		// period pickers.
		assertTrue(AppTest.readSettings().contains("mrh//+\nlm//" + AppTest.dmy(lm) + "\nmd//4\n"));
	}

	@Test
	public void lastMenstruationRefusesTheFutureAndFlagsOverlongGaps() throws Exception {
		startOnSettings(MOTHER);
		Calendar tomorrow = AppTest.daysAgo(-1);
		// A date one day ahead is refused with an error and a toast, and no lm line is written.
		AppTest.pickDate(settingsFragment.etLastMenstruation, tomorrow);
		assertEquals(s(R.string.notForFuture), settingsFragment.etLastMenstruation.getError().toString());
		assertEquals(s(R.string.notForFuture) + "\n", toastText());
		assertFalse(AppTest.readSettings().contains("lm//"));

		Calendar today = Calendar.getInstance();
		Calendar monthBack = Calendar.getInstance();
		monthBack.add(Calendar.MONTH, -1);
		// The day is capped at 28 so that it exists in the earlier month, and days = 30 + today's
		// day - that day. On the 15th this gives 30; on the 31st the back day is 28, giving 33.
		monthBack.set(Calendar.DAY_OF_MONTH, Math.min(today.get(Calendar.DAY_OF_MONTH), 28));
		int days = 30 + today.get(Calendar.DAY_OF_MONTH) - monthBack.get(Calendar.DAY_OF_MONTH);
		AppTest.pickDate(settingsFragment.etLastMenstruation, monthBack);
		// That count is reported in the dialog and becomes both the minimum and the value of the
		// period picker, and it is saved as mp.
		assertTrue(dialogText().contains(days + " " + s(R.string.in_days) + " " + s(R.string.change_period)));
		assertEquals(days, settingsFragment.npPeriod.getMinValue());
		assertEquals(days, settingsFragment.npPeriod.getValue());
		assertTrue(AppTest.readSettings().contains("mp//" + days + "\n"));

		Calendar threeMonthsBack = Calendar.getInstance();
		threeMonthsBack.add(Calendar.MONTH, -3);
		// Three months back is flagged with errorData, and a hint view is added beside the
		// last-menstruation field, under the same parent.
		AppTest.pickDate(settingsFragment.etLastMenstruation, threeMonthsBack);
		assertTrue(dialogText().contains(s(R.string.errorData)));
		assertNotNull(TabsPager.hintView);
		assertEquals(settingsFragment.etLastMenstruation.getParent(), TabsPager.hintView.getParent());
	}

	@Test
	public void durationAndPeriodPickersSaveTheirValues() throws Exception {
		String lm = AppTest.dmy(AppTest.daysAgo(10));
		startOnSettings(MOTHER.replace("md//", "lm//" + lm + "\nmd//"));
		turn(settingsFragment.npDuration, 5);
		// Turning the duration saves md//5 while mp stays 28; turning the period then saves
		// mp//30.
		assertTrue(AppTest.readSettings().contains("lm//" + lm + "\nmd//5\nmp//28\n"));
		turn(settingsFragment.npPeriod, 30);
		assertTrue(AppTest.readSettings().contains("md//5\nmp//30\n"));
	}

	@Test
	public void periodThatDoesNotFitTheLastMenstruationIsNotSaved() throws Exception {
		Calendar threeMonthsBack = Calendar.getInstance();
		threeMonthsBack.add(Calendar.MONTH, -3);
		String settings = MOTHER.replace("md//", "lm//" + AppTest.dmy(threeMonthsBack) + "\nmd//");
		startOnSettings(settings);
		// With lm three months back, period 29 does not fit: a snackbar offers errorData and
		// normalize, and the file stays exactly as written.
		turn(settingsFragment.npPeriod, 29);
		String bar = texts(TabsPager.snackbar.getView());
		assertTrue(bar, bar.contains(s(R.string.errorData)) && bar.contains(s(R.string.normalize)));
		assertEquals(settings, AppTest.readSettings());
	}

	@Test
	public void bloodGroupsAndRhFactorsAreSavedAndComeBackAfterARestart() throws Exception {
		TabsPager activity = startOnSettings(MOTHER);
		turn(settingsFragment.npMotherBloodGroup, 3);
		turn(settingsFragment.npFatherBloodGroup, 7);
		activity.findViewById(R.id.rbMinus).performClick();
		activity.findViewById(R.id.rbFatherUnknown).performClick();
		AppTest.selectTab(activity, 1);
		// The file is read after leaving the settings tab; the minus radio sets mrh//- and the
		// father-unknown radio sets frh//?.
		assertEquals("fbg//9\nfrh//?\nmbd//1/1/1990\nmbg//3\nmrh//-\nmd//4\nmp//28\n", AppTest.readSettings());

		// After the statics are reset and the activity restarted, the pickers and radios are
		// restored from the file alone, and their displayed values read II(A) and III(B).
		resetStatics();
		activity = AppTest.start();
		NumberPicker mother = settingsFragment.npMotherBloodGroup, father = settingsFragment.npFatherBloodGroup;
		assertEquals("II(A)", mother.getDisplayedValues()[mother.getValue()]);
		assertEquals("III(B)", father.getDisplayedValues()[father.getValue()]);
		assertTrue(((RadioButton) activity.findViewById(R.id.rbMinus)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.rbFatherUnknown)).isChecked());
	}

	@Test
	public void showManToggleToastsAndSavesTheShowFlag() throws Exception {
		TabsPager activity = startOnSettings(MOTHER);
		View show = activity.findViewById(R.id.manShow);
		// Checking show-man toasts showMan and appends show//null; unchecking it toasts
		// not_showMan and removes the line again.
		show.performClick();
		assertEquals(s(R.string.showMan) + "\n", toastText());
		assertEquals(MOTHER + "show//null\n", AppTest.readSettings());
		show.performClick();
		assertEquals(s(R.string.not_showMan) + "\n", toastText());
		assertEquals(MOTHER, AppTest.readSettings());
	}

	@Test
	public void calendarChoiceListsTheDeviceCalendarsAndSavesTheChosenOne() throws Exception {
		startOnSettings(MOTHER);
		calendars(new Object[][] {{"1", "Home"}, {"2", "Work"}});
		settingsFragment.editCalendar.performClick();
		AppTest.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Both calendars are listed with the first checked; choosing the second and confirming
		// shows its name and appends cN and cId.
		assertEquals(2, dialog.getListView().getCount());
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog.getListView()).performItemClick(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle();
		assertEquals("Work", settingsFragment.editCalendar.getText().toString());
		assertEquals(MOTHER + "cN//Work\ncId//2\n", AppTest.readSettings());
	}

	@Test
	public void calendarChoiceTakesASingleCalendarAndReportsNone() throws Exception {
		startOnSettings(MOTHER);
		calendars(new Object[][] {{"7", "Home"}});
		settingsFragment.editCalendar.performClick();
		AppTest.idle();
		// A single calendar is offered by name in parentheses instead of in a list, and confirming
		// saves it with its id 7.
		assertTrue(dialogText().contains("(Home)"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle();
		assertEquals("Home", settingsFragment.editCalendar.getText().toString());
		assertEquals(MOTHER + "cN//Home\ncId//7\n", AppTest.readSettings());

		// With no calendars the noCalendar message appears and the earlier choice stays in the
		// file.
		calendars(new Object[0][]);
		settingsFragment.editCalendar.performClick();
		AppTest.idle();
		assertTrue(dialogText().contains(s(R.string.noCalendar)));
		assertEquals(MOTHER + "cN//Home\ncId//7\n", AppTest.readSettings());
	}

	@Test
	public void restartOpensOnTheCalendarWithEverySettingBackAndSavesItUnchanged() throws Exception {
		String lm = AppTest.dmy(AppTest.daysAgo(10));
		String settings = "fbd//1/1/1988\nfh//1/6/2010\nfbg//3\nfrh//-\nmbd//1/1/1990\nmh//1/6/2011\nmbg//3\nmrh//?\n"
				+ "lm//" + lm + "\nmd//5\nmp//30\ncN//Work\ncId//2\nshow//2\n";
		AppTest.writeSettings(settings);
		TabsPager activity = AppTest.start();
		// With every key present the app opens on the calendar tab; frh//- checks the father's
		// minus radio, mrh//? checks the mother's unknown radio, and show//2 checks show-man.
		assertEquals(TabsPager.calendarTab, activity.getSupportActionBar().getSelectedTab());
		assertEquals("1/1/1988", settingsFragment.etFatherBirthDay.getText().toString());
		assertEquals("1/6/2010", settingsFragment.etFatherHemorr.getText().toString());
		assertEquals("1/1/1990", settingsFragment.etMotherBirthDay.getText().toString());
		assertEquals("1/6/2011", settingsFragment.etMotherHemorr.getText().toString());
		assertEquals(lm, settingsFragment.etLastMenstruation.getText().toString());
		assertEquals(3, settingsFragment.npFatherBloodGroup.getValue());
		assertEquals(3, settingsFragment.npMotherBloodGroup.getValue());
		assertTrue(((RadioButton) activity.findViewById(R.id.rbFatherMinus)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.rbUnknown)).isChecked());
		assertEquals(5, settingsFragment.npDuration.getValue());
		assertEquals(30, settingsFragment.npPeriod.getValue());
		assertEquals("Work", settingsFragment.editCalendar.getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.manShow)).isChecked());
		// Visiting the settings tab and leaving it again rewrites the file, and the result must
		// match the input exactly.
		AppTest.selectTab(activity, 0);
		AppTest.selectTab(activity, 1);
		assertEquals(settings, AppTest.readSettings());
	}
}
