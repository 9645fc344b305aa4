/*
 * Robolectric tests for the biorhythm, cycle and fertility charts and the statistics list.
 * TextCanvas, registered as a shadow, collects the texts drawn onto canvases into
 * TextCanvas.texts. The tests check the labels and percentages a chart draws, and that its
 * ImageView shows the bitmap its fragment keeps. A day is chosen through the calendar tab as a
 * user would; then a tab is selected and the drawing workers are waited for. Every static the
 * pages read is set back before each test.
 */
package com.talnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = TextCanvas.class)
public class ChartPagesTest {
	private static final String MOTHER = "mbd//1/1/1990\nmbg//0\nmrh//+\n";
	private static final String FATHER = "fbd//1/1/1988\nfbg//0\nfrh//+\n";
	/**
	 * CYCLE has no last menstruation, so the cycle tab is refused unless a test adds an lm line.
	 */
	private static final String CYCLE = "md//4\nmp//28\n";

	/**
	 * The start and end fields of four pages are set by reflection to 0d, boxed to Double.
	 * TextCanvas.texts is cleared under its lock, as everywhere in these tests.
	 */
	@Before
	public void freshStatics() {
		settingsFragment.motherBD = settingsFragment.motherCD = settingsFragment.fatherBD = settingsFragment.fatherCD = 0;
		settingsFragment.motherHemorr = settingsFragment.fatherHemorr = settingsFragment.lastMenstruation = 0;
		settingsFragment.motherBloodGroup = settingsFragment.fatherBloodGroup = blood_group.groupI;
		settingsFragment.motherRh = settingsFragment.fatherRh = 1;
		settingsFragment.menstrualDuration = 4;
		settingsFragment.menstrualPeriod = 28;
		TalnoLor.modeParent = 0;
		TalnoLor.needDate = TalnoLor.reper = 0;
		biorhythm.iMode = 0;
		calendarFragment.currentDate = calendarFragment.NOW = 0;
		calendarFragment.selectedCell = null;
		fertilityFragment.diaMotherAge = fertilityFragment.diaFatherAge = null;
		renewalFragment.start = renewalFragment.end = 0;
		for (Class<?> page : new Class<?>[] {biorhythmFragment.class, ovulationFragment.class, fertilityFragment.class, statisticsFragment.class}) {
			ReflectionHelpers.setStaticField(page, "start", 0d);
			ReflectionHelpers.setStaticField(page, "end", 0d);
		}
		ReflectionHelpers.setStaticField(TabsPager.class, "bLoadingFinished", false);
		TabsPager.currentFragment = null;
		TabsPager.bFirstTime = true;
		synchronized (TextCanvas.texts) {
			TextCanvas.texts.clear();
		}
	}

	@After
	public void endWorkers() throws InterruptedException {
		AppTest.endWorkers();
	}

	/**
	 * Day value of a date as TalnoLor.getDate gives it for "d/m/y" text.
	 */
	private static double day(int d, int m, int y) {
		return TalnoLor.getDate(d + "/" + m + "/" + y);
	}

	/** Selects d/m/y as a user does: Calendar tab, year and month buttons, then a touch on the day's cell. */
	private static void selectDay(TabsPager activity, int d, int m, int y) throws InterruptedException {
		// Presses minus-year until the year is not above y, at most 100 times, so a hint-only
		// press is also covered. It then steps the month either way, at most 12 times. A later
		// year than the shown one is never reached.
		AppTest.selectTab(activity, 1);
		View minusYear = activity.findViewById(R.id.minusYear);
		for (int i = 0; i < 100 && calendarFragment.year > y; i++) {
			minusYear.performClick();
			AppTest.idle();
		}
		for (int i = 0; i < 12 && calendarFragment.month != m - 1; i++) {
			activity.findViewById(calendarFragment.month > m - 1 ? R.id.minusMonth : R.id.plusMonth).performClick();
			AppTest.idle();
		}
		Calendar first = Calendar.getInstance();
		first.set(y, m - 1, 1);
		// The index adds the weekday of the 1st, with Sunday as 1. 1 January 2025 is a Wednesday,
		// giving 4 - 1 + 0 = cell 3; 1 March 2025 is a Saturday, so the 9th is 7 - 1 + 8 = cell
		// 14.
		TextView cell = (TextView) activity.findViewById(R.id.txt1 + first.get(Calendar.DAY_OF_WEEK) - 1 + d - 1);
		// A down event alone selects the cell.
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppTest.endWorkers();
		assertEquals(day(d, m, y), calendarFragment.currentDate, 1e-6);
	}

	/**
	 * Texts drawn before the clear are dropped, so the list holds only what workers still pending
	 * draw before they end; the copy is taken under the lock.
	 */
	private static List<String> chartTexts() throws InterruptedException {
		synchronized (TextCanvas.texts) {
			TextCanvas.texts.clear();
		}
		AppTest.endWorkers();
		synchronized (TextCanvas.texts) {
			return new ArrayList<>(TextCanvas.texts);
		}
	}

	/**
	 * The resource string without its last space-separated word.
	 */
	private static String label(TabsPager activity, int id) {
		String text = activity.getString(id);
		return text.substring(0, text.lastIndexOf(' '));
	}

	/**
	 * Expected percent: the sine is scaled to 50 and truncated toward zero before doubling, so it
	 * is always even; 49.7 gives 49, then 98.
	 */
	private static int rhythm(double birth, double date, int days) {
		return (int) (50 * Math.sin(2 * Math.PI * (date - birth) / days)) * 2;
	}

	private static TextView title(View page) {
		return (TextView) page.findViewById(R.id.title_diagram);
	}

	private static View page() {
		return TabsPager.currentFragment.getView();
	}

	/**
	 * With only the mother set, the parent buttons are hidden and the 23-, 28- and 33-day rhythms
	 * are drawn for 1/1/2025.
	 */
	@Test
	public void biorhythmOfOneParentShowsTheThreeCyclesAtTheSelectedDay() throws Exception {
		AppTest.writeSettings(MOTHER + CYCLE);
		TabsPager activity = AppTest.start();
		selectDay(activity, 1, 1, 2025);
		AppTest.selectTab(activity, 3);
		List<String> texts = chartTexts();

		View page = page();
		assertEquals(activity.getString(R.string.title_biorhythm_mother), title(page).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.rdGroup).getVisibility());
		double birth = day(1, 1, 1990), date = day(1, 1, 2025);
		assertTrue(texts.toString(), texts.contains(label(activity, R.string.physical) + " " + rhythm(birth, date, 23) + "%"));
		assertTrue(texts.toString(), texts.contains(label(activity, R.string.emotional) + " " + rhythm(birth, date, 28) + "%"));
		assertTrue(texts.toString(), texts.contains(label(activity, R.string.intellectual) + " " + rhythm(birth, date, 33) + "%"));
		ImageView chart = (ImageView) page.findViewById(R.id.diagram);
		assertSame(biorhythmFragment.bitmap, ((BitmapDrawable) chart.getDrawable()).getBitmap());
	}

	/**
	 * Both parents show the parent buttons, and each button redraws the chart and its title.
	 */
	@Test
	public void biorhythmParentButtonsSwitchTitleAndChart() throws Exception {
		AppTest.writeSettings(FATHER + MOTHER + CYCLE);
		TabsPager activity = AppTest.start();
		selectDay(activity, 1, 1, 2025);
		AppTest.selectTab(activity, 3);
		AppTest.endWorkers();
		View page = page();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rdGroup).getVisibility());
		double mother = day(1, 1, 1990), father = day(1, 1, 1988), date = day(1, 1, 2025);

		page.findViewById(R.id.father).performClick();
		List<String> texts = chartTexts();
		assertEquals(activity.getString(R.string.title_biorhythm_father), title(page).getText().toString());
		assertTrue(texts.toString(), texts.contains(label(activity, R.string.physical) + " " + rhythm(father, date, 23) + "%"));
		assertTrue(texts.toString(), texts.contains(label(activity, R.string.intellectual) + " " + rhythm(father, date, 33) + "%"));

		page.findViewById(R.id.mother).performClick();
		texts = chartTexts();
		assertEquals(activity.getString(R.string.title_biorhythm_mother), title(page).getText().toString());
		assertTrue(texts.toString(), texts.contains(label(activity, R.string.emotional) + " " + rhythm(mother, date, 28) + "%"));

		page.findViewById(R.id.mutual).performClick();
		texts = chartTexts();
		assertEquals(activity.getString(R.string.title_biorhythm_common), title(page).getText().toString());
		// The mutual chart averages both physical waves and subtracts the mother's emotional wave.
		// A positive result is the boy's share, and 100 minus it is the girl's. A negative result
		// gives 100 plus it for the boy and its absolute value for the girl. Truncation makes 84
		// and 15, which sum to 99, and the literals pin them.
		double wave = 50 * Math.sin(2 * Math.PI * (date - mother) / 23) + 50 * Math.sin(2 * Math.PI * (date - father) / 23);
		double boy = wave / 2 - 50 * Math.sin(2 * Math.PI * (date - mother) / 28);
		int boyPrs = (int) (boy >= 0 ? boy : 100 + boy), girlPrs = (int) (boy >= 0 ? 100 - boy : -boy);
		String a = activity.getString(R.string.a) + " ";
		assertTrue(texts.toString(), texts.contains(a + activity.getString(R.string.girl) + " 1/1/2025 " + girlPrs + "%"));
		assertTrue(texts.toString(), texts.contains(a + activity.getString(R.string.boy) + " 1/1/2025 " + boyPrs + "%"));
		assertEquals(15, girlPrs);
		assertEquals(84, boyPrs);
	}

	/**
	 * Last menstruation 1/3/2025 with a 28-day period gives 70% girl and 5% boy on 9 March.
	 */
	@Test
	public void cycleChartGivesGirlAndBoyChancesAtTheSelectedDay() throws Exception {
		AppTest.writeSettings(MOTHER + "lm//1/3/2025\n" + CYCLE);
		TabsPager activity = AppTest.start();
		selectDay(activity, 9, 3, 2025);
		AppTest.selectTab(activity, 4);
		List<String> texts = chartTexts();

		View page = page();
		assertEquals(activity.getString(R.string.title_ovulation), title(page).getText().toString());
		String a = activity.getString(R.string.a) + " ";
		assertTrue(texts.toString(), texts.contains(a + activity.getString(R.string.girl) + " 9/3/2025 70%"));
		assertTrue(texts.toString(), texts.contains(a + activity.getString(R.string.boy) + " 9/3/2025 5%"));
		ImageView chart = (ImageView) page.findViewById(R.id.diagram_ovulation);
		assertSame(ovulationFragment.bitmap, ((BitmapDrawable) chart.getDrawable()).getBitmap());
	}

	/**
	 * Without a last menstruation, the cycle tab is refused with a toast, and both the action bar
	 * and the pager stay on the shown tab.
	 */
	@Test
	public void cycleTabIsRefusedWithoutLastMenstruation() throws Exception {
		AppTest.writeSettings(MOTHER + CYCLE);
		TabsPager activity = AppTest.start();
		int shown = TabsPager.tabsViewPager.getCurrentItem();

		AppTest.selectTab(activity, 4);
		assertEquals(activity.getString(R.string.dataMissing), AppTest.toastText());
		assertEquals(shown, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(shown, TabsPager.tabsViewPager.getCurrentItem());
	}

	/**
	 * Fertility on 1/1/2025 of the mother born in 1990 and the father born in 1988.
	 */
	@Test
	public void fertilityChartGivesEachParentsValueAtTheSelectedDay() throws Exception {
		AppTest.writeSettings(FATHER + MOTHER + CYCLE);
		TabsPager activity = AppTest.start();
		selectDay(activity, 1, 1, 2025);
		AppTest.selectTab(activity, 5);
		List<String> texts = chartTexts();

		View page = page();
		assertEquals(activity.getString(R.string.title_fertility), title(page).getText().toString());
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.woman) + " 1/1/2025 66%"));
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.man) + " 1/1/2025 87%"));
		ImageView chart = (ImageView) page.findViewById(R.id.diagram);
		assertSame(fertilityFragment.bitmap, ((BitmapDrawable) chart.getDrawable()).getBitmap());
	}

	/**
	 * Parents with different blood-group and Rh settings give four entries, with view ids 1 to 4
	 * and no fifth.
	 */
	@Test
	public void statisticsListGenderPriorityBloodGroupsRhNoteAndFertility() throws Exception {
		AppTest.writeSettings("fbd//1/1/1988\nfbg//4\nfrh//+\nmbd//1/1/1990\nmbg//2\nmrh//-\n" + CYCLE);
		TabsPager activity = AppTest.start();
		AppTest.endWorkers();
		AppTest.selectTab(activity, 6);
		// Turned while its first listing is still pending: the page made again lists once.
		activity.recreate();
		AppTest.endWorkers();

		// The list is read from statisticsFragment's static RL field.
		RelativeLayout list = ReflectionHelpers.getStaticField(statisticsFragment.class, "RL");
		TextView title = (TextView) list.findViewById(R.id.title_statistics);
		assertEquals(activity.getString(R.string.statistics_forecast), title.getText().toString());
		String[] entries = new String[4];
		for (int i = 0; i < entries.length; i++)
			entries[i] = ((TextView) list.findViewById(i + 1)).getText().toString();
		assertTrue(entries[0], entries[0].startsWith(activity.getString(R.string.statistics) + " (" + activity.getString(R.string.full_period) + "):\n"));
		assertTrue(entries[0], entries[0].contains(" " + activity.getString(R.string.priority)));
		assertEquals(activity.getString(R.string.childBloodGroup) + ": \nIV(AB) 50%\nII(A0) 50%\n\n", entries[1]);
		assertTrue(entries[2], entries[2].startsWith(activity.getString(R.string.reverse) + " "));

		Calendar today = Calendar.getInstance();
		double now = day(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
		// Each pass of the smoothing uses values already smoothed. i = 2 gives (0 + 44 + 68 + 80 +
		// 94) / 5 = 57.2, and i = 3 then gives (44 + 57.2 + 80 + 94 + 96) / 5 = 74.24.
		double[] table = {0, 44, 68, 80, 94, 96, 86, 78, 73, 68, 62, 54, 46, 38, 28, 19, 7, 2, 1, 0};
		// The age table is smoothed in place over five nodes.
		for (int i = 2; i < table.length - 2; i++)
			table[i] = (table[i - 2] + table[i - 1] + table[i] + table[i + 1] + table[i + 2]) / 5;
		// The index is the years past 12, divided by 2.5 and truncated; at 35 years, (35 - 12) /
		// 2.5 = 9.2 reads table[9].
		int mother = (int) table[(int) ((now - day(1, 1, 1990) - 12 * 365.25) / (2.5 * 365.25))];
		String shown = " " + activity.getString(R.string.curDate) + " (" + today.get(Calendar.DAY_OF_MONTH) + "/"
				+ (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR) + ") ";
		assertTrue(entries[3], entries[3].startsWith(activity.getString(R.string.title_fertility_mother) + shown + mother + "%\n"));
		// The father's value is not recomputed: any digits after the same date text pass, and the
		// entry must end there.
		assertTrue(entries[3], entries[3].matches("(?s).*\n" + java.util.regex.Pattern.quote(activity.getString(R.string.title_fertility_father) + shown) + "\\d+%\n"));
		assertNull(list.findViewById(5));
	}

	/**
	 * With no settings written, the dialog the start leaves open is dismissed. Setting only the
	 * father's birth date gives father-only mode, and the statistics then list one blood-group
	 * entry and one fertility entry.
	 */
	@Test
	public void statisticsOfFatherOnlyListBloodGroupAndFertilityOnce() throws Exception {
		TabsPager activity = AppTest.start();
		ShadowDialog.getLatestDialog().dismiss();
		AppTest.idle();
		AppTest.pickDate((EditText) activity.findViewById(R.id.etFatherBirthDay), 1, 1, 1988);
		assertEquals(TalnoLor.iFatherOnly, TalnoLor.modeParent);
		AppTest.selectTab(activity, 6);
		AppTest.endWorkers();

		RelativeLayout list = (RelativeLayout) page().findViewById(R.id.RL);
		assertEquals(activity.getString(R.string.childBloodGroup) + ": \nI(00) 100%\n", ((TextView) list.findViewById(1)).getText().toString());
		String fertility = ((TextView) list.findViewById(2)).getText().toString();
		assertTrue(fertility, fertility.startsWith("\n" + activity.getString(R.string.title_fertility_father) + " " + activity.getString(R.string.curDate)));
		assertNull(list.findViewById(3));
	}
}
