package com.talnolor;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The charts are bitmaps drawn on worker threads, their legends only painted: this canvas keeps every text drawn. */
@Implements(Canvas.class)
public class TextCanvas extends ShadowLegacyCanvas {
	static final List<String> texts = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	@Override
	protected void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
		super.drawText(text, x, y, paint);
	}
}
