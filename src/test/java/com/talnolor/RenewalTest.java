/*
 * Robolectric tests that drive the renewal tab through real UI events and check what the chart
 * draws. openChart writes a settings file, starts the activity through AppTest, taps 1/1/2025 in
 * the calendar and selects the chart tab. Drawing runs on a worker thread, so tests poll
 * TextCanvas, the shadow registered in @Config, for the texts and vertical lines it records.
 * Fragments keep their state in static fields that outlive a test in the same JVM, so @Before
 * resets them and @After waits for the workers through AppTest.endWorkers.
 */
package com.talnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextCanvas.class)
public class RenewalTest {
	/**
	 * Settings lines in key//value form: the mother's birth date, blood groups, Rh signs, cycle
	 * duration md and period mp. There is no father's birth date, so the app runs in mother-only
	 * mode and the chart tab shows blood age.
	 */
	private static final String MOTHER = "fbg//0\nfrh//+\nmbd//1/1/1990\nmbg//0\nmrh//+\nmd//4\nmp//28\n";
	/**
	 * Putting the father's birth date first switches the app to both parents, which turns the
	 * chart into the renewal chart.
	 */
	private static final String BOTH = "fbd//1/1/1988\n" + MOTHER;
	/**
	 * The day that openChart taps in the calendar; legends and marker dates are compared against
	 * this value.
	 */
	private static final double DAY = settingsFragment.getDate("1/1/2025");

	private TabsPager activity;

	/**
	 * Restores every static the renewal tests depend on, so results do not depend on test order.
	 * All three factor boxes start checked, the gender starts as boy, and the forecast minimum
	 * starts at 70, which the forecast dialog shows as "70.0%".
	 */
	@Before
	public void resetStatics() {
		settingsFragment.motherBD = settingsFragment.motherCD = settingsFragment.fatherBD = settingsFragment.fatherCD = 0;
		settingsFragment.lastMenstruation = 0;
		TalnoLor.modeParent = 0;
		TalnoLor.needDate = TalnoLor.reper = 0;
		TabsPager.currentFragment = null;
		calendarFragment.currentDate = 0;
		renewalFragment.start = renewalFragment.end = 0;
		renewalFragment.bPlusBiorhythm = renewalFragment.bPlusMenstrualCycle = renewalFragment.bPlusFertility = true;
		renewalFragment.mother = renewalFragment.father = renewalFragment.equalProb = null;
		renewalFragment.intGender = TalnoLor.boy;
		statisticsFragment.prsMinimum = 70;
	}

	@After
	public void endWorkers() throws InterruptedException {
		AppTest.endWorkers();
	}

	/** Starts the app on the given settings, taps 1/1/2025 in the calendar and opens the renewal tab. */
	private void openChart(String settings) throws Exception {
		AppTest.writeSettings(settings);
		activity = AppTest.start();
		// Setting year 2025 and month 0 before load makes the calendar show January 2025, so
		// day(1) is the cell for 1/1/2025.
		calendarFragment.year = 2025;
		calendarFragment.month = 0;
		calendarFragment.day = 2;
		calendarFragment.load(activity);
		// A finger-down on the cell selects the date; the quick-drag test later expects needDate
		// to equal DAY after this tap.
		touch(day(1), MotionEvent.ACTION_DOWN, 5, 5);
		// Drops the texts drawn so far, so awaitText only matches texts from the chart that opens
		// next.
		TextCanvas.texts.clear();
		AppTest.selectTab(activity, 2);
		AppTest.settle();
	}

	/**
	 * Builds one MotionEvent from x,y pairs, one finger pointer per pair, and dispatches it to the
	 * view. The action is ORed with the index of the last pointer, placed in the pointer-index
	 * bits. With four values n is 2, so ACTION_POINTER_DOWN reports pointer 1 going down, which is
	 * what a second finger landing looks like.
	 */
	private static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent event = MotionEvent.obtain(0, 0, action | (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// The event comes from MotionEvent's pool and is returned after dispatch; idle then runs
		// any work the handler posted to the main looper.
		event.recycle();
		AppTest.idle();
	}

	/** Waits for the chart worker to draw the given text. */
	private static void awaitText(String text) throws InterruptedException {
		// Polls up to 40 times at 250 ms, about ten seconds in all, idling the main looper between
		// tries so that results the worker posts get delivered.
		for (int i = 0; i < 40 && !TextCanvas.texts.contains(text); i++) {
			Thread.sleep(250);
			AppTest.idle();
		}
		// On failure the message lists every recorded text, showing what the chart drew instead.
		assertTrue(TextCanvas.texts.toString(), TextCanvas.texts.contains(text));
	}

	private String string(int id) {
		return activity.getString(id);
	}

	/**
	 * Rebuilds the chart's legend line: string a, the gender label, the date as getCorrectDate
	 * formats it, and the percent followed by "%".
	 */
	private String legend(int gender, double date, int percent) {
		return string(R.string.a) + " " + string(gender) + " " + TalnoLor.getCorrectDate(date) + " " + percent + "%";
	}

	private TextView day(int d) {
		return AppTest.day(activity.getWindow().getDecorView(), d);
	}

	/** Starts on both parents and opens the forecast dialog of the renewal chart. */
	private AlertDialog openForecast() throws Exception {
		openChart(BOTH);
		return forecastDialog();
	}

	/** Presses the forecast button of the chart shown and returns its dialog. */
	private AlertDialog forecastDialog() {
		activity.findViewById(R.id.imButtonForecast).performClick();
		AppTest.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private TextView title() {
		return (TextView) activity.findViewById(R.id.title_diagram);
	}

	private ImageView chart() {
		return (ImageView) activity.findViewById(R.id.diagram);
	}

	/**
	 * The app puts its dialog messages in a view with id R.id.title, so the text is read from
	 * there and not from the dialog's own title.
	 */
	private static String dialogMessage() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Collects the TextView children of the chart card. The forecast overlay is added there as a
	 * TextView, so one entry means the overlay is shown and none means it has been removed.
	 */
	private List<TextView> forecastTexts() {
		ViewGroup card = (ViewGroup) activity.findViewById(R.id.cardViewRL);
		List<TextView> texts = new ArrayList<>();
		for (int i = 0; i < card.getChildCount(); i++)
			if (card.getChildAt(i) instanceof TextView)
				texts.add((TextView) card.getChildAt(i));
		return texts;
	}

	/**
	 * With only the mother set, the chart tab and title read blood age, and the chart labels the
	 * woman's blood age on the tapped day.
	 */
	@Test
	public void bloodAgeChartOfTheMotherGivesHerBloodAgeOnTheSelectedDay() throws Exception {
		openChart(MOTHER);
		assertEquals(string(R.string.blood_age), activity.getSupportActionBar().getSelectedTab().getText().toString());
		assertEquals(string(R.string.blood_age), title().getText().toString());
		awaitText(string(R.string.woman) + " 1/1/2025 - 2 " + string(R.string.year_plural_s));
		assertSame(renewalFragment.bitmap, ((BitmapDrawable) chart().getDrawable()).getBitmap());
		// Iterates over a copy, so the loop does not race texts that the worker may still be
		// adding, and asserts that no line for the man was drawn.
		for (String text : new ArrayList<>(TextCanvas.texts))
			assertFalse(text, text.startsWith(string(R.string.man) + " "));
	}

	/**
	 * With both parents, the title names the three factors in the order cycle, biorhythm,
	 * fertility, and the legend gives 13% for a girl and 53% for a boy on 1/1/2025.
	 */
	@Test
	public void renewalChartOfBothParentsGivesGirlAndBoyChancesOnTheSelectedDay() throws Exception {
		openChart(BOTH);
		assertEquals(string(R.string.renewal), activity.getSupportActionBar().getSelectedTab().getText().toString());
		assertEquals(string(R.string.child_conception) + " " + string(R.string.renewal) + ": " + string(R.string.m_cycle)
				+ ", " + string(R.string.biorhythm) + ", " + string(R.string.fertility), title().getText().toString());
		awaitText(legend(R.string.girl, DAY, 13));
		awaitText(legend(R.string.boy, DAY, 53));
		assertSame(renewalFragment.bitmap, ((BitmapDrawable) chart().getDrawable()).getBitmap());
		AppTest.selectTab(activity, 0);
		// Picks the same birth dates again, then unchecks and rechecks biorhythm to force a
		// redraw; the girl's 13% must come back, so re-entering unchanged dates leaves the chart
		// as it was.
		AppTest.pickDate(settingsFragment.etFatherBirthDay, 1, 1, 1988);
		AppTest.pickDate(settingsFragment.etMotherBirthDay, 1, 1, 1990);
		AppTest.selectTab(activity, 2);
		TextCanvas.texts.clear();
		activity.findViewById(R.id.chBoxBiorhythm).performClick();
		activity.findViewById(R.id.chBoxBiorhythm).performClick();
		AppTest.settle();
		awaitText(legend(R.string.girl, DAY, 13));
	}

	@Test
	public void factorBoxesRetitleAndRedrawTheChart() throws Exception {
		// Inserting lm//1/12/2024 before md gives the cycle factor a last menstruation to use.
		openChart(BOTH.replace("md//", "lm//1/12/2024\nmd//"));
		CheckBox biorhythm = (CheckBox) activity.findViewById(R.id.chBoxBiorhythm);
		CheckBox cycle = (CheckBox) activity.findViewById(R.id.chBoxOvulation);
		CheckBox fertility = (CheckBox) activity.findViewById(R.id.chBoxFertility);
		for (CheckBox box : new CheckBox[] {biorhythm, cycle, fertility})
			assertTrue(box.isShown() && box.isChecked());

		// Unchecking fertility removes it from the title and leaves the other two factors in their
		// order.
		fertility.performClick();
		AppTest.settle();
		assertEquals(string(R.string.child_conception) + " " + string(R.string.renewal) + ": " + string(R.string.m_cycle)
				+ ", " + string(R.string.biorhythm), title().getText().toString());

		// With no factor left checked the title falls back to blood age, and the legend becomes
		// 19% girl and 81% boy.
		biorhythm.performClick();
		cycle.performClick();
		TextCanvas.texts.clear();
		AppTest.settle();
		assertEquals(string(R.string.blood_age), title().getText().toString());
		awaitText(legend(R.string.girl, DAY, 19));
		awaitText(legend(R.string.boy, DAY, 81));
	}

	/**
	 * Tap, one-finger drag and two-finger pinch on the chart, checked through reper, needDate and
	 * the start and end of the shown range.
	 */
	@Test
	public void tapMovesTheMarkerDragPansAndPinchZooms() throws Exception {
		openChart(BOTH);
		ImageView chart = chart();
		double start = renewalFragment.start, end = renewalFragment.end, period = end - start;
		int width = ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth();

		TextCanvas.texts.clear();
		TextCanvas.uprightLines.clear();
		// A down and up at the same point is a tap: reper keeps the tapped x, and needDate maps x
		// linearly onto the range, with the plot starting 90 px into the bitmap. With width 1090
		// and a 60-day period, x 200 gives start + 110 * 60 / 1000 = start + 6.6 days. The range
		// itself does not move.
		touch(chart, MotionEvent.ACTION_DOWN, 200, 100);
		touch(chart, MotionEvent.ACTION_UP, 200, 100);
		assertEquals(200.0, TalnoLor.reper, 0);
		assertEquals(start + (200 - 90) * period / (width - 90), TalnoLor.needDate, 1e-3);
		assertEquals(start, renewalFragment.start, 0);
		awaitText(legend(R.string.girl, TalnoLor.needDate, 14));
		// A dotted marker is drawn as many short vertical segments at x 200, so that x appears far
		// more than once.
		assertTrue("the marker is dotted", Collections.frequency(TextCanvas.uprightLines, 200f) > 10);

		// A drag with a move in between clears the marker and pans. The 100 px shift is divided by
		// ten times the view width: with a 60-day period and a 1000 px view, start moves 60 * 100
		// / 10000 = 0.6 day earlier, and the period stays the same.
		touch(chart, MotionEvent.ACTION_DOWN, 100, 100);
		touch(chart, MotionEvent.ACTION_MOVE, 200, 100);
		touch(chart, MotionEvent.ACTION_UP, 200, 100);
		assertEquals(0.0, TalnoLor.reper, 0);
		assertEquals(start - period * 100 / (10.0 * chart.getWidth()), renewalFragment.start, 1e-3);
		assertEquals(period, renewalFragment.end - renewalFragment.start, 1e-3);

		// Two fingers spreading from 100 px apart to 200 px apart narrow the range by only 1%, and
		// the resulting range is centred on DAY again rather than on the panned range.
		touch(chart, MotionEvent.ACTION_DOWN, 100, 100);
		touch(chart, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
		touch(chart, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		touch(chart, MotionEvent.ACTION_POINTER_UP, 50, 100, 250, 100);
		touch(chart, MotionEvent.ACTION_UP, 50, 100);
		assertEquals(period * 0.99, renewalFragment.end - renewalFragment.start, 1e-3);
		assertEquals(DAY, (renewalFragment.start + renewalFragment.end) / 2, 1e-3);
	}

	@Test
	public void quickDragFarFromThePressIsNoTapOnTheRenewalAndFertilityCharts() throws Exception {
		openChart(BOTH);
		double start = renewalFragment.start;
		touch(chart(), MotionEvent.ACTION_DOWN, 100, 100);
		touch(chart(), MotionEvent.ACTION_UP, 250, 100);
		assertEquals(0.0, TalnoLor.reper, 0);
		assertEquals(DAY, TalnoLor.needDate, 0);
		assertEquals(start, renewalFragment.start, 0);

		AppTest.selectTab(activity, 5);
		AppTest.settle();
		ImageView fertilityChart = (ImageView) TabsPager.currentFragment.getView().findViewById(R.id.diagram);
		double needDate = TalnoLor.needDate;
		touch(fertilityChart, MotionEvent.ACTION_DOWN, 100, 100);
		touch(fertilityChart, MotionEvent.ACTION_UP, 250, 100);
		assertEquals(0.0, TalnoLor.reper, 0);
		assertEquals(needDate, TalnoLor.needDate, 0);
	}

	@Test
	public void forecastListsTheRangesAboveTheMinimumAndOrientsTheChartOnThePickedOne() throws Exception {
		// Field 101 holds the forecast minimum and starts at the 70 set in resetStatics; the list
		// offers the boy's time first and the girl's second.
		AlertDialog dialog = openForecast();
		assertEquals("70.0%", ((EditText) dialog.findViewById(101)).getText().toString());
		((EditText) dialog.findViewById(101)).setText("50%");
		assertEquals(string(R.string.boyTime), dialog.getListView().getAdapter().getItem(0));
		assertEquals(string(R.string.girlTime), dialog.getListView().getAdapter().getItem(1));
		// Picking the boy at a 50% minimum lists three date ranges, each with the lowest and
		// highest chance reached inside it, never below 50.
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.settle();

		AlertDialog ranges = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.dateForCalendar), dialogMessage());
		ListView list = ranges.getListView();
		assertEquals(3, list.getCount());
		assertEquals("18/12/2024 - 2/1/2025 (50-59%)", list.getAdapter().getItem(0));
		assertEquals("16/1/2025 - 17/1/2025 (54-59%)", list.getAdapter().getItem(1));
		assertEquals("28/1/2025 - 29/1/2025 (50-56%)", list.getAdapter().getItem(2));

		// Choosing the first range orients the chart: a message gives its first date, the shown
		// range becomes 1/12/2024 to 31/1/2025, and the legend on 18/12/2024 shows 59%, the top of
		// that range.
		ranges.getListView().performItemClick(null, 0, 0);
		TextCanvas.texts.clear();
		ranges.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle();
		assertEquals(string(R.string.diagramOriented) + ": 18/12/2024", dialogMessage());
		AppTest.settle();
		assertEquals("1/12/2024", TalnoLor.getCorrectDate(renewalFragment.start));
		assertEquals("31/1/2025", TalnoLor.getCorrectDate(renewalFragment.end));
		awaitText(legend(R.string.boy, settingsFragment.getDate("18/12/2024"), 59));

		// A field left with only its percent sign keeps the minimum it had.
		AlertDialog again = forecastDialog();
		((EditText) again.findViewById(101)).setText("%");
		again.getListView().performItemClick(null, 0, 0);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.settle();
		assertEquals(string(R.string.dateForCalendar), dialogMessage());
		// prsMinimum still holds the 50 from the previous run, since a field with only "%" left
		// changes nothing.
		assertEquals(50.0, statisticsFragment.prsMinimum, 0);
	}

	@Test
	public void forecastWithoutDatesShowsTheOptimalDateOverTheChartUntilBack() throws Exception {
		AlertDialog dialog = openForecast();
		EditText field = (EditText) dialog.findViewById(101);

		// The first touch on the field opens a popup; a second touch replaces it with a new popup
		// of five suggestions, 90% for i = 0 down to 50% for i = 4.
		touch(field, MotionEvent.ACTION_DOWN, 5, 5);
		PopupWindow first = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(first.isShowing());
		touch(field, MotionEvent.ACTION_DOWN, 5, 5);
		PopupWindow suggestions = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertNotSame(first, suggestions);
		assertFalse(first.isShowing());
		assertTrue(suggestions.isShowing());
		ViewGroup items = (ViewGroup) suggestions.getContentView();
		assertEquals(5, items.getChildCount());
		for (int i = 0; i < 5; i++)
			assertEquals((90 - 10 * i) + "%", ((TextView) items.getChildAt(i)).getText().toString());
		// Clicking a suggestion writes it into the field and closes the popup.
		items.getChildAt(0).performClick();
		assertEquals("90%", field.getText().toString());
		assertFalse(suggestions.isShowing());

		// At 90% no range for the girl qualifies, so the noDates message appears; once it is
		// dismissed, an overlay on the chart gives the period from 1/12/2024 to 1/2/2025 and the
		// optimal date.
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.settle();
		assertEquals(string(R.string.noDates), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		List<TextView> overlay = forecastTexts();
		assertEquals(1, overlay.size());
		String text = overlay.get(0).getText().toString();
		assertTrue(text, text.startsWith(string(R.string.period) + "\n" + string(R.string.start) + " 1/12/2024 "
				+ string(R.string.end) + " 1/2/2025\n" + string(R.string.optimalDate) + " " + string(R.string.girlTime) + "\n"));

		// The first back press only removes the overlay and stays on tab 2; the second goes to tab
		// 0.
		activity.onBackPressed();
		AppTest.idle();
		assertTrue(forecastTexts().isEmpty());
		assertEquals(2, TabsPager.tabsViewPager.getCurrentItem());
		activity.onBackPressed();
		AppTest.idle();
		assertEquals(0, TabsPager.tabsViewPager.getCurrentItem());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void largeScreenKeepsTheCalendarBesideThePages() throws Exception {
		AppTest.writeSettings(BOTH.replace("md//", "lm//1/3/2025\nmd//"));
		activity = AppTest.start();
		int[] labels = {R.string.action_settings, R.string.renewal, R.string.biorhythm, R.string.m_cycle, R.string.fertility, R.string.statistics, R.string.info};
		assertEquals(labels.length, activity.getSupportActionBar().getTabCount());
		for (int i = 0; i < labels.length; i++)
			assertEquals(string(labels[i]), activity.getSupportActionBar().getTabAt(i).getText().toString());
		assertSame(TabsPager.generalTab, activity.getSupportActionBar().getSelectedTab());
		View container = activity.findViewById(R.id.fragment_permanent_container);
		assertTrue(container.isShown() && TabsPager.tabsViewPager.isShown());
		assertTrue(container.getRight() <= TabsPager.tabsViewPager.getLeft());

		calendarFragment.year = 2025;
		calendarFragment.month = 2;
		calendarFragment.load(activity);
		// lm//1/3/2025 marks 1 March with the blood drawable; tapping the 10th redraws the renewal
		// chart for that day without switching tabs.
		assertTrue(calendarFragment.isMarked(activity, day(1), R.drawable.small_blood));
		TextCanvas.texts.clear();
		touch(day(10), MotionEvent.ACTION_DOWN, 5, 5);
		AppTest.settle();
		awaitText(legend(R.string.girl, settingsFragment.getDate("10/3/2025"), 13));

		AppTest.selectTab(activity, 0);
		// Moving the last menstruation to 5/3/2025 moves the mark from the 1st to the 5th.
		AppTest.pickDate(settingsFragment.etLastMenstruation, 5, 3, 2025);
		AppTest.selectTab(activity, 1);
		assertTrue(calendarFragment.isMarked(activity, day(5), R.drawable.small_blood));
		assertFalse(calendarFragment.isMarked(activity, day(1), R.drawable.small_blood));
		String[] pages = {"settingsFragment", "renewalFragment", "biorhythmFragment", "ovulationFragment", "fertilityFragment", "statisticsFragment", "infoFragment"};
		// Walks every tab from last to first, checking that each index shows its fragment class
		// and that the page is visible.
		for (int tab = pages.length - 1; tab >= 0; tab--) {
			AppTest.selectTab(activity, tab);
			assertEquals(pages[tab], TabsPager.currentFragment.getClass().getSimpleName());
			assertTrue(TabsPager.currentFragment.getView().isShown());
		}
	}
}
