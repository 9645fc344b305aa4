/*
 * Checks a first start with no saved data. TabsPager shows eight tabs with these English labels in
 * order, selects settings on page 0, and opens the date picker for the mother's birth date.
 * endWorkers stops start-up workers after the test.
 */
package com.talnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void endWorkers() throws InterruptedException {
		AppTest.endWorkers();
	}

	@Test
	public void firstRunOpensSettingsWithTheMothersBirthDatePicker() {
		TabsPager activity = AppTest.start();
		ActionBar bar = activity.getSupportActionBar();
		// Literal English labels, so the test expects the default locale's strings.
		String[] labels = {"Settings", "Calendar", "Blood age", "Biorhythm", "Cycle", "Fertility", "Statistics", "Info"};
		assertEquals(labels.length, bar.getTabCount());
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], bar.getTabAt(i).getText().toString());
		assertEquals(TabsPager.settingsTab, bar.getSelectedTab());
		assertEquals(0, TabsPager.tabsViewPager.getCurrentItem());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// The picker's title is a custom view whose text must be motherBirthDay.
		assertEquals(activity.getString(R.string.motherBirthDay), ((TextView) shadowOf(picker).getCustomTitleView()).getText().toString());
	}
}
