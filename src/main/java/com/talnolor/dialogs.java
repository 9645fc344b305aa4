/*
 * Static helpers that build the app's dialogs and small UI pieces. dialogCrypto makes the base
 * non-cancelable AlertDialog.Builder with an optional custom title and message view, and
 * singleChoice, multiChoice and dialogTimePicker build on it. dialogTimePicker shows a month grid
 * that loadPicker fills and setTitleCalendar labels. Its swipe, seek-bar and day-click listeners
 * share the static year, month, day, date, tvSelected, tvFirstDay, tvLastDay and cntrlButton
 * fields, so the grid must be filled and the dialog shown before a day tap can work. The rest
 * covers a suggestion popup for an EditText, a blinking hint icon, animated view removal, device
 * and network checks, a link span and API-level wrappers for drawables and colors.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.transition.Explode;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class dialogs {
/**
 * Positive (Done) button of the date picker. dialogTimePicker assigns it only after show(), and
 * every day-cell click enables or disables it, so a day tap before a picker has been shown has no
 * button to update.
 */
static Button cntrlButton = null;
private static KeyboardView keyboardView = null;
/**
 * Created on the first ACTION_DOWN in onAddInsDateTouchListener and then reused for every date
 * field touched afterwards.
 */
private static cryptoKeyboard keyboardAlert = null;


public static AdapterView.OnItemClickListener singleChoiceListener = new AdapterView.OnItemClickListener() {
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id){
		
		
	}//end of onItemClick
};// end of singleChoiceListener

/**
 * Relies on dialogCrypto for the title, the message view and non-cancelability. The adapter is
 * passed with a null click listener, so any handling of a picked item has to be added by the
 * caller.
 */
public static AlertDialog.Builder singleChoice(final Context context, 
					String[] StringItems, Drawable[] drawListImages,
						String Title_text, String Error_text) {
	
	AlertDialog.Builder dialog = dialogCrypto(context, Title_text, Error_text);
	
	CustomSingleChoiceAdapter singleChoiceAdapter = new CustomSingleChoiceAdapter(context, 
						StringItems, drawListImages);
	
	dialog.setAdapter(singleChoiceAdapter, null);
		
	return dialog;
}// end of singleChoice()

/**
 * Pairs each string with the drawable at the same index in images. Positions past the end of
 * images, or every position when images is null, get no icon.
 */
public static class CustomSingleChoiceAdapter extends ArrayAdapter<String> {

	private Drawable[] images;
	
	public CustomSingleChoiceAdapter(Context context,  String[] objects, Drawable[] images) {
		
		super(context, R.layout.single_choice_item, objects);
		this.images = images;
		
	}// end of CustomSingleChoiceAdapter()
	
	/**
	 * Starts from ArrayAdapter's own row, inflated from single_choice_item or recycled, and styles
	 * it only when the row is a CheckedTextView. On API 17 and later the icon goes on the start
	 * side, so right-to-left layouts show it on the right; older versions always put it on the
	 * left. The 12dp padding becomes pixels through the display density: at density 2.0 it is 24
	 * px. It is set even when there is no icon.
	 */
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
 
		if (view instanceof CheckedTextView) {

			((CheckedTextView) view).setCheckMarkDrawable(R.drawable.radiobutton_design);
			
			if(images != null && position < images.length) {
				
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					
					((CheckedTextView)view).setCompoundDrawablesRelativeWithIntrinsicBounds(
						images[position], null, null, null);
					
				}else {
					
					((CheckedTextView)view).setCompoundDrawablesWithIntrinsicBounds(
							images[position], null, null, null);
				}// end of if
				
			}// end of if
			
			((CheckedTextView)view).setCompoundDrawablePadding((int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 12, 
								getContext().getResources().getDisplayMetrics()));
		}// end of if
	
		return view;
	}// end of getView()
	
}// end of CustomSingleChoiceAdapter

/**
 * Same construction as singleChoice, but with check-box rows and no icons. The builder again gets
 * a null item listener.
 */
public static AlertDialog.Builder multiChoice(final Context context,final String [] StringItems,
                                final String Title_text, String Error_text) {
	
	AlertDialog.Builder dialog = dialogCrypto(context, Title_text, Error_text);
	
	CustomMultiAdapter multiAdapter = new CustomMultiAdapter(context, StringItems);
	dialog.setAdapter(multiAdapter, null);
	
	return dialog;
        }
        
/**
 * Differs from ArrayAdapter only by giving CheckedTextView rows the check-box drawable as their
 * check mark.
 */
public static class CustomMultiAdapter extends ArrayAdapter<String> {
	
	public CustomMultiAdapter(Context context, String[] objects) {
		
		super(context, R.layout.multiple_choice_item, objects);
	}// end of CustomMultiAdapter
	
	
	/** {@inheritDoc} */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
 
		if (view instanceof CheckedTextView) {

			((CheckedTextView) view).setCheckMarkDrawable(R.drawable.check_box_design);
		}// end of if
		
		return view;
	}// end of getView()
	
}// end of CustomMultiAdapter 

/**
 * Compared with setView's choice argument; only when the two are equal can setView append a date
 * after the error text.
 */
public static int multi_choice = 1;

/**
 * Walks down the chain of ContextThemeWrapper base contexts until it reaches an Activity. Callers
 * must pass an Activity or a wrapper around one: a chain ending in any other context makes the
 * cast throw ClassCastException, while null passes through as null.
 */
static Activity unwrap(Context context) {
	
	while (!(context instanceof Activity) && context instanceof ContextThemeWrapper) {
		
		context = ((ContextThemeWrapper)context).getBaseContext();
	}
	
	return (Activity) context;
}// end of unwrap()

/**
 * The title is shown only when it is non-empty and an Activity was found. The message reuses the
 * alert_title layout with the text_space background and is installed as the dialog's content view
 * rather than as a plain message. The inflater is fetched at most once and shared by both
 * branches.
 */
@SuppressLint({ "InflateParams", "NewApi" })
public static AlertDialog.Builder dialogCrypto(Context context,String Title_text, String Error_text) {
	 
	Activity act = unwrap(context);
	
	LayoutInflater inflater = null;
	
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);


    if (Title_text != null && Title_text.length()>0 && act != null) {

			inflater = act.getLayoutInflater();
             View viewTitleAlert =inflater.inflate(R.layout.alert_title, null);
             ((TextView) viewTitleAlert.findViewById(R.id.title)).setText(Title_text);
             alertDialog.setCustomTitle(viewTitleAlert);

        }// end of if (Title_text != null && Title_text.length()>0 && act != null)

        if (Error_text != null && Error_text.length()>0){
            if(inflater == null)
                inflater = act.getLayoutInflater();

            View viewMessageAlert =inflater.inflate(R.layout.alert_title, null);
            ((TextView) viewMessageAlert.findViewById(R.id.title))
                                                            	.setText(Error_text);
            viewMessageAlert.setBackgroundResource(R.drawable.text_space);
            alertDialog.setView(viewMessageAlert);
        }// end of if (Error_text != null)

        // Back presses and outside touches cannot close dialogs built on this, so every caller has
        // to provide a button or code path that dismisses them.
        alertDialog.setCancelable(false);

    return alertDialog;
}// end of dialogCrypto


/**
 * Edits the caller's list in place before building anything. The returned popup is not shown yet;
 * the caller must display it. Null comes back when the view or list is null, or when no usable
 * entries are left. The view has to be an EditText, because it is cast to one.
 */
public static PopupWindow showCompleteList(Context context, View view, ArrayList<String> stringMenu) {
	
	if(view == null || stringMenu == null)
		return null;
	
	//clean the menu from empty and null first
	for(int menu = 0; menu < stringMenu.size(); menu++) {
		
		String menuString = stringMenu.get(menu);
		
		//all good length and not blank or space
		if(menuString != null && menuString.length() > 0 && !menuString.equals(" "))
			continue;
		
		//not good remove from menu
		stringMenu.remove(menu);
		// Stepping back re-checks the slot that the removal just shifted into. For example, ["a",
		// "", " ", "b"] removes "" at index 1, re-checks index 1 (now " "), removes that too and
		// ends as ["a", "b"].
		menu--; //decrement
	}// end of for
	
	if(stringMenu != null && !stringMenu.isEmpty()){
		
		final EditText et = (EditText) view;
		
		ContextThemeWrapper wrapperContext = new ContextThemeWrapper(context, R.style.QuoPopup);
		
		final LinearLayout layoutOfCryptoPopup = new LinearLayout(wrapperContext);
		// Tablets, as isTablet defines them, lay the suggestions out in a row; other screens stack
		// them.
		layoutOfCryptoPopup.setOrientation(isTablet(context)? LinearLayout.HORIZONTAL: LinearLayout.VERTICAL);
		

		// The PopupMenu only turns each string into a MenuItem whose id and title feed the
		// TextViews below. It is cleared afterwards and never shown.
		PopupMenu popupMenu = new PopupMenu(context, view);

		for (final String strTitle: stringMenu) 
			popupMenu.getMenu().add(strTitle);

		for (int i=0; i<popupMenu.getMenu().size(); i++) {
			
			final android.view.MenuItem item = popupMenu.getMenu().getItem(i);
			
			final int id = item.getItemId();
			final String strTitle = item.getTitle().toString();
			
			TextView tView = new TextView(wrapperContext);
			tView.setId(id);
			tView.setText(strTitle);
			tView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Each pick gives a 50 ms vibration and a key-click sound at half volume, then
					// replaces the whole text of the EditText with the chosen entry.
					final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	                final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	                vibrator.vibrate(50);
	                am.playSoundEffect(AudioManager.FX_KEY_CLICK, (float) 0.5);
					
					et.setText(strTitle);
				}// end of onClick()
			});// end of OnClickListener
			
			layoutOfCryptoPopup.addView(tView);
		}// end of for
		
		popupMenu.getMenu().clear();
		
		PopupWindow popup = new PopupWindow(layoutOfCryptoPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setContentView(layoutOfCryptoPopup);
		
		return popup;
	}// end of if 
	
	return null;
}// end of showCompleteList()

/**
 * State of the date picker shared by dialogTimePicker's listeners. month is 0-based as in
 * Calendar, while the strings passed to getDate use month + 1.
 */
static int year = 1990, month=0, day=1;
/**
 * Value of the day picked in the grid. Zero means no valid pick, which keeps Done disabled;
 * dialogTimePicker resets it on each call.
 */
static double date = 0;
/**
 * Day-cell text size: dialogTimePicker sets it to 35 on tablets and 22 otherwise. The selected
 * cell is drawn at 1.5 times this size.
 */
static int textSize = 22;
/**
 * tvSelected is the highlighted cell. tvFirstDay and tvLastDay are the cells that loadPicker
 * filled with day 1 and the month's last day, and day clicks compare against them to tell which
 * month a cell belongs to.
 */
static TextView tvSelected=null, tvFirstDay=null, tvLastDay=null;
/**
 * Counts hint-animation restarts. It is shared by every hint and is only ever increased here.
 */
static int times = 0;

/**
 * Physical width and height in inches are pixels divided by dots per inch. The diagonal then
 * follows from Pythagoras and is truncated to an int. For example, 1200x1920 px at 224 dpi gives
 * about 5.36 by 8.57 inches, so diagonal 10 and a tablet; 1080x1920 at 400 dpi gives about 5.5,
 * truncated to 5, so not a tablet. Any failure, including a context that unwrap cannot turn into
 * an Activity, is caught and returns false.
 */
public static boolean isTablet(Context context) {
	
	boolean tablet=false;
	
	try {
		
		 DisplayMetrics metrics = new DisplayMetrics();
		 unwrap(context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 float x = metrics.widthPixels/metrics.xdpi;
		 float y = metrics.heightPixels/metrics.ydpi;
		 int diagonal=(int) Math.sqrt(Math.pow(x,2)+Math.pow(y,2));//screen diagonal in inches
	     tablet = diagonal>=6; // a tablet has a diagonal of at least 6 inches
		
	}catch(Throwable error) {
		
	}
	
    return tablet;
}// end of isTablet()


/**
 * Returns true only when an active network exists, is available and is connected. Any exception,
 * such as a SecurityException when the network-state permission is missing, yields false.
 */
public static boolean isNetworkConnectionEnabled(Context context) {
	
	boolean yesNetwork = false;
	
	try {
    
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		
        // if no network is available networkInfo will be null
        if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) 
        	yesNetwork = true;
        	
   }catch(Throwable error) {
		
		
  }// end of catch
	
 return yesNetwork;
}// end of isNetworkConnectionEnabled

/**
 * Builds one alert_title row with strInsert first, then the error text in red. Without error text
 * only strInsert is shown, with no trailing space; with neither, the row is empty. Any context
 * passed in has to unwrap to an Activity.
 */
public static View setView(Context context, String Error_text, int choice,
							String strInsert, double BD) {
	
	
	View view = null;
	
	 Activity act = unwrap(context);
	
	 view = act.getLayoutInflater().inflate(R.layout.alert_title, null);
	 
	 SpannableStringBuilder strSpan = new SpannableStringBuilder();
	
	if (Error_text != null && Error_text.length() > 0) {
		 
		SpannableStringBuilder sBuilder = new SpannableStringBuilder(Error_text);
		// Because the span's end is inclusive, it grows over text appended at the end, so a date
		// added below is red as well.
		sBuilder.setSpan(new ForegroundColorSpan(Color.RED),
				0, Error_text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		
		if(multi_choice == choice && 0 < BD) {
		
			// A date is appended only when it is later than calendarFragment.NOW; any other
			// positive BD is zeroed and leaves the text alone.
			if(!(calendarFragment.NOW < BD))
				BD = 0;
			
			if(0 != BD) {
				sBuilder.append(" "+TalnoLor.getCorrectDate(BD));
			}// end of if
		}// end of if
		
		if(strInsert != null)
			strSpan.append(strInsert+" ");
	
		strSpan.append(sBuilder);
		
	}else {//end of if (Error_text != null && Error_text.length() > 0)
		
		if(strInsert != null)
			 strSpan.append(strInsert);
	}//end of else
		
	 ((TextView) view.findViewById(R.id.title)).setText(strSpan);
	 
	return view;
}// end of setView()

/**
 * Fills 42 cells, six weeks of seven days, with column 0 as Sunday because Calendar.SUNDAY is 1.
 * Cells before day 1 get the end of the previous month, the current month gets its own color, and
 * the cells left over count on from 1. It also sets tvFirstDay and tvLastDay, and it moves the
 * calendar to day 1 temporarily, restoring the original day at the end.
 */
public static void loadPicker(Context context, Calendar calendar, TextView[] tvDays) {
	
	 
	 int currentYear = calendar.get(Calendar.YEAR);
	 int myMonth = calendar.get(Calendar.MONTH);
	 int myDay = calendar.get(Calendar.DATE);

	 //number of days in current month
	 //number of days in previous month
	 //day of week the month starts
	 calendar.set(currentYear, myMonth, 1);
	 int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
	 int indexFirst = dayInWeek - 1;
	 // getNumberOfDaysInMonth is called with a 1-based month here, so passing myMonth unchanged on
	 // the next lines asks for the previous month.
	 int numberOfDays = TalnoLor.getNumberOfDaysInMonth(currentYear, myMonth+1);
	 int indexLast = indexFirst + numberOfDays - 1;
	 int numberOfDays_previous_month = TalnoLor.getNumberOfDaysInMonth(currentYear, myMonth);
	 
	 // Chosen so that the leading cells end on the previous month's last day. For example, a month
	 // starting on a Wednesday (dayInWeek 4) after a 31-day month starts at 31 - 4 + 2 = 29, so
	 // cells 0 to 2 read 29, 30 and 31.
	 int daysPreviousMonth = numberOfDays_previous_month - dayInWeek+2; 
	 int daysNextMonth = 1;
	 int daysCurrentMonth = 1;
	 
	 for(int cell=0;cell<42;cell++){
		 
		 if(cell < dayInWeek -1) {
			 
			 tvDays[cell].setText(""+daysPreviousMonth);
			 tvDays[cell].setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
			 
			 tvDays[cell].setTextSize(textSize);
			 daysPreviousMonth+=1;
			 
		 }else if(cell >= indexFirst && cell <= indexLast ){
			 
			if(cell == indexFirst)
				tvFirstDay = tvDays[cell];
			
			if(cell == indexLast)
				tvLastDay = tvDays[cell];
			  
			tvDays[cell].setText(""+daysCurrentMonth);
		 	tvDays[cell].setTextColor(context.getResources().getColor(R.color.myColorYellowDark));
				 
		 	tvDays[cell].setTextSize(textSize);
		 	daysCurrentMonth++;
			 
		 }else {
			 
			 tvDays[cell].setText(""+daysNextMonth);
			 tvDays[cell].setTextColor(context.getResources().getColor(R.color.myColorVioletDark));

			 tvDays[cell].setTextSize(textSize);
			 daysNextMonth+=1;
		 }// end of else
		 
	 }// end of for
	 
	 //go back to Current month 
	 calendar.set(currentYear, myMonth, myDay);
}// end of loadPicker()

public static void setTitleCalendar(Context context, TextView myTitle, Calendar calendar) {
	
	// Adds the 0-based month to the January string id, so the twelve month strings must have
	// consecutive ids in calendar order. The finished text is the month name followed directly by
	// the year, with no space, between the two arrows.
	String strMonth = context.getString(R.string.January + calendar.get(Calendar.MONTH));
	strMonth = "<- "+strMonth;
	strMonth += calendar.get(Calendar.YEAR)+" ->";
	
	myTitle.setText(strMonth);
	myTitle.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, R.drawable.small_arrow_down), null, 
													getDrawable(context, R.drawable.small_arrow_up), null);
}// end of setTitleCalendar

/**
 * Parses at most the first two characters of the release string. "4.3.0" reads as "4.", giving
 * 4.0, and "10" gives 10.0. An empty release string, or one whose first characters do not parse,
 * leaves the default 1.
 */
public static float getAPIVersion() {
	
	float version = 1;
	
	try {
       
        StringBuilder strBuild = new StringBuilder();

        if (2 <= android.os.Build.VERSION.RELEASE.length()) {
        	
            //you should not count on major and minor being at certain positions (e.g. 4.3.0_hammerhead) 
            strBuild.append(android.os.Build.VERSION.RELEASE.substring(0, 2));
            
        }else if(1 <= android.os.Build.VERSION.RELEASE.length()) 
        	strBuild.append(android.os.Build.VERSION.RELEASE.substring(0, 1));

        if(strBuild.length() > 0) 
            version = Float.valueOf(strBuild.toString());

    } catch (NumberFormatException error) {
    	
    	
    }// end of catch
	
	return version;
    }// end of getAPIVersion()


/**
 * Builds and shows a date picker for editText: a month grid, a seek bar over the allowed date
 * range and, if given, an error row above them. Swipes and the seek bar change the shown month;
 * tapping a day sets date. Done validates the pick and then either writes the formatted date into
 * editText or sets an error and opens a fresh picker carrying that message.
 */
public static void dialogTimePicker(final Context context, final EditText editText,
									final String title_text, String error_text) {
	
	// Clears any earlier pick so that Done starts disabled until a day is tapped.
	date = 0;
	
	View dialogView = View.inflate(context, R.layout.time_picker, null);

	    final LinearLayout lInsert =  new LinearLayout(context);
		lInsert.setOrientation(LinearLayout.VERTICAL);

	   //this is required
	    lInsert.setFocusable(true);
	    lInsert.setFocusableInTouchMode(true);
	    lInsert.    requestFocus();


	    // Uses settingsFragment's setView, not the one in this class, and places the error row
	    // above the picker.
	    if(error_text != null) {
	        
	        View errorMessage = settingsFragment.setView(context, error_text, null);
	        
	        if(errorMessage != null)
	        
	        lInsert.addView(errorMessage);
	        
    }// end of if(error_text != null)
	    
    final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
     
    year = calendar.get(Calendar.YEAR);
    month = calendar.get(Calendar.MONTH);
    day = calendar.get(Calendar.DATE);
    calendar.set(year, month, day);
    // Today's date: it ends the seek-bar range and is the first month shown for the
    // last-menstruation field.
    double currentDate = TalnoLor.getDate(context, null, day+"/"+(month+1)+"/"+year);
        
    final TextView title = (TextView) dialogView.findViewById(R.id.title);
    
      
    // Holds the 42 day cells and the 7 weekday headers, matching the grid loadPicker fills.
    final TextView[] days = new TextView[42];
    final TextView[] week_days = new TextView[7];
   
    ScrollView scroller = (ScrollView) dialogView.findViewById(R.id.scroller);
    scroller.setFadingEdgeLength(200);
    scroller.requestFocus();
    
    // A swipe counts only when the finger travels more than a quarter of a raw screen coordinate,
    // not of the screen size. For example, down at y 400 and up at y 600 moves 200, which is more
    // than 600 / 4 = 150, so the previous month is shown. Down at y 800 and up at 700 moves 100,
    // which is less than 800 / 4 = 200, so nothing changes.
    scroller.setOnTouchListener(new View.OnTouchListener() {
        private float y, x;
        private float yPrev = 0, xPrev = 0;
        
    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        switch(event.getAction()) {
        
            case MotionEvent.ACTION_DOWN: {          
        	
        			  yPrev = event.getRawY(); 
        			  xPrev = event.getRawX();
        			  // A tap without moves ends where it began.
        			  y = yPrev;
        			  x = xPrev;
        			  
        			  // Returning true here is what makes this listener receive the following MOVE
        			  // and UP events. Because DOWN and MOVE return true, the ScrollView's own
        			  // touch handling never sees them.
        			  return true;
            
            }// end of case ACTION_DOWN
                        
            case MotionEvent.ACTION_UP: { 
                
	            // A move downward or to the right steps back one month; a move upward or to the
	            // left, tested next, steps forward.
	            if((yPrev<y && y-yPrev>y/4) || (xPrev<x && x-xPrev>x/4)){
	                   
	            	month-=1;
	                   
	            	if(month < 0) {
	            		
	            		month = Calendar.DECEMBER;
	                      year -= 1;
	                      
	                      // Going back never passes January 1950: stepping back from it wraps to
	                      // December 1949 and is reset. Going forward has no upper limit.
	                      if(1950 > year) {
	                    	  
	                    	  year = 1950;
	                    	  month = Calendar.JANUARY;
	                      }// end of if
	                      
	            	}// end of if
	            	
	            }else if(((yPrev>y && yPrev-y>yPrev / 4))
	                           ||((xPrev>x && xPrev-x>xPrev / 4))) {
	                   
	            	month +=1;
	                   
	            	if(Calendar.DECEMBER < month) {
	                   month = Calendar.JANUARY;
	                   year +=1;
	               }// end of if 
	            }else
	            	return true; // no swipe, the month stays
	            
	            // day is carried over when the month changes, cut to the month's last day.
	            calendar.set(year, month, Math.min(day, TalnoLor.getNumberOfDaysInMonth(year, month + 1)));
	                   
	            setTitleCalendar(context, title, calendar);
	            loadPicker(context, calendar, days);
	                   
	            break;
           }// end of case ACTION_UP
                    
           case MotionEvent.ACTION_MOVE: {
        	   
                   y = event.getRawY();
                   x = event.getRawX();
                   
              return true;
            
           }// end of case ACTION_MOVE
               
        }// end of switch
                return false;
        }// end of onTouch()
	});// end of OnTouchListener()
	    
	/*****************************
	 * attribute all days TextView into
	 * an array of TextView
	 * for calendar
	 ******************************/
	    
	textSize = (isTablet(context) ? 35 : 22);
	
	// Assumes the 42 cell ids follow R.id.txt1 consecutively in grid order. The day-click code
	// also relies on this when it compares ids with tvFirstDay and tvLastDay.
	for(int id=R.id.txt1, i=0;i<days.length;id++, i++) {
		
			days[i] = (TextView) dialogView.findViewById(id);
			days[i].setClickable(true);
			
			days[i].setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi") @Override
				public void onClick(View v) {
						
					TextView tv = (TextView) v;
					
					if (tv != null) {
						
						String strDay = tv.getText().toString();
						
						// Text containing a space keeps only the characters from index 1 up to the
						// first space. Plain numbers, as loadPicker writes them, are parsed whole.
						if (-1 != strDay.indexOf(' ')) {
							
							strDay = strDay.substring(1, strDay.indexOf(' '));
						}
						day = Integer.parseInt(strDay);

						if (tvSelected != null) {
							
							tvSelected.setTextSize(textSize);
							tvSelected.setBackground(null);
							
						}// end of if (tvSelected != null)
						
						tv.setTextSize((float) (textSize * 1.5));
						tv.setBackgroundResource(R.drawable.selected_day);
						
						tvSelected = tv;

						if (-1 != day) {
								
							// The cell's position decides the month. Between the first and last
							// day it is the shown month, month + 1 as a 1-based number. After the
							// last day, with a day below 14, it is the next month, month + 2.
							// Before the first day it is the previous month, plain month. For
							// example, with month 4 shown, a trailing "3" gives "3/6/year".
							// Anything else leaves date at 0.
							if(tvSelected.getId() >= tvFirstDay.getId() && 
												tvSelected.getId() <= tvLastDay.getId()) {
							
								date = settingsFragment.getDate(day + "/" + (month + 1) + "/" + year);
								
							}else if(14 > day && 
                                tvSelected.getId() > tvLastDay.getId()) {
					      
                                 date = settingsFragment.getDate((day) + "/" + (month + 2) + "/" + year);
					      
                            }else if(tvSelected.getId() < tvFirstDay.getId()) {
								
								date = settingsFragment.getDate(day + "/" + month + "/" + year);
								
							}else date = 0;//end of else(tvSelected >= tvFirstDay)
								
						}else
							date = 0;//end of else(-1 != day)
						
						// Enabled only for a positive date, so a cell that resolves to 0 disables
						// Done.
						cntrlButton.setEnabled(0 < date);//set button enable
						
						}// end of if (tv != null)
					
						}// end of onClick()
			}// end of OnClicklistener()	
			
		);// end of setOnClickListener
			
	}// end of for
	    
    // Headers take the first letter of seven consecutive weekday strings starting at Sunday,
    // placed in views with consecutive ids from wd1. The loop's own day counter hides the static
    // day field inside the loop only.
    int idString = R.string.Sunday;
    for(int day=0, id=R.id.wd1;day<7;id++, day++, idString++) {
    		            	
    	week_days[day] = (TextView) dialogView.findViewById(id);
    		            	
        String str = context.getString(idString);
        week_days[day].setText(str.subSequence(0, 1));
    		            }// end of for
    		            ///days of week
        
    double startDate=0, endDate=0; 
        
    // Lower end of the seek bar. Each hemorrhage field starts at that parent's birth date when it
    // is set. The last-menstruation field starts three monthLong before
    // settingsFragment.currentDate. Every other field starts at the fixed earliest date that the
    // swipe floor also uses.
    if(settingsFragment.etMotherHemorr == editText && 0 < settingsFragment.motherBD) {

    	startDate = settingsFragment.motherBD;
    	
    }else if(settingsFragment.etFatherHemorr == editText && 0 < settingsFragment.fatherBD){
            startDate = settingsFragment.fatherBD;
	        
    }else if(settingsFragment.etLastMenstruation == editText) {
    	
    	  startDate = (settingsFragment.currentDate - 3 * TalnoLor.monthLong);
    }else startDate = TalnoLor.getDate(context, null, "1/1/1950");
        
    endDate = currentDate;
        
    final TextView tViewYear = (TextView) dialogView.findViewById(R.id.tViewYear);
    		            
    tViewYear.setText(context.getString(R.string.date)+" "
    		            					+TalnoLor.getCorrectDate(startDate));
    		            
    final SeekBar seekBarYear = (SeekBar) dialogView.findViewById(R.id.seekBarYear);
	        
    seekBarYear.setProgress(0);
    // Progress maps linearly onto dates: progress p stands for startDate + p, and the maximum is
    // the whole range cut to an int.
    seekBarYear.setMax((int) (endDate - startDate));
    	            
         final double sliderStart = startDate;
         
    		          	 
    seekBarYear.setOnSeekBarChangeListener(
    		            	
    		new SeekBar.OnSeekBarChangeListener() {
    		
    		@Override
    		public void onProgressChanged(SeekBar seekBar, int progress,
    				boolean fromUser) {
    			
    			// This local date hides the static field, so dragging only relabels the bar and
    			// never changes the picked date or the Done button.
    			double date = (progress+sliderStart);
    			final String strDate = TalnoLor.getCorrectDate(date);
    					
    			tViewYear.setText(context.getString(R.string.date)+" "+strDate);
    		
    		}//end of onProgressChanged()

    		/** {@inheritDoc} */
    		public void onStartTrackingTouch(SeekBar seekBar) {
    					            	
    		 }// end of onStartTrackingTouch()

    		/** {@inheritDoc} */
    	    public void onStopTrackingTouch(final SeekBar seekBar) {
    		
    			// On release, the formatted date is read back as year, month (converted to
    			// 0-based) and day, and the grid is redrawn. The grid therefore jumps to the new
    			// month only when the drag ends.
    			double date = seekBarYear.getProgress() + sliderStart;
    			final String strDate = TalnoLor.getCorrectDate(date);
    			   
			    tViewYear.setText(context.getString(R.string.date)+" "+strDate);
    			   
			    year = (int) TalnoLor.getYear(strDate);
			    month = ((int) TalnoLor.getMonth(strDate) -1);
			    day =(int) TalnoLor.getDay(strDate);
			    calendar.set(year, month, day);
			            	
			    setTitleCalendar(context, title, calendar);
			    loadPicker(context, calendar, days);
			            	
    	}// end of onStopTrackingTouch()
    });// end of seekBar.setOnSeekBarChangeListener
        

    lInsert.addView(dialogView);//end of apply picker

    double dateForCalendar = 0;
    
    
	// Chooses the month shown first: today for last menstruation, the matching parent's birth date
	// for that parent's fields when it is set, and a fixed default otherwise.
	if (settingsFragment.etLastMenstruation == editText) {

		dateForCalendar = currentDate;

	} else if (settingsFragment.etMotherHemorr == editText && 0 < settingsFragment.motherBD) {

		dateForCalendar = settingsFragment.motherBD;

	}else if (settingsFragment.etMotherBirthDay == editText && 0 < settingsFragment.motherBD) {

		dateForCalendar = settingsFragment.motherBD;
		
	} else if (settingsFragment.etFatherHemorr == editText && 0 < settingsFragment.fatherBD) {

		dateForCalendar = settingsFragment.fatherBD;

	} else if (settingsFragment.etFatherBirthDay == editText && 0 < settingsFragment.fatherBD) {

		dateForCalendar = settingsFragment.fatherBD;

	} else dateForCalendar =  TalnoLor.getDate("1/1/1990");

    					final String strDate = TalnoLor.getCorrectDate(dateForCalendar);
    					
		                // Round-trips through the formatted string to get calendar fields. year,
		                // month and day are then read back from the calendar so that the shared
		                // state matches the grid.
		                calendar.set((int) TalnoLor.getYear(strDate), 
		                		(int) TalnoLor.getMonth(strDate) -1, 
		                						(int) TalnoLor.getDay(strDate));
		            	
		                year = calendar.get(Calendar.YEAR);
		                month = calendar.get(Calendar.MONTH);
		                day = calendar.get(Calendar.DATE);
		            	
		                setTitleCalendar(context, title, calendar);
		                loadPicker(context, calendar, days);
		                
		                // Places the thumb at the shown date's offset from the range start.
		                seekBarYear.setProgress((int) (dateForCalendar - startDate));
		        
		                //Create an Alert dialog
		               AlertDialog.Builder builder = dialogCrypto(context, title_text, null);
			           builder.setCancelable(false);
			        
			           builder.setNegativeButton(context.getString(R.string.cancel), 
			        			new DialogInterface.OnClickListener() {
			        		
			        		public void onClick(DialogInterface dialog, int which) {
			        			
			        			dialog.cancel();
			        			
			        		}// end of onClick for cancel
			        	}// end of OnClickListener
			        
			        	).setPositiveButton(context.getString(R.string.done), 
			        			new DialogInterface.OnClickListener() {
			        			
			        			// The dialog closes before validation; on an error a new picker
			        			// opens through a recursive call, carrying the message, and
			        			// nothing is saved.
			        			public void onClick(DialogInterface dialog, int which) {
			        				
			        				dialog.cancel();
			        				
			        				//if both date are set validate it, and a last menstruation against today
			        				if((settingsFragment.etMotherBirthDay == editText && 0 < settingsFragment.fatherBD) 
			        						|| (settingsFragment.etFatherBirthDay == editText &&  0 < settingsFragment.motherBD)
			        						|| settingsFragment.etLastMenstruation == editText) {
			        					
			        							
			        					String strError = null;
			        							
			        					if((settingsFragment.etMotherBirthDay == editText && 0 < settingsFragment.fatherBD) 
			        									|| (settingsFragment.etFatherBirthDay == editText && 0 < settingsFragment.motherBD)) {
			        						
			        						// Passes the mother's date first and the father's
			        						// second, using the just-picked date for whichever
			        						// parent is being edited.
			        						strError = alertKeyboard.getDisparityInDates(context, 
			        										(settingsFragment.etMotherBirthDay == editText? date:settingsFragment.motherBD), 
			        										(settingsFragment.etMotherBirthDay == editText ? settingsFragment.fatherBD: date));
		        		        	
		        				}else if(settingsFragment.etLastMenstruation == editText) {
		        					
		        					if(calendarFragment.NOW < date)
		        						strError = context.getString(R.string.notForFuture);
		        				}// end of else
		        				
		        				if(null != strError) {
		        					
		        					editText.setError(strError);
		        					dialogTimePicker(context, editText, title_text, strError);
		        					return;//end of code
		        				}// end of if(null != strError)
		        				
		        			}// end of if((etMotherBirthDay == editText && 0 < fatherBD)
		        			
		        			//compare current date with date of birth
		        			String strDoubt = null;
		        					
		        			// Flags a birth date that is younger than the minimum age before
		        			// today. The message shows the minimum in whole years, minMotherAge /
		        			// yearLong rounded, so a ratio of 12.4 prints 12.
		        			if(settingsFragment.etMotherBirthDay == editText && 
		        					TalnoLor.minMotherAge > (settingsFragment.currentDate - date)) {
		        				
		        				strDoubt = context.getString(R.string.minAge)+" "+Math.round(TalnoLor.minMotherAge/
		        						        		 TalnoLor.yearLong);
		        				
		        			}// end of if(etMotherBirthDay == editText

		        			
		        			if(settingsFragment.etFatherBirthDay == editText && 
		        					TalnoLor.minFatherAge > (settingsFragment.currentDate - date)) {

		        				if(strDoubt != null)
		        					strDoubt+="\n";
		        				else strDoubt = "";
		        					
	        					strDoubt+= context.getString(R.string.minAge)+" "+Math.round(TalnoLor.minFatherAge/
				        						        		 TalnoLor.yearLong);

		        			}// end of if(etFatherBirthDay == editText
		        			
		        			
		        			
		        			//if at least one of the condition is set
		        			//show the error and asks for change
		        			if(strDoubt != null) {
		        				
		        				editText.setError(strDoubt);
		        				dialogTimePicker(context, editText, title_text, strDoubt);
		        				
	        			}else {//end of if((etMotherBirthDay == editText 
	        					//save the values
	        				
		        				editText.setError(null);
		        				
			        			
			        			// Only a pick that passed every check reaches here: the formatted
			        			// date is written to the field and settingsFragment.setDates is
			        			// told about it.
			        			editText.setText(TalnoLor.getCorrectDate(date));
                                settingsFragment.setDates(context, editText);
		        				
		        			}// end of //save the values
		        					
		        			
	        			}// end of onClick for done()
		        });//end of setPositiveButton
		        
		        builder.setView(lInsert);
		                
		        AlertDialog alDialog = builder.create();
		        // Keeps the soft keyboard hidden and lets the window resize. Clearing the two
		        // flags lets the dialog window take focus.
		        alDialog.getWindow().setSoftInputMode(
		        		       WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		        
		        alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		        		| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		        
		        alDialog.show();
		        
		        // Buttons exist only after show(), so this is the earliest point at which
		        // cntrlButton can be set for the day-click listener. Since date was reset, Done
		        // starts disabled and focus goes to Cancel.
		        cntrlButton = alDialog.getButton(Dialog.BUTTON_POSITIVE);
		        cntrlButton.setBackgroundResource(R.drawable.button_design);
		        cntrlButton.setTextColor(context.getResources().getColor(R.color.myColorYellow));
		        cntrlButton.setEnabled(0 < date);
		        
		        if(isTablet(context))
		           	cntrlButton.setTextSize(35);
		        
		       Button buttonNegative = alDialog.getButton(Dialog.BUTTON_NEGATIVE);
		       buttonNegative.setTextColor(context.getResources().
		        		   getColor(R.color.myColorYellow));
		       
		       buttonNegative.setBackgroundResource(R.drawable.button_design);
		        
		        if(isTablet(context))
		        	buttonNegative.setTextSize(35);
		        
		        if(cntrlButton.isEnabled())
		        	cntrlButton.requestFocus();
		        else buttonNegative.requestFocus();
		        
		       
	}// end of dialogTimePicker()



    /**
     * Children that are already INVISIBLE stay INVISIBLE; the rest, GONE ones included, take the
     * requested visibility. On API 23 and later each change gets its own two-second Explode
     * transition, centered on the child's on-screen rectangle measured before the change.
     */
    @SuppressLint("NewApi")
	public static void setChildrenVisibility(GridLayout aGrid,int visibility) {

		for (int i = 0; i<aGrid.getChildCount(); i++) {

			// children that are already invisible stay invisible
			int childVisibility = !(View.INVISIBLE == aGrid.getChildAt(i).getVisibility()) ? visibility : View.INVISIBLE;

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
		
			Rect rect = new Rect();
			aGrid.getChildAt(i).getGlobalVisibleRect(rect);

			Transition explode = new Explode();
			explode.setEpicenterCallback(new Transition.EpicenterCallback() {
				@Override
				public Rect onGetEpicenter(Transition arg0) {

					return rect;
				}// end of onGetEpicenter()
			});
			
			explode.setDuration(2000L);
			
			TransitionManager.beginDelayedTransition(aGrid, explode);
	
			}// end of if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { end explode

			aGrid.getChildAt(i).setVisibility(childVisibility);

		}// end of for

	}// end of setChildrenVisibility()

/**
 * Returns null when no drawable is given. Otherwise the chart is stretched to fill its view
 * without keeping its aspect ratio, and the explanation line is hidden when there is none. The
 * close button dismisses calendarFragment.alert, so this view is meant to be shown inside that
 * dialog.
 */
public static View getIncreaseChart(Context context, Drawable prototype, CharSequence strExplanation) {
	
	View view = null;
	
		if (prototype != null) {

			view = View.inflate(context, R.layout.increase_chart, null);

			if (strExplanation != null)
				((TextView) view.findViewById(R.id.explanation)).setText(strExplanation);
			else
			   ((TextView) view.findViewById(R.id.explanation)).setVisibility(View.GONE);

			ImageButton ibClose = (ImageButton) view.findViewById(R.id.ibClose);
			ibClose.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (calendarFragment.alert != null && calendarFragment.alert.isShowing())
						calendarFragment.alert.dismiss();

				}// end of onClick()

			});// end of OnclickListener()

			ImageView ivChart = (ImageView) view.findViewById(R.id.chart_increase);
			ivChart.setScaleType(ImageView.ScaleType.FIT_XY);

			if (prototype != null)
				ivChart.setImageDrawable(prototype);

		}// end of if
		
		return view;
}// end of getIncreaseChart()

/**
 * Builds a one-second pulse: fade in over 500 ms with a decelerating curve, then fade out over the
 * next 500 ms with an accelerating one. Passing false to AnimationSet lets each half keep its own
 * interpolator. Each call returns new objects.
 */
public static Animation fadeAnimation() {
	
	Animation fadeIn;
	Animation fadeOut;

    fadeIn = new AlphaAnimation(0.0f, 1.0f);
    fadeIn.setInterpolator(new DecelerateInterpolator());
    fadeIn.setDuration(500);

    fadeOut = new AlphaAnimation(1.0f, 0.0f);
    fadeOut.setInterpolator(new AccelerateInterpolator());
    fadeOut.setStartOffset(500);
    fadeOut.setDuration(500);

    final AnimationSet animation = new AnimationSet(false);
    animation.addAnimation(fadeIn);
    animation.addAnimation(fadeOut);
    
    return animation;
}// end of fadeAnimation() fading effect

/**
 * Places a hint icon below viewForHint and aligned to its right edge, inside the same parent. That
 * parent must accept RelativeLayout parameters, and viewForHint needs an id for the rules. Any
 * hint recorded in TabsPager.hintView is removed from this parent first, and the new one is
 * recorded so the next call can do the same. Returns null when viewForHint is null.
 */
public static ImageView activeHint(final Context context, final View viewForHint) {
	
	ImageView hint = null;
	
	if(viewForHint == null)
		return hint;
	
	final ViewGroup viewGroup = (ViewGroup)viewForHint.getParent();
	
	if(TabsPager.hintView != null) 
		removeTempView(viewGroup, TabsPager.hintView);
	
	  hint = new ImageView(context);
	  hint.setClickable(true);
	  hint.setBackgroundResource(R.drawable.ic_hint);
	  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	  
	    params.addRule(RelativeLayout.BELOW, viewForHint.getId() );
        // The 10 top margin is in raw pixels, not scaled by density.
        params.setMargins(0, 10, 0, 0);
        params.addRule(RelativeLayout.ALIGN_RIGHT, viewForHint.getId());
        viewGroup.addView(hint, params);
       
        final Animation animation = fadeAnimation();;
        final ImageView hintImage = hint;
 
       hint.setOnClickListener(new View.OnClickListener() {
	
	           @Override
	           public void onClick(View arg0) {
		
		       // Removing the listener before taking the view out stops onAnimationEnd from
		       // starting yet another pulse.
		       animation.cancel();
		       animation.setAnimationListener(null);
               removeTempView(viewGroup, hintImage);
	
	           }// end of onClick()
       });// end of OnClickListener
		

      animation.setRepeatCount(Animation.INFINITE);
      animation.setRepeatMode(Animation.RESTART);
      animation.setAnimationListener(new Animation.AnimationListener() {
	
	      @Override
	      public void onAnimationEnd(Animation arg0) {
		
              // Each end starts a fresh pulse with this same listener and increases times. Once
              // times reaches 15, the pulsing stops and the hint is hidden (GONE) rather than
              // removed.
              Animation animation = fadeAnimation();
		      animation.setAnimationListener(this);

                if(15 <= times) {

                    animation.cancel();
                    hintImage.setVisibility(View.GONE);

                }else{

                    times +=1;
                    hintImage.startAnimation(animation);
                }
		
	      }// end of onAnimationEnd()
	
	      @Override
	      public void onAnimationRepeat(Animation arg0) {
		
	        }// end of onAnimationRepeat
	
	        @Override
	        public void onAnimationStart(Animation arg0) {
		
	        }// end of onAnimationStart
});// end of AnimationListener
	
	hint.startAnimation(animation);
	
	TabsPager.hintView = hint;
	
	return hint;

}//end of activeHint()

/**
 * Falls back to the view's own parent when no group is given, and does nothing when neither
 * exists. On API 23 and later the transition starts before removeView, so the removal slides down
 * and fades out over two seconds.
 */
@SuppressLint("NewApi")
public static void removeTempView(ViewGroup viewGroup, View view) {

    if(viewGroup == null)
        viewGroup = (ViewGroup) view.getParent();

    if (viewGroup != null) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            Transition myTransition = new TransitionSet()
                    .addTransition(new Slide(Gravity.BOTTOM))
                    .addTransition(new Fade())
                    .setDuration(2000).setInterpolator(new FastOutLinearInInterpolator());

            TransitionManager.beginDelayedTransition(viewGroup, myTransition);

        }// end of if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

        viewGroup.removeView(view);

    }// enf of if(viewGroup != null)

}// end of removeTempView()

/**
 * Clickable span that forwards its clicks to the View.OnClickListener held in mListener.
 */
static class InternalURLSpan extends ClickableSpan {
	    
    public InternalURLSpan(View.OnClickListener listener) {
            
    	mListener = listener;
        }
	        
    public void onClick(View widget) {
            
            mListener.onClick(widget);
        }// end of onClick
	        
            View.OnClickListener mListener;
	        
        }// end of InternalURLSpan

/**
 * Converts HTML to styled text and covers the whole text with one clickable span. A click opens
 * postView with the first link found in the HTML as the "mail" extra and "dontAdd" set to true.
 * When the HTML holds no links, a click does nothing.
 */
public static SpannableString addLink(final Context context, String strHtml) {
	
	final SpannableString span = new SpannableString(Html.fromHtml(strHtml));		
	span.setSpan(new InternalURLSpan(new View.OnClickListener() {

	@Override
    public void onClick(View widget) {
        
	final Intent intentLink = new Intent(context, postView.class);
	
		URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);

		if(urls != null && urls.length > 0) {
					
			intentLink.putExtra("mail", urls[0].getURL());
			intentLink.putExtra("dontAdd", true);
			
			context.startActivity(intentLink);
		}// end of if(urls != null && urls.length > 0) {
				
					
			}// end of onClick()
      }// end of OnClickListener
	         ),// end of InternalURLSpan
                                   0, span.length(),
                       Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//end of setSpan
	
	return span;
       }// end of addLink()
	    

	 /**
	  * Returns true only for ConnectionResult.SUCCESS; every other status, such as missing,
	  * disabled or needing an update, gives false.
	  */
	 static boolean isGooglePlayServicesAvailable(Context context) {
		 
		 GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		 int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
		 
		if(status == ConnectionResult.SUCCESS)
			return true;
		
		return false;
	}// end of isGooglePlayServicesAvailable()
	 
	 
/**
 * Dismisses only while the activity is alive and the dialog is showing. API 17 and later test
 * isDestroyed; older versions can only test isFinishing.
 */
static void dismissDialog(Activity act, Dialog dialog) {
		
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !act.isDestroyed(): !act.isFinishing()) && 
				dialog != null && dialog.isShowing()) 
			dialog.dismiss();
		
	}// end of dismissDialog()
	
/**
 * On ACTION_DOWN it shows the shared custom keyboard built from the date layout, registers the
 * touched EditText, moves the cursor to the end and consumes the event. Other actions return false
 * so the EditText handles them normally. The touched view has to be an EditText, because it is
 * cast to one.
 */
public static class onAddInsDateTouchListener implements View.OnTouchListener {
	       
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouch(View v, MotionEvent event) {

	      EditText et = (EditText) v;
	            
	      if(et != null) {
	    	  
	          et.setOnTouchListener(new onAddInsDateTouchListener());

	          if(event.getAction() == MotionEvent.ACTION_DOWN) {

                //cryptoKeyboard is hidden and editText has focus
                if(keyboardAlert == null) {

                    keyboardAlert = new cryptoKeyboard(null, keyboardView, R.xml.date);
                    
                }// end of if(keyboardAlert == null)

                if(keyboardAlert != null) {
		        	
		             keyboardAlert.registerEditText(-1, et);
		             keyboardAlert.showKeyboard(et);
		             
		             et.setSelection(et.getText().toString().length());
		             et.setCursorVisible(true);
		             
	           }
	            	
               return true;
	          }// end of if(event.getAction() == MotionEvent.ACTION_DOWN)
	      }// end of if(et != null)
	      
	      return false;
	}// end of onTouch()

}// end of onAddInsDateTouchListener

/**
 * An id of -1 means no drawable and returns null. Before API 23 it goes through Resources; from
 * API 23 on it uses the context.
 */
@SuppressLint("NewApi")
static Drawable getDrawable(Context context, int idDrawable) {

   Drawable drawable = null;

    if(-1 == idDrawable)
        return drawable;


   if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
      drawable = context.getResources().getDrawable(idDrawable);
   else  drawable = context.getDrawable(idDrawable);


    return drawable;
    }// end of getDrawable()

/**
 * Before API 23 every value is resolved as a color resource. From API 23 on only positive values
 * are resolved, and others come back unchanged: a literal like Color.RED, which is negative as an
 * int, is returned as is.
 */
@SuppressLint("NewApi")
static int getColor(Context context, int idColor) {

    int color = idColor;

        if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            color = context.getResources().getColor(idColor);
        else if(0 < idColor)
             color = context.getColor(idColor);

    return color;
   }// end of getColor()

}// end of class
