package com.talnolor;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The charts are bitmaps drawn on worker threads, their legends only painted: this canvas keeps every text drawn and the x of each upright line. */
@Implements(Canvas.class)
public class TextCanvas extends ShadowLegacyCanvas {
	static final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
	static final List<Float> uprightLines = Collections.synchronizedList(new ArrayList<Float>());

	@Implementation
	@Override
	protected void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		if (startX == stopX)
			uprightLines.add(startX);
		super.drawLine(startX, startY, stopX, stopY, paint);
	}

	@Implementation
	@Override
	protected void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
		super.drawText(text, x, y, paint);
	}
}
