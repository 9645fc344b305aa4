/*
 * Lets a developer see the app's start-up screen without a device. Qualifiers from the system
 * property are applied before the activity is built, settle() waits for start-up, and only then
 * are the decor view drawn and the tab labels read. A dialog is drawn only while it is still
 * showing.
 */
package com.talnolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in Robolectric, the Android host here: `mvn test -Dtest=StartApp`.
 * Creates TabsPager as Android does, lets its start-up finish, writes target/screen.png
 * (and target/dialog.png of a dialog left open) and prints the tabs. -Dqualifiers=xlarge-land
 * starts it on a large screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		String qualifiers = System.getProperty("qualifiers");
		// Must run before AppTest.start(), or the activity is created under the default
		// configuration.
		if (qualifiers != null)
			RuntimeEnvironment.setQualifiers(qualifiers);
		TabsPager activity = AppTest.start();
		AppTest.settle();
		File png = picture(activity.getWindow().getDecorView(), "target/screen.png");
		ActionBar bar = activity.getSupportActionBar();
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++)
			tabs.append(i == 0 ? "" : " | ").append(bar.getTabAt(i).getText());
		System.out.println("Tabs: " + tabs);
		System.out.println("Selected tab: " + bar.getSelectedTab().getText());
		System.out.println("Screen: " + png.getAbsolutePath());
		// The latest dialog may be null or already dismissed, so both are checked before its
		// custom title is read.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Open dialog: " + ((TextView) shadowOf(dialog).getCustomTitleView()).getText());
			System.out.println("Dialog: " + picture(dialog.getWindow().getDecorView(), "target/dialog.png").getAbsolutePath());
		}
	}

	/**
	 * Draws the view into an ARGB_8888 bitmap of its own size and writes it as PNG. The view must
	 * already be laid out, since a zero width or height makes createBitmap throw.
	 */
	private static File picture(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File png = new File(name);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
