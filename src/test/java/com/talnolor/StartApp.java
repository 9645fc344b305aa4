package com.talnolor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in Robolectric, the Android host here: `mvn test -Dtest=StartApp`.
 * Creates TabsPager as Android does, lets its start-up finish, writes target/screen.png
 * and prints the tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		TabsPager activity = Robolectric.buildActivity(TabsPager.class).setup().visible().get();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActionBar bar = activity.getSupportActionBar();
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++)
			tabs.append(i == 0 ? "" : " | ").append(bar.getTabAt(i).getText());
		System.out.println("Tabs: " + tabs);
		System.out.println("Selected tab: " + bar.getSelectedTab().getText());
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
