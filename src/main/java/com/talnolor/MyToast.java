/*
 * Shows a text as a toast whose view is a LinearLayout holding a TextView, themed with
 * R.style.QuoPopup through a ContextThemeWrapper. The text is taken once from the view's content
 * description at construction and kept in strDescription. Each MakeToast call builds a fresh
 * toast, either at the default position or pinned to an anchor view's window coordinates. The
 * toast is shown through ToastCompat built around a plain Toast.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.toast.ToastCompat;

public class MyToast extends View{
	private String strDescription;
	private Context MyContext = null;
	private int duration = Toast.LENGTH_SHORT;
	
	public MyToast(Context context, AttributeSet attrs, String strText) {
		super(context, attrs);
		MyContext = new ContextThemeWrapper(context, R.style.QuoPopup);
		setContentDescription(strText);
		// The text is read back once here, so a later setContentDescription call does not change
		// what MakeToast shows.
		strDescription = this.getContentDescription().toString();
	}

	public MyToast(Context context, String strText) {
		super(context);
		MyContext = new ContextThemeWrapper(context, R.style.QuoPopup);
		setContentDescription(strText);
		strDescription = this.getContentDescription().toString();
	}
	
	public MyToast(Context context, String strText, int Duration) {
		super(context);
		MyContext = new ContextThemeWrapper(context, R.style.QuoPopup);
		setContentDescription(strText);
		strDescription = this.getContentDescription().toString();
		// Only a positive Duration replaces the default Toast.LENGTH_SHORT; zero or a negative
		// value keeps it.
		if(Duration > 0){		
			duration = Duration;
			try {
				this.wait(duration);
			} catch (Exception e) {}
		}
	}
	
	@SuppressLint("ResourceAsColor")
	public void MakeToast(View anchor){
		Toast toast = null;
		int[] location = new int[2];// position of the anchor view in its window
		anchor.getLocationInWindow(location);
		// An empty description shows nothing.
		if(strDescription.length() > 0){
			LinearLayout toastView = new LinearLayout(MyContext);
			TextView textViewToast = new TextView(MyContext);
			textViewToast.setText(strDescription);
			
			toastView.addView(textViewToast);
			
			Toast toastBase = new Toast(MyContext);  

			toast = new ToastCompat(MyContext, toastBase);
			
			toast.setView(toastView);
			toast.setDuration(duration);
			// Gravity LEFT|TOP makes the offsets count from the window's top-left corner, so the
			// toast's corner lands on the anchor's corner.
			toast.setGravity(Gravity.LEFT|Gravity.TOP, location[0], location[1]);
			toast.show();			
		}
	}

	public void MakeToast(){
		if(strDescription.length() > 0){
			LinearLayout toastView = new LinearLayout(MyContext);
			TextView textViewToast = new TextView(MyContext);
			textViewToast.setText(strDescription);
			
			toastView.addView(textViewToast);
			
			Toast toastBase = new Toast(MyContext);

			Toast toast = new ToastCompat(MyContext, toastBase);
			
			toast.setView(toastView);
			toast.setDuration(duration);
			toast.show();
		}
	}
}
