/*
 * Drives TabsPager and the activities it starts through Robolectric, then checks what a user would
 * see. It covers tab refusals and swipes, the back key, the rating proposal driven by the counter
 * file, snackbar actions, the calendar permission dialog, the info page's intents, postView's
 * loading and back handling, and the crash report in exView. Before each test, reset() puts the
 * static fields of settingsFragment, TalnoLor and TabsPager back to a first-run state and sets a
 * connected Wi-Fi network. After each test, endWorkers() stops AppTest's worker threads. Together
 * they keep one test's state out of the next. Most tests call startWithMother, which writes
 * settings before starting the activity.
 */
package com.talnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.R.id;
import android.text.Html;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/**
	 * The store address that the like row, the rating proposal and the share text are compared
	 * against.
	 */
	private static final String MARKET = "http://market.android.com/details?id=com.talnolor";

	/**
	 * Static fields outlive a test in the same JVM, so they are reset here before each test. The
	 * period of 28 and duration of 4 match the mp//28 and md//4 lines that startWithMother writes.
	 */
	@Before
	public void reset() {
		settingsFragment.motherBD = settingsFragment.fatherBD = settingsFragment.lastMenstruation = 0d;
		settingsFragment.motherCD = settingsFragment.fatherCD = 0d;
		settingsFragment.menstrualPeriod = 28;
		settingsFragment.menstrualDuration = 4;
		TalnoLor.modeParent = 0;
		TabsPager.bFirstTime = true;
		TabsPager.currentFragment = null;
		TabsPager.snackbar = null;
		TabsPager.hintView = null;
		TabsPager.exitChoice = 3;
		TabsPager.bEnabledCalendar = true;
		// The info page hides its other-product button without an active network, so each test
		// starts connected. The offline test then sets the network to null.
		ConnectivityManager manager = (ConnectivityManager) AppTest.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Stops AppTest's workers after each test, so a reload started here cannot end during the next
	 * test and change its statics.
	 */
	@After
	public void endWorkers() throws InterruptedException {
		AppTest.endWorkers();
	}

	/**
	 * Writes a settings file with the mother's birth date of 1/1/1990, a 4-day duration, a 28-day
	 * period and a last menstruation the given number of days back, then starts the activity.
	 */
	private static TabsPager startWithMother(int lastMenstruationDaysAgo) throws Exception {
		AppTest.writeSettings("mbd//1/1/1990\nmbg//0\nmrh//+\nlm//" + AppTest.dmy(AppTest.daysAgo(lastMenstruationDaysAgo)) + "\nmd//4\nmp//28\n");
		return AppTest.start();
	}

	/**
	 * The app's dialogs carry their text in a custom view with id title; this reads that text.
	 */
	private static String titleText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Takes the next recorded activity start off Robolectric's queue, or null when none is left,
	 * so successive calls check the starts in order.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Reads the exit counter file; trimmed so comparisons such as "5" ignore surrounding
	 * whitespace.
	 */
	private static String counter() throws Exception {
		return TalnoLor.openFile(AppTest.context(), TalnoLor.FILENAME, null).trim();
	}

	/**
	 * Overwrites the counter file in private storage, so the next exit starts from a chosen count.
	 */
	private static void writeCounter(String value) throws Exception {
		try (FileOutputStream out = AppTest.context().openFileOutput(TalnoLor.FILENAME, Context.MODE_PRIVATE)) {
			out.write(value.getBytes("UTF-8"));
		}
	}

	/**
	 * Parses an HTML string resource and returns the URL of its one link. The assertion fails the
	 * test if there is none or more than one. 1000 is a span range end past the end of these
	 * strings.
	 */
	private static String link(int stringId) {
		URLSpan[] spans = Html.fromHtml(AppTest.context().getString(stringId)).getSpans(0, 1000, URLSpan.class);
		assertEquals(1, spans.length);
		return spans[0].getURL();
	}

	/** Runs the frames Robolectric does not draw, so the pager's page scroll ends as on a device. */
	private static void endScroll() {
		// Eight 100 ms steps give 800 ms of main-looper time. Calling computeScroll after each
		// step lets the scroller carry the pager fully onto its target page.
		for (int frame = 0; frame < 8; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TabsPager.tabsViewPager.computeScroll();
		}
	}

	/**
	 * A pager with swiping enabled returns true for this ACTION_DOWN, and one with swiping turned
	 * off returns false. The event comes from MotionEvent's pool, so it is recycled after use.
	 */
	private static boolean pagerTakesTouch() {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0);
		boolean taken = TabsPager.tabsViewPager.onTouchEvent(down);
		down.recycle();
		return taken;
	}

	/**
	 * With nothing saved, choosing the calendar tab is refused with the dataMissing toast, and
	 * both the action bar and the pager stay on settings.
	 */
	@Test
	public void firstRunRefusesOtherTabsWithDataMissing() {
		TabsPager activity = AppTest.start();
		AppTest.selectTab(activity, 1);
		assertEquals(activity.getString(R.string.dataMissing), AppTest.toastText());
		assertSame(TabsPager.settingsTab, activity.getSupportActionBar().getSelectedTab());
		assertEquals(0, TabsPager.tabsViewPager.getCurrentItem());
	}

	@Test
	public void withABirthDateEveryTabOpensAndOnlyListedPagesSwipe() throws Exception {
		TabsPager activity = startWithMother(10);
		// Indexed by tab number, not by visit order: pages 0, 1, 6 and 7 swipe, and pages 2 to 5
		// do not.
		boolean[] swipes = {true, true, false, false, false, false, true, true};
		// The out-of-order visits make some selections cross several pages, so endScroll has to
		// finish long scrolls as well as short ones.
		for (int tab : new int[] {3, 0, 2, 7, 4, 1, 5, 6}) {
			AppTest.selectTab(activity, tab);
			endScroll();
			assertEquals(tab, activity.getSupportActionBar().getSelectedNavigationIndex());
			assertEquals(tab, TabsPager.tabsViewPager.getCurrentItem());
			assertEquals("page " + tab, swipes[tab], pagerTakesTouch());
		}
	}

	/**
	 * Back on any page but the first returns to page 0 and the settings tab instead of finishing
	 * the activity.
	 */
	@Test
	public void backOnAnotherPageReturnsToTheFirst() throws Exception {
		TabsPager activity = startWithMother(10);
		AppTest.selectTab(activity, 3);
		activity.onBackPressed();
		AppTest.idle();
		assertEquals(0, TabsPager.tabsViewPager.getCurrentItem());
		assertSame(TabsPager.settingsTab, activity.getSupportActionBar().getSelectedTab());
		assertFalse(activity.isFinishing());
	}

	/**
	 * Starts with the counter at 4. The first back only confirms that page 0 is showing. The
	 * second back is the exit: it raises the counter to 5, and the proposal dialog it opens is
	 * returned.
	 */
	private static AlertDialog exitToProposal() throws Exception {
		writeCounter("4");
		TabsPager activity = startWithMother(10);
		activity.onBackPressed();
		AppTest.idle();
		assertEquals(0, TabsPager.tabsViewPager.getCurrentItem());
		activity.onBackPressed();
		AppTest.idle();
		assertEquals("5", counter());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Checks the row, then presses the positive button; idle() lets the started intents and
	 * finish() take place before the caller asserts.
	 */
	private static void choose(AlertDialog dialog, int row) {
		ListView list = dialog.getListView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTest.idle();
	}

	@Test
	public void exitAtAListedCountProposesRatingAndNeverAgainWritesMinusOne() throws Exception {
		AlertDialog dialog = exitToProposal();
		assertTrue(dialog.isShowing());
		assertEquals("\n" + AppTest.context().getString(R.string.proposition), titleText(dialog));
		// Gets the Activity behind the dialog's context, so isFinishing() can be checked after the
		// choice.
		Activity activity = dialogs.unwrap(dialog.getContext());
		// Row 2 writes -1 to the counter and finishes the activity.
		choose(dialog, 2);
		assertEquals("-1", counter());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void proposalRowsLikeUnlikeAndExit() throws Exception {
		AlertDialog dialog = exitToProposal();
		Activity activity = dialogs.unwrap(dialog.getContext());
		// Row 0 opens the store page, writes -1 and finishes.
		choose(dialog, 0);
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse(MARKET), market.getData());
		assertEquals("-1", counter());
		assertTrue(activity.isFinishing());

		// Each row needs a fresh proposal, since a choice ends or changes the dialog's state.
		dialog = exitToProposal();
		activity = dialogs.unwrap(dialog.getContext());
		// Row 1 opens a mail to companyMail with the theme subject and leaves the activity
		// running.
		choose(dialog, 1);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:" + activity.getString(R.string.companyMail)), mail.getData());
		assertEquals(activity.getString(R.string.theme), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(activity.isFinishing());

		dialog = exitToProposal();
		activity = dialogs.unwrap(dialog.getContext());
		// Row 3 starts nothing and keeps the counter at 5, but still finishes.
		choose(dialog, 3);
		assertNull(nextStarted());
		assertEquals("5", counter());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void snackbarNextSelectsTheCalendarTab() throws Exception {
		TabsPager activity = AppTest.start();
		AppTest.pickDate(settingsFragment.etMotherBirthDay, 1, 1, 1990);
		AppTest.endWorkers(); // the reload this pick starts would else end in the next pick and dismiss the hint
		// Once both dates are set, the snackbar asks to continue. Its Next action selects the
		// calendar tab, which is page 1.
		AppTest.pickDate(settingsFragment.etLastMenstruation, AppTest.daysAgo(10));
		assertTrue(TabsPager.snackbar.isShown());
		View bar = TabsPager.snackbar.getView();
		assertEquals(activity.getString(R.string.work_to_continue),
				((TextView) bar.findViewById(id.snackbar_text)).getText().toString());
		TextView action = (TextView) bar.findViewById(id.snackbar_action);
		assertEquals(activity.getString(R.string.next), action.getText().toString());
		action.performClick();
		AppTest.idle();
		assertSame(TabsPager.calendarTab, activity.getSupportActionBar().getSelectedTab());
		assertEquals(1, TabsPager.tabsViewPager.getCurrentItem());
	}

	@Test
	public void snackbarNormalizeShowsTheBlinkingHint() throws Exception {
		TabsPager activity = startWithMother(60);
		AppTest.selectTab(activity, 0);
		View oldHint = TabsPager.hintView;
		// setValue alone does not fire the change listener, so the listener is called directly
		// with the old value 28 and the new value 29.
		settingsFragment.npPeriod.setValue(29);
		shadowOf(settingsFragment.npPeriod).getOnValueChangeListener().onValueChange(settingsFragment.npPeriod, 28, 29);
		AppTest.idle();
		View bar = TabsPager.snackbar.getView();
		assertEquals(activity.getString(R.string.errorData),
				((TextView) bar.findViewById(id.snackbar_text)).getText().toString());
		TextView action = (TextView) bar.findViewById(id.snackbar_action);
		assertEquals(activity.getString(R.string.normalize), action.getText().toString());
		// Normalize creates a new, animated hint view in the same parent as the last-menstruation
		// field, replacing the one shown before.
		action.performClick();
		AppTest.idle();
		View hint = TabsPager.hintView;
		assertNotNull(hint);
		assertNotSame(oldHint, hint);
		assertSame(settingsFragment.etLastMenstruation.getParent(), hint.getParent());
		assertNotNull(hint.getAnimation());
	}

	@Test
	public void refusedCalendarPermissionIsExplained() throws Exception {
		TabsPager activity = startWithMother(10);
		AppTest.selectTab(activity, 0);
		settingsFragment.editCalendar.performClick();
		AppTest.idle();
		// The edit-calendar button asks for READ_CALENDAR. Its request is reused below to feed
		// back refusals.
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_CALENDAR, asked[0]);
		int[] refused = {PackageManager.PERMISSION_DENIED};
		// When no rationale is due, the refusal message adds changing_in_settings to
		// read_calendar_permission.
		activity.onRequestPermissionsResult(TabsPager.PERMISSION_REQUEST_CODE, asked, refused);
		AppTest.idle();
		assertEquals(activity.getString(R.string.read_calendar_permission) + "\n"
				+ activity.getString(R.string.changing_in_settings), titleText(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().dismiss();

		// Once a rationale is due, the same refusal shows only read_calendar_permission.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true);
		activity.onRequestPermissionsResult(TabsPager.PERMISSION_REQUEST_CODE, asked, refused);
		AppTest.idle();
		assertEquals(activity.getString(R.string.read_calendar_permission), titleText(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void infoPageShowsTheVersionAndOpensItsLinks() throws Exception {
		// The test runs under the Russian locale, and finally restores the previous default so
		// later tests are unaffected.
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ru"));
		try {
			TabsPager activity = startWithMother(10);
			AppTest.selectTab(activity, 7);
			// The info text is aboutApp, a space, the package's versionName and a newline.
			String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			assertEquals(activity.getString(R.string.aboutApp) + " " + version + "\n",
					((TextView) activity.findViewById(R.id.info)).getText().toString());

			// mobitico and confi open postView, passing the link from their HTML resource in the
			// mail extra.
			activity.findViewById(R.id.mobitico).performClick();
			Intent company = nextStarted();
			assertEquals(postView.class.getName(), company.getComponent().getClassName());
			assertEquals(link(R.string.companyLink), company.getStringExtra("mail"));

			activity.findViewById(R.id.confi).performClick();
			Intent privacy = nextStarted();
			assertEquals(postView.class.getName(), privacy.getComponent().getClassName());
			assertEquals(link(R.string.confidentiality), privacy.getStringExtra("mail"));

			activity.findViewById(R.id.another_product).performClick();
			Intent product = nextStarted();
			assertEquals(Intent.ACTION_VIEW, product.getAction());
			assertEquals(Uri.parse(activity.getString(R.string.newProductLink)), product.getData());

			activity.findViewById(R.id.share).performClick();
			Intent chooser = nextStarted();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals(activity.getString(R.string.tryApp) + "\n\n" + MARKET, share.getStringExtra(Intent.EXTRA_TEXT));

			activity.findViewById(R.id.like).performClick();
			Intent like = nextStarted();
			assertEquals(Intent.ACTION_VIEW, like.getAction());
			assertEquals(Uri.parse(MARKET), like.getData());

			activity.findViewById(R.id.not_like).performClick();
			Intent mail = nextStarted();
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			assertEquals(Uri.parse("mailto:" + activity.getString(R.string.companyMail)), mail.getData());
			assertEquals(activity.getString(R.string.theme), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void infoPageWithoutNetworkHidesTheOtherProductAndKeepsItsButtons() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) AppTest.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		TabsPager activity = startWithMother(10);
		AppTest.selectTab(activity, 7);
		// Without a network only the other-product button is hidden; the rest still start their
		// intents.
		assertEquals(View.GONE, activity.findViewById(R.id.another_product).getVisibility());
		activity.findViewById(R.id.confi).performClick();
		assertEquals(postView.class.getName(), nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
	}

	/**
	 * Passes the address in the mail extra. When dontAdd is true, the address is loaded as given.
	 * setup() runs the activity through create, start and resume.
	 */
	private static postView startPostView(String mail, boolean dontAdd) {
		Intent intent = new Intent(AppTest.context(), postView.class).putExtra("mail", mail);
		if (dontAdd) intent.putExtra("dontAdd", true);
		return Robolectric.buildActivity(postView.class, intent).setup().get();
	}

	/**
	 * Back is sent as a key-down straight to onKeyDown.
	 */
	private static void pressBack(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void postViewLoadsTheBuiltAddressAndClosesOnTwoBacks() {
		postView asGiven = startPostView("https://example.org/page", true);
		assertEquals("https://example.org/page",
				shadowOf((WebView) asGiven.findViewById(R.id.WView)).getLastLoadedUrl());

		postView page = startPostView("example.org", false);
		WebView web = (WebView) page.findViewById(R.id.WView);
		assertEquals("http://www.example.org.com", shadowOf(web).getLastLoadedUrl());
		// The first press comes 3 s after start, and the second one 1 s after it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		shadowOf(web).setCanGoBack(true);
		// While the WebView has history, back goes back in the page instead of counting toward
		// closing.
		pressBack(page);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		// Without history, the first back only shows the twoClicks toast; the next one, 1 s later,
		// finishes.
		pressBack(page);
		assertEquals(page.getString(R.string.twoClicks), AppTest.toastText());
		assertFalse(page.isFinishing());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		pressBack(page);
		assertTrue(page.isFinishing());
	}

	@Test
	public void uncaughtExceptionShowsTheReportInExView() throws Exception {
		// The activity is started first, so the default handler read next is the one in force
		// while the app runs.
		AppTest.start();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		SecurityManager previous = System.getSecurityManager();
		// This manager allows every permission but turns System.exit into a SecurityException
		// carrying the status. That keeps the test JVM alive and shows that the handler exits with
		// 10.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String ended = null;
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken page"));
		} catch (SecurityException exit) {
			ended = exit.getMessage();
		} finally {
			// Restored in finally, so a failure here cannot leave exits blocked for later tests.
			System.setSecurityManager(previous);
		}
		assertEquals("exit 10", ended);
		// The handler also starts exView. Its intent is replayed so the report shows the exception
		// text and the thread's name.
		Intent intent = nextStarted();
		assertEquals(exView.class.getName(), intent.getComponent().getClassName());
		exView report = Robolectric.buildActivity(exView.class, intent).setup().get();
		String text = ((TextView) report.findViewById(R.id.manual)).getText().toString();
		assertTrue(text, text.contains("java.lang.IllegalStateException: broken page"));
		assertTrue(text, text.contains(Thread.currentThread().getName()));
		View exit = report.findViewById(R.id.buttonExit);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		assertTrue(report.isFinishing());
	}
}
