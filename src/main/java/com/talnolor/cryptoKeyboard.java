package com.talnolor;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * The app's on-screen keyboard. Keys go into the registered EditText; a suggestion list can be
 * shown where the keyboard sits. The KeyboardView may be absent, then showing and hiding do nothing.
 */
public class cryptoKeyboard {
	private static Context lastContext = null;		// last known context, for instances built without one
	private static PopupWindow lastPopup = null;	// suggestion list shown last, by any instance

	public PopupWindow popup = null;				// suggestion list of this instance
	public Context keyContext = null;

	private KeyboardView keyboardView = null;
	private int xmlLayout;
	private EditText target = null;					// field that receives the keys
	private boolean multiLine = false;				// Done inserts a new line instead of closing

	public cryptoKeyboard(Context context, KeyboardView view, int xml) {
		keyboardView = view;
		xmlLayout = xml;
		if (context != null)
			keyContext = context;
		else if (view != null)
			keyContext = view.getContext();
		else
			keyContext = lastContext;
		if (view != null)
			view.setOnKeyboardActionListener(new keyListener());
		loadKeyboard();
	}

	// Builds the layout once a context is known and puts it on the view.
	private void loadKeyboard() {
		if (keyContext == null)
			return;
		lastContext = keyContext;
		Keyboard keyboard = new Keyboard(keyContext, xmlLayout);
		if (keyboardView != null)
			keyboardView.setKeyboard(keyboard);
	}

	// Only -1 is passed: the given field itself is used.
	public void registerEditText(int id, EditText et) {
		if (et == null)
			return;
		target = et;
		if (keyContext == null) {
			keyContext = et.getContext();
			loadKeyboard();
		}
		showKeyboard(et);
	}

	public void showKeyboard(View v) {
		if (keyboardView == null)
			return;
		if (v instanceof EditText)
			target = (EditText) v;
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
	}

	public void hideKeyboard() {
		if (keyboardView == null)
			return;
		keyboardView.setVisibility(View.GONE);
		keyboardView.setEnabled(false);
	}

	// Replaces any suggestion list still shown and puts the new one below the keyboard, else below the field.
	public void showSuggWindow(PopupWindow p) {
		if (p == null)
			return;
		if (lastPopup != null)
			lastPopup.dismiss();
		popup = lastPopup = p;
		View anchor = (keyboardView != null && keyboardView.getWindowToken() != null) ? keyboardView : target;
		if (anchor != null && anchor.getWindowToken() != null)
			p.showAsDropDown(anchor);
	}

	// Swaps the layout; the field and the multi-line mode stay.
	public void keyboardUpdate(int xml, View v) {
		xmlLayout = xml;
		loadKeyboard();
	}

	public void prepareKeyboardToMultiLine() {
		multiLine = true;
	}

	private class keyListener implements KeyboardView.OnKeyboardActionListener {
		@Override
		public void onKey(int code, int[] keyCodes) {
			if (target == null)
				return;
			Editable text = target.getText();
			int start = Math.min(target.getSelectionStart(), target.getSelectionEnd());
			int end = Math.max(target.getSelectionStart(), target.getSelectionEnd());
			if (start < 0)	// no cursor yet: work at the end
				start = end = text.length();

			if (code == Keyboard.KEYCODE_DELETE) {
				if (start != end)
					text.delete(start, end);
				else if (start > 0)
					text.delete(start - 1, start);
			} else if (code == Keyboard.KEYCODE_DONE && !multiLine) {
				hideKeyboard();
			} else if (code == Keyboard.KEYCODE_DONE || code == 10) {
				text.replace(start, end, "\n");
			} else if (code >= 32) {
				text.replace(start, end, String.valueOf((char) code));
				if (xmlLayout == R.xml.date)
					formatDate(text);
			}
		}

		// Puts the slashes into a typed date, e.g. "45" -> "4/5", cursor at the end.
		private void formatDate(Editable text) {
			String typed = text.toString();
			if (!typed.matches("[0-9/]+"))
				return;
			try {
				String date = TalnoLor.stringToWholeDateTransformer(typed);
				if (!typed.equals(date))
					text.replace(0, text.length(), date);
				target.setSelection(text.length());
			} catch (NumberFormatException e) {}	// too many digits: left as typed
		}

		@Override public void onPress(int code) {}
		@Override public void onRelease(int code) {}
		@Override public void onText(CharSequence chars) {}
		@Override public void swipeLeft() {}
		@Override public void swipeRight() {}
		@Override public void swipeDown() {}
		@Override public void swipeUp() {}
	}
}
