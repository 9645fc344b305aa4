/*
 * Shows a six-week month grid that marks estimated and recorded menstrual days, ovulation,
 * biorhythm highs and lows and optimal conception dates. It lets the user record or refuse period
 * days and send reminders to the system calendar. onCreateView finds the views and wires swipes,
 * taps and the drag of the drop image, then calls load. load refills the 42 cells, marks
 * menstruation from the settings and the database, and starts loadDiagrams, which computes
 * diagrams on a worker thread and marks their extremes on the main thread through a Handler. All
 * state is static and shared, so onCreateView must run before other static methods touch the grid.
 */
package com.talnolor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.talnolor.TalnoLor.FILE_REMIND;
import static com.talnolor.TalnoLor.FILE_TODAY;
import static com.talnolor.TalnoLor.FILE_TODAY_VERSION;
import static com.talnolor.TalnoLor.Month;
import static com.talnolor.TalnoLor.boy;
import static com.talnolor.TalnoLor.getCorrectDate;
import static com.talnolor.TalnoLor.getDate;
import static com.talnolor.TalnoLor.getDay;
import static com.talnolor.TalnoLor.getDaysInMonth;
import static com.talnolor.TalnoLor.getMonth;
import static com.talnolor.TalnoLor.getNumberOfDaysInMonth;
import static com.talnolor.TalnoLor.getRemindFromFile;
import static com.talnolor.TalnoLor.getYear;
import static com.talnolor.TalnoLor.girl;
import static com.talnolor.TalnoLor.iBoth;
import static com.talnolor.TalnoLor.iFatherOnly;
import static com.talnolor.TalnoLor.iMotherOnly;
import static com.talnolor.TalnoLor.modeParent;
import static com.talnolor.TalnoLor.periodBio;
import static com.talnolor.TalnoLor.timeToSleep;
import static com.talnolor.dialogs.isTablet;
import static com.talnolor.dialogs.unwrap;
import static com.talnolor.tabsAdapter.bModeLargeScreen;

public class calendarFragment extends Fragment
{
	/**
	 * Header above the grid; setDateTitle fills it with the weekday and date of currentDate.
	 */
	private static TextView tvTitle;
	private static ImageButton plusMonth;
	private static ImageButton minusMonth;
	private static ImageButton plusYear;
	private static ImageButton minusYear;
	/**
	 * Drop image the user drags onto a day to mark menstruation. It is tagged "cap" so the drag
	 * carries that text, and it is replaced by a fresh copy after each drop.
	 */
	private static ImageView cap__cap;
	private static RelativeLayout rl;
	private static ImageButton buttonInsert;
	/**
	 * Hint label added under the drop image when a drag starts and removed again on drop.
	 */
	private static TextView tvNotice = null;
	/**
	 * Root of the inflated layout. isPointInsideView uses its measured height to convert screen
	 * positions, and other methods look up the title row and the image grid in it.
	 */
	private static View mainView = null;
	
	/**
	 * 42 cells are six weeks of seven days, enough for any month plus the leading and trailing
	 * days of the neighbour months.
	 */
	private static int quantityDays = 42;
	private static int quantityWeekDays = 7;
	/**
	 * Cell views in grid order. Their ids are taken as consecutive from R.id.txt1, so an id minus
	 * R.id.txt1 gives the cell index used by tableSave.
	 */
	private static TextView [] days = new TextView[quantityDays];
	private static TextView [] week_days = new TextView[quantityWeekDays];
	private static TextView title;
	private static TextView notes;

	/**
	 * Shared Calendar kept on the shown year and month; setReminder also moves it to the reminder
	 * time.
	 */
	public static Calendar calendar;
	/**
	 * Set when a drag of a drop image starts and read by the drop handler to place that view.
	 */
	public static ImageView imageDropped = null;
	public static int day = 1;
	/**
	 * month is zero-based as in Calendar (0 = January). year and month select the shown page, and
	 * day is the day of currentDate.
	 */
	public static int month = 0;
	public static int year = 1;
	/**
	 * Currently highlighted cell. onDay does nothing when given the same cell again, so callers
	 * set this to null to force a refresh.
	 */
	public static TextView selectedCell = null;
	/**
	 * Number of points requested from the diagram builders.
	 */
	public static int quantityPoints = (int) periodBio;
	/**
	 * Day number being worked on. load uses it as a running counter while filling cells and then
	 * sets it back to day; onDay sets it from the tapped cell.
	 */
	public static int currentDay = 1;
	/**
	 * Dates are doubles in which one unit is one day, as the loops stepping date++ over a cycle
	 * show. currentDate is the selected date; it survives recreation because it is static, and 0
	 * means not yet set.
	 */
	public static double currentDate = 0;
	/**
	 * Today's date in the same units; cells whose date is above it count as future.
	 */
	public static double NOW = 0;
	/**
	 * Index of the cell holding day 1 of the shown month and of its last day. load sets both, and
	 * getDayTextView uses them to tell a repeated day number of a neighbour month from the shown
	 * month.
	 */
	private static int firstCellOfCurrentMonth = 1;
	private static int lastCellOfCurrentMonth = quantityDays;
	/**
	 * Default cell text size, set to 35 on tablets and 22 otherwise, and restored by setUnmarked.
	 */
	private static float textSize = 1;
	/**
	 * Slot indices for setImageForDays: 0 to 3 are the compound positions left, top, right and
	 * bottom in TextView order, and 4 asks to place the image as the cell background.
	 */
	private static int leftPosition = 0;
	private static int centerPosition = 4;
	/**
	 * Text of the notes panel for the selected cell. It enables the insert button and becomes the
	 * event description.
	 */
	public static String strNotes = "";
	public static String strMarker = "  **";
	public static String strEndRemind = "••";
	/**
	 * Colour resource ids for his and her marks in the grid.
	 */
	public static int maleColor = R.color.myColorBlue;
	public static int femaleColor = R.color.myColorRed;
	/**
	 * Read by addContentDescription to choose the label style; set in onCreateView.
	 */
	private static Locale locale;
	static Context calendarContext;
	/**
	 * Last view pressed; the year buttons act only on a second press in a row.
	 */
	private static View lastFocus = null;								
	/**
	 * Scaled copies made once in onCreateView. getImage hands out these same objects for the four
	 * ids, so every cell that shows one shares it.
	 */
	private static Drawable drwCap = null;
	private static Drawable drwClear = null;
	private static Drawable drwCapProg = null;
	private static Drawable drwOvulation = null;
	
	/**
	 * Resource ids of the ovulation, prognosed blood, recorded blood and refusal images.
	 */
	private static final int image_ovulation = R.drawable.small_ov;
	private static final int image_cap__prog = R.drawable.progn_blood;
	private static final int image_cap__cap = R.drawable.small_blood;
	private static final int image_clear__cap = R.drawable.ic_close;
	/**
	 * One int per cell holding a bit string of marks set by fixValue. It is led by a 1 so that
	 * positions with leading zeros survive Integer.toBinaryString; a value of 1 means no marks.
	 */
	private static int[] tableSave;
    /**
     * Refuse dialog opened by YesOrNo; it is dismissed by goBack or before a new one is shown.
     */
    static AlertDialog alert = null;
	/**
	 * True when a calendar id and name are stored; only then is the insert button shown.
	 */
	private static boolean isCalendarTowrite = false;
	/**
	 * Activity unwrapped from the container context, used for orientation and the cycle marking.
	 */
	private Activity act = null;
	
    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.calendar, container, false);
		// mainView is set before the null-container return, so it always points at the latest
		// inflated view.
		mainView = view;

		// Without a container nothing is wired, so the other static views keep their earlier
		// values or stay null.
		if (container == null)
			return view;
		
		calendarContext = container.getContext(); 
		act = unwrap(calendarContext);
		// On screens that are not large, the grid is locked to portrait; goBack and finalize hand
		// orientation back to the sensor.
		if (!bModeLargeScreen)
		{
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		rl = (RelativeLayout) view.findViewById(R.id.RL);
		tvTitle = (TextView) view.findViewById(R.id.selectedDay);
		setDateTitle(calendarContext, tvTitle);
		// The scaled images are made before anything is marked, because getImage returns them for
		// the blood, prognosis, clear and ovulation ids.
		drwCap = calendarFragment.decreasedImage(calendarContext, image_cap__cap);
		drwCapProg = calendarFragment.decreasedImage(calendarContext, image_cap__prog);
		drwClear = calendarFragment.decreasedImage(calendarContext, image_clear__cap);
		drwOvulation = calendarFragment.decreasedImage(calendarContext, image_ovulation);
        
		locale = Locale.getDefault();
		TableLayout table = (TableLayout) view.findViewById(R.id.table);
		// Swipe detection on the grid. Positions are raw screen coordinates, taken at down and
		// refreshed on each move.
		table.setOnTouchListener(new View.OnTouchListener() 
		{
			private float y;
			private float yPrev;
			private float xPrev = 0;
			private float x = 0;

			@SuppressLint("ClickableViewAccessibility") 
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean bConsumed = true;
			
				switch(event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					{
						yPrev = event.getRawY();
						xPrev = event.getRawX();
						// A tap without moves ends where it began.
						y = yPrev;
						x = xPrev;
					}
					break;
					case MotionEvent.ACTION_UP:
					{
						// A move counts as a swipe when it exceeds a quarter of the end
						// coordinate. Example: down at y 400 and up at y 600 gives 200, which is
						// above 600/4 = 150, so the previous month is shown. A smaller move breaks
						// out without reloading, and the touch stays consumed.
						if (((yPrev < y) && ((y - yPrev) > y/4)) ||
							((xPrev < x) && ((x - xPrev) > x/4)))
						{
							//Action on sliding from up to down or from left to right 
							minusMonth();
						}
						else if (((yPrev > y) && ((yPrev - y) > yPrev/4)) ||
								 ((xPrev > x) && ((xPrev - x) > xPrev/4)))
						{
							//Action on sliding from down to up or from right to left 
							plusMonth();
						}
						else
							break;
					}
					// Reached only after a swipe: the page is rebuilt, and false lets the touch go
					// on to other listeners.
					calendar.set(year, month, currentDay);
					setTitle(calendarContext);
					load(calendarContext);
					bConsumed = false;
					break;
					case MotionEvent.ACTION_MOVE:
					{
						y = event.getRawY();
						x = event.getRawX();
					}
					break;
					default:
					bConsumed = false;
				}
				return bConsumed;
			}
		});
		int id = R.id.txt1;
		int i;
		
		// Cell views are found by stepping the id from R.id.txt1, which needs consecutive ids in
		// the layout.
		for (i = 0; i < quantityDays; i++)
		{
			days[i] = (TextView) view.findViewById(id++);
			days[i].setClickable(true);
			days[i].setBackgroundResource(R.drawable.table_border);
			// Each touch selects the cell. On a past or present day marked with blood or the clear
			// image, it also asks whether to refuse that mark. Returning false leaves the event to
			// the view.
			days[i].setOnTouchListener(new View.OnTouchListener() 
			{
				@SuppressLint("ClickableViewAccessibility") 
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// The date is read before onDay runs for this touch.
					double date = getDateFromTextView(calendarContext, (TextView) v);
					try 
					{
						onDay(act, v);
						lastFocus = v;
					} 
					catch (IOException e) 
					{
					
					}
					// Future days never open the refuse dialog.
					if (NOW >= date)
					{
						if (isMarked(calendarContext, (TextView) v, R.drawable.small_blood))
						{
							YesOrNo(calendarContext, (TextView) v, R.drawable.small_blood);
						}
						else if (isMarked(calendarContext, (TextView) v, R.drawable.ic_close))
						{
							YesOrNo(calendarContext, (TextView) v, R.drawable.ic_close);
						}
					}
					return false;
				}
			    });
		}
		// Every cell starts with the lone lead bit, meaning no marks.
		tableSave = new int[days.length]; 
		for (i = 0; i < days.length; i++) 
			tableSave[i] = 1;
		
		textSize = (isTablet(calendarContext))?(35):(22);
		int idString = R.string.Sunday;
		id = R.id.wd1;

		// Weekday headers take the first letter of seven consecutive string resources starting at
		// Sunday.
		for (i = 0; i < quantityWeekDays; i++)
		{
			week_days[i] = (TextView) view.findViewById(id++);
			week_days[i].setText(getString(idString++).subSequence(0, 1));
		}
		title = (TextView) view.findViewById(R.id.title);															 
		setTitle(calendarContext);
		
		// A stored calendar id and name let reminders go straight to that calendar.
		isCalendarTowrite = (settingsFragment.calendarId != null) && 
						    (settingsFragment.calendarId.length() > 0) && 
				            (settingsFragment.calendarName != null) &&
						    (settingsFragment.calendarName.length() > 0);

		notes = (TextView) view.findViewById(R.id.notes);
		notes.setVisibility(View.VISIBLE);
		notes.setMovementMethod(new ScrollingMovementMethod());
		notes.setClickable(true);
		notes.clearFocus();
		
		plusMonth = (ImageButton) view.findViewById(R.id.plusMonth);
		// Each press shows the button description as a toast, clears the selection so onDay will
		// run on the new page, and rebuilds it.
		plusMonth.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				lastFocus = v;
				new MyToast(v.getContext(), v.getContentDescription().toString()).MakeToast(v);
				selectedCell = null;
				plusMonth();
				calendar.set(year, month, currentDay);
				setTitle(calendarContext);
				load(calendarContext);
				lastFocus = v;
			}
		});

		minusMonth = (ImageButton) view.findViewById(R.id.minusMonth);
		minusMonth.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				lastFocus = v;
				new MyToast(v.getContext(), v.getContentDescription().toString()).MakeToast(v);
				selectedCell = null;
				minusMonth();
				calendar.set(year, month, currentDay);
				setTitle(calendarContext);
				load(calendarContext);
				lastFocus = v;
			}
		});

		plusYear = (ImageButton) view.findViewById(R.id.plusYear);
		// The year buttons need two presses in a row. The first only shows the toast and records
		// the view in lastFocus; the second changes the year and rebuilds the page.
		plusYear.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (lastFocus == v)
				{
					selectedCell = null;
					year++;
					calendar.set(year, month, currentDay);
					setTitle(calendarContext);
					load(calendarContext);
					lastFocus = v;
				}
				else
				{
					lastFocus = v;
					new MyToast(v.getContext(), v.getContentDescription().toString()).MakeToast(v);
				}
			}
		});

		minusYear = (ImageButton) view.findViewById(R.id.minusYear);
		minusYear.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (lastFocus == v)
				{
					selectedCell = null;
					year--;
					calendar.set(year, month, currentDay);
					setTitle(calendarContext);
					load(calendarContext);
					lastFocus = v;
				}
				else
				{
					lastFocus = v;
					new MyToast(v.getContext(), v.getContentDescription().toString()).MakeToast(v);
				}
			}
		});

		buttonInsert = (ImageButton) view.findViewById(R.id.buttonInsert);
		buttonInsert.setVisibility((isCalendarTowrite)?(View.VISIBLE):(View.GONE));
		// Enabled only while the selected day has notes.
		buttonInsert.setEnabled((strNotes == null)?(false):(strNotes.length() > 0));
		buttonInsert.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The toast comes only on the first press, but the reminder dialog opens on every
				// press.
				if (lastFocus != v)
				{
					lastFocus = v;
					new MyToast(v.getContext(), v.getContentDescription().toString()).MakeToast(v);
				}
				// The reminder date is built from the selected day on the shown page, and the
				// notes text becomes the dialog question.
				double date = getDate(calendarContext, null, "" + currentDay + "/" + (month + 1) + "/" + year);
				calendarFragment.aboutReminder(calendarContext, notes.getText().toString(), null, date);
			}
		});

		// Today is read in the default time zone. NOW is recomputed on each creation, while a
		// positive currentDate from before is kept.
		calendar = Calendar.getInstance(TimeZone.getDefault()); 
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		currentDay = day;
		calendar.set(year, month, day);
		NOW = getDate(calendarContext, null, "" + day + "/" + (month + 1) + "/" + year);
		if (0 >= currentDate)
			currentDate = NOW;

		cap__cap = (ImageView) view.findViewById(R.id.cap__cap);
		// The tag becomes the plain-text clip data of the drag.
		cap__cap.setTag("cap");

		cap__cap.setOnTouchListener(new onImageTouchListener());
		
		// Accepts every drag by returning true on start. Only the drop is handled; all other
		// events return false.
		rl.setOnDragListener(new View.OnDragListener() 
		{
			public float x;
			public float y = 0;
			
			@SuppressLint("NewApi") @Override
			public boolean onDrag(View v, DragEvent event) 
			{
				boolean bHandled = false;
				if (DragEvent.ACTION_DRAG_STARTED == event.getAction())
				{
					bHandled = true;
				}
				else if (DragEvent.ACTION_DROP == event.getAction())
				{
					x = event.getX();
					y = event.getY();
					// The dragged view is placed at the drop point in the layout's coordinates.
					imageDropped.setX(x);
					imageDropped.setY(y);
					if (tvNotice != null)
					{
		        		rl.removeView(tvNotice);
					}
					// The first cell containing the point takes the drop. A past or present day
					// starts or extends a period through correctCycle and is then selected; a
					// future day only gets a toast.
					for (TextView tvDay : days)
					{
						if (isPointInsideView(x, y, tvDay))
						{
							double newDate = getDateFromTextView(act, tvDay);
							if (NOW >= newDate)
							{
								correctCycle(newDate, tvDay);
								try 
								{
									onDay(calendarContext, tvDay);
								} 
								catch (IOException e) 
								{
									e.printStackTrace();
								}
							}
							else
							{
								new MyToast(calendarContext, calendarContext.getString(R.string.notForFuture), Toast.LENGTH_LONG).MakeToast(tvDay);
							}
							break;
						}
					}
					// When the title-row drop image was dragged, it is removed, and a new one with
					// the same id, tag and listener is put at index 2 of the title row. If a view
					// with that id is still there, that view is reused instead.
					if (cap__cap == imageDropped)
					{
						LinearLayout ll = (LinearLayout) mainView.findViewById(R.id.layoutTitle);
						ll.removeView(imageDropped);
						cap__cap = new ImageView(calendarContext);
						cap__cap.setImageDrawable(dialogs.getDrawable(calendarContext, R.drawable.small_blood));
						
						cap__cap.setTag("cap");
						cap__cap.setId(R.id.cap__cap);
						if (null == ll.findViewById(R.id.cap__cap))
						{
							ll.addView(cap__cap, 2);
							cap__cap.setOnTouchListener(new onImageTouchListener());
						}
						else
						{
							cap__cap = null;
							cap__cap = (ImageView) ll.findViewById(R.id.cap__cap);
						}
						cap__cap.setVisibility(View.VISIBLE);
					}
				}
				return bHandled;
			}
		});
		// load fills the grid and starts the diagram thread; it needs all the views and tableSave
		// set above.
		load(calendarContext);

		return view;
    } 

    @Override
    protected void finalize() throws Throwable
    {
        System.gc();
        super.finalize();
		// When the fragment object is finalized on a screen that is not large, orientation goes
		// back to the sensor.
		if (!bModeLargeScreen)
		{
			if (act != null)
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
    }

	/**
	 * Closes the refuse dialog if it is shown, returns orientation to the sensor on screens that
	 * are not large, and always returns true.
	 */
	public static boolean goBack(Context context) throws Throwable
	{
		if ((alert != null) && alert.isShowing())
			alert.dismiss();
		if (!bModeLargeScreen)
		{
			if (context != null)
				unwrap(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		return true;
	}
    
	/**
	 * Sets the header to the weekday and date of currentDate. It first fills calendar, NOW and
	 * currentDate when they are unset, then moves year, month and day to that date. The weekday
	 * name is R.string.Sunday plus DAY_OF_WEEK minus 1, so the seven strings need consecutive ids.
	 * The frame is red with width 3 for today and dirty yellow otherwise.
	 */
	@SuppressLint("NewApi")
	public static void setDateTitle(Context context, TextView tvTitle)
	{
		if (calendar == null)
		{
			calendar = Calendar.getInstance(TimeZone.getDefault()); 
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(year, month, day);
		}
		if (0.0 >= NOW)
			NOW = getDate(context, null, "" + day + "/" + (month + 1) + "/" + year);
		if (0 >= currentDate)
			currentDate = NOW;
		String strDate = getCorrectDate(currentDate);
		year = (int) getYear(strDate);
		month = (int) (getMonth(strDate) - 1);
		day = (int) getDay(strDate);
		calendar.set(year, month, day);
		tvTitle.setText("" + context.getString(R.string.Sunday + (calendar.get(Calendar.DAY_OF_WEEK) - 1) ) + ", " + getCorrectDate(currentDate));
		tvTitle.setBackgroundResource(R.drawable.table_border_frame);
	    if (NOW == currentDate)//if today than mark it red
	    	changeStroke(calendarContext, tvTitle, Color.RED, 3);
	    else
	    	changeStroke(calendarContext, tvTitle, dialogs.getColor(context, R.color.myColorYellowDirty), 3);
	}
	
	/**
	 * Steps the shown month back, wrapping January (0) to December of the previous year. Callers
	 * must then set calendar and reload.
	 */
	public static void minusMonth()
	{
		month--;
		if (month < 0)
		{
			month = Calendar.DECEMBER;
			year--;
		}
	}
	
	/**
	 * Steps the shown month forward, wrapping December to January of the next year.
	 */
	public static void plusMonth()
	{
		month++;
		if (Calendar.DECEMBER < month)
		{
			month = Calendar.JANUARY;
			year++;
		}
	}
	
	/**
	 * Tests a drop point in layout coordinates against a view's screen rectangle. The vertical
	 * shift is the display height minus the root view's measured height, taken as the space above
	 * the fragment. Example: a display of 1920 and a root of 1700 give 220, so a cell at screen y
	 * 500 is compared from y 280.
	 */
	public static boolean isPointInsideView(float x, float y, View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];
		DisplayMetrics metrics = new DisplayMetrics();
		unwrap(calendarContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int yShift = metrics.heightPixels - mainView.getMeasuredHeight(); 
		viewY -= yShift;
		return ((x >= viewX) && (x <= (viewX + view.getWidth())) &&
				(y >= viewY) && (y <= (viewY + view.getHeight())));
	}

	/**
	 * Height of the system status bar from the platform dimen resource, or 0 when that resource is
	 * not found.
	 */
	public static int getStatusBarHeight(Context context)
	{
		int height = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			height = context.getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}

	/**
	 * Finds the cell showing aDay in needMonth. The same number can appear twice, for example 30
	 * of the previous month and 30 of the shown one, so the cell index is checked too. The index
	 * must be inside the first-to-last range for the shown month, before it when needMonth is
	 * smaller, and after it when larger. Only month numbers are compared, not years. Returns null
	 * when nothing matches.
	 */
	private static TextView getDayTextView(Context context, int aDay, int needMonth)
	{
		TextView res = null;
		for (int i = 0; i < quantityDays; i++)
		{
			if (days[i].getText().equals("" + aDay))
			{
				if ((month == needMonth) && (i >= firstCellOfCurrentMonth) && (i <= lastCellOfCurrentMonth))
				{
					res = days[i];
					break;
				}
				else if ((needMonth < month) && (i < firstCellOfCurrentMonth))
				{
					res = days[i];
					break;
				}
				else if ((needMonth > month) && (i > lastCellOfCurrentMonth))
				{
					res = days[i];
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Moves the static year, month and day fields and the given calendar to the date.
	 */
	public static void setCalendarOnDate(Calendar calendar, double date)
	{
		String strDate = getCorrectDate(date);
		year = (int) getYear(strDate);
		month = (int) getMonth(strDate) - 1;
		day = (int) getDay(strDate);
		calendar.set(year, month, day);
	}
	
	/**
	 * Parses the cell text as a day number; returns -1 for a null cell or text that is not a plain
	 * number.
	 */
	public static int getDayFromTextView(TextView tv) 
	{
		int day;
		try
		{
			day = (tv == null)?-1:Integer.parseInt(tv.getText().toString());
		}
		catch (NumberFormatException ex)
		{
			day = -1;
		}
		return day;  
	}

	/**
	 * Turns a cell into a date. Clickable cells belong to the shown month; cells that load made
	 * unclickable belong to a neighbour month, chosen by the number: below 14 means next month,
	 * otherwise previous. Example: a grey 3 while December is shown gives 3 January of the next
	 * year, and a grey 29 in January gives 29 December of the year before. Returns -1 for null or
	 * unreadable cells.
	 */
	private static double getDateFromTextView(Context context, TextView tv) 
	{
		int aDay;
		double date = -1;
		if (tv != null) 
		{
			aDay = getDayFromTextView(tv);
			if (-1 != aDay)
			{
				if (tv.isClickable())
				{
					date = getDate(context, null, "" + aDay + "/" + (month + 1) + "/" + year);
				}
				else
				{
					//if this day is from previous or next month 
					if (14 > aDay)
					{
						if (Calendar.DECEMBER <= month)
							date = getDate(context, null, "" + aDay + "/" + 1 + "/" + (year + 1));
						else
							date = getDate(context, null, "" + aDay + "/" + (month + 2) + "/" + year);
					}
					else
						if (Calendar.JANUARY == month)
							date = getDate("" + aDay + "/" + 12 + "/" + (year -1));
						else
							date = getDate("" + aDay + "/" + (month) + "/" + year);
				}
			}
		}
		return date;  
	}

	//highlight the clicked day as selected and show its notes
	@SuppressLint("NewApi")
	public static void onDay(Context context, View v) throws IOException
	{
		if ((TabsPager.snackbar != null) && TabsPager.snackbar.isShown())
			TabsPager.snackbar.dismiss();

		// Nothing happens when the same cell is passed again; callers clear selectedCell to force
		// a refresh.
		if ((TextView) v != selectedCell)
		{
			if (selectedCell != null)  //remove highlight from previously selected day
			{
				if (isMarked(context, selectedCell, R.drawable.small_blood) || isMarked(context, selectedCell, R.drawable.progn_blood))
					selectedCell.setBackgroundResource(R.drawable.table_border_red);
				else
					selectedCell.setBackgroundResource(R.drawable.table_border);
				if (NOW == getDateFromTextView(context, selectedCell))//if today than mark it red
					changeStroke(calendarContext, selectedCell, Color.RED, 3);
				else
					changeStroke(calendarContext, selectedCell, dialogs.getColor(context, R.color.myColorYellowDirty), 1);
				//After changing the background of selected cell, the image need remain
				if (!isTablet(context))
				{//at the phone
					// On phones only one image fits, chosen in the order blood, prognosis,
					// ovulation, clear; other compound images are dropped from the cell.
					Drawable capDrw = null;
					if (isMarked(context, selectedCell, R.drawable.small_blood))
						capDrw = drwCap;
					else if (isMarked(context, selectedCell, R.drawable.progn_blood))
						capDrw = drwCapProg;
					else if (isMarked(context, selectedCell, R.drawable.small_ov))
						capDrw = drwOvulation;
					else if (isMarked(context, selectedCell, R.drawable.ic_close))
						capDrw = drwClear;
					selectedCell.setCompoundDrawablesRelativeWithIntrinsicBounds(capDrw, null, null, null);
				}
				else
				{//at the tablet
					// On tablets the same four drawables are set again, relative to layout
					// direction.
					Drawable capDrw[] = selectedCell.getCompoundDrawables();
					selectedCell.setCompoundDrawablesRelativeWithIntrinsicBounds(capDrw[0], capDrw[1], capDrw[2], capDrw[3]);
				}
			}
			TextView tv = (TextView) v;
			if (tv != null)
			{
				String strDay = tv.getText().toString();
				// When the text holds a space, the number is cut from the second character up to
				// that space.
				if (-1 != strDay.indexOf(' ')) //get just number of day
					strDay = strDay.substring(1, strDay.indexOf(' ')); 
				currentDay = Integer.parseInt(strDay);
				if (isMarked(context, tv, R.drawable.small_blood) || isMarked(context, tv, R.drawable.progn_blood))
					tv.setBackgroundResource(R.drawable.selected_day_red);
				else
					tv.setBackgroundResource(R.drawable.selected_day);
                if (NOW == getDateFromTextView(context, tv))//if today than mark it red
                	changeStroke(calendarContext, tv, Color.RED, 3);
                else
                	changeStroke(calendarContext, tv, dialogs.getColor(context, R.color.myColorYellowDirty), 1);
				// currentDate always takes the shown month and year, even for a grey
				// neighbour-month cell.
				currentDate = getDate(context, null, "" + currentDay + "/" + (month + 1) + "/" + year);
				String strContentDescription = tv.getContentDescription().toString();
				// A stored reminder for that date replaces the cell description, which the notes
				// panel then shows.
				String strRemind = getRemindFromFile(context, currentDate, FILE_REMIND);
				if ((strRemind != null) && (strRemind.length() > 0))
				{
					strContentDescription = strRemind;
					tv.setContentDescription(strContentDescription);
				}
				
				selectedCell = tv;//remember the selected day
				SelectDay(context, tv);
				// The image grid under the notes is cleared and, when there are notes, refilled
				// with enlarged copies of the cell's four compound slots.
				GridLayout grid = (GridLayout) mainView.findViewById(R.id.gridImages);
				if (grid != null)
				{
					grid.setVisibility(View.VISIBLE);
					if (grid.getChildCount() > 0)
						grid.removeAllViews();
				}
				if ((notes != null) && (strContentDescription != null) && (strContentDescription.length() > 0))
				{
					notes.setText(strContentDescription);
					Drawable[] drws = tv.getCompoundDrawables();
					if ((drws != null) && (drws.length > 0))
					{
						grid.setVisibility(View.VISIBLE);
						for (Drawable drwGrid : drws)
						{
				            ImageView newView = new ImageView(context);
				            newView.setImageDrawable(increasedImage(context, drwGrid));
							grid.addView(newView);
						}
					}
					else
					{
						grid.setVisibility(View.GONE);
					}
				}
				else
				{
					grid.setVisibility(View.GONE);
					notes.setText("");
				}
				// strNotes mirrors the notes panel and decides whether the insert button is
				// enabled; aboutReminder sends it as the event text.
				strNotes = notes.getText().toString();
				buttonInsert.setEnabled((strNotes == null)?(false):(strNotes.length() > 0));
				if (!isTablet(context))
				{//at the phone
					tv.setCompoundDrawablesRelativeWithIntrinsicBounds((isMarked(context, tv, R.drawable.small_blood))? drwCap : 
																	   ((isMarked(context, tv, R.drawable.progn_blood))? drwCapProg :
																		(isMarked(context, tv, R.drawable.small_ov)? drwOvulation :
																		 (isMarked(context, tv, R.drawable.ic_close)? drwClear : null))), null, null, null);
				}
				renewalFragment.reset(calendarContext);
			}
		}
	}
	
	/**
	 * Paints the background of the cells for days firstDay to lastDay of needMonth with a colour
	 * resource; days without a matching cell are skipped.
	 */
	public void setPeriodMarked(int firstDay, int lastDay, int needMonth, int colorId)
	{
		for (int aDay = firstDay; aDay <= lastDay; aDay++)
		{
			TextView tv = getDayTextView(calendarContext, aDay, needMonth);
			if (tv != null)
				tv.setBackgroundColor(dialogs.getColor(calendarContext, colorId));
		}
	}
	
	/**
	 * Sets the text colour of the cells for a day range of needMonth; nothing happens without a
	 * context.
	 */
	public static void changeTextColor(Context context, int firstDay, int lastDay, int needMonth, int aColor)
	{
		if (context != null)
		{
			for (int aDay = firstDay; aDay <= lastDay; aDay++)
			{
				TextView tv = getDayTextView(context, aDay, 
						needMonth);
				if (tv != null)
					tv.setTextColor(dialogs.getColor(context, aColor));
			}
		}
	}
	
	/**
	 * Makes the background of the cells for a day range of needMonth transparent.
	 */
	public void setPeriodUnmarked(int firstDay, int lastDay, int needMonth)
	{
		for (int aDay = firstDay; aDay <= lastDay; aDay++)
		{
			TextView tv = getDayTextView(calendarContext, aDay, 
					needMonth);
			if (tv != null)
				tv.setBackgroundColor(dialogs.getColor(calendarContext, android.R.color.transparent));
		}
	}
	
	/**
	 * Decodes the resource and scales it to a square of 25 pixels on tablets or 45 otherwise, for
	 * use inside a cell.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable decreasedImage(Context context, int idImage)
	{
	    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), idImage);
	    return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, 
	    																	   (isTablet(context))?(25):(45), 
	    																	   								(isTablet(context))?(25):(45), 
	    																	   true));
	}
		
	/**
	 * Makes a larger square copy, 50 pixels on tablets or 100 otherwise, for the image grid under
	 * the notes. It expects a BitmapDrawable: null comes back as null, and a drawable whose bitmap
	 * is null is returned as it is.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable increasedImage(Context context, Drawable drawable)
	{
		BitmapDrawable drw = (BitmapDrawable) drawable;
		if (drw != null)
		{
			Bitmap bitmap = drw.getBitmap();
			if (bitmap != null)
			    drw = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, 
			    																	   (isTablet(context))?(50):(100), 
				    																   (isTablet(context))?(50):(100), 
			    																	   true));
		}
	    return drw;
	}

	/**
	 * Clears every cell, the notes text and every cell's mark bits back to 1; load calls it before
	 * redrawing.
	 */
	@SuppressLint("NewApi")
	public static void setUnmarkedAll(Context context)
	{
		for (int i = 0; i < quantityDays; i++)
			setUnmarked(context, days[i]);
		notes.setText("");
		
		for (int i = 0; i < days.length; i++) 
			tableSave[i] = 1;
	}
	
	/**
	 * Marks one date as a menstrual day and writes its label into the cell description. The image
	 * is small_blood, which setImageForDays turns into the prognosis image for a future date.
	 */
	private static void setMenstruation(Context context, double date, int dayMenstruation)
	{
		String strDate = getCorrectDate(date);
		int m = (int) getMonth(strDate) - 1;
		int d = (int) getDay(strDate);
		TextView tv = getDayTextView(context, d, m);
		setImageForDays(context, d, d, m, R.drawable.small_blood, leftPosition);
		if (tv != null)
		{
			Drawable[] drws = tv.getCompoundDrawables();
			String strTextTv = tv.getContentDescription().toString();
			String strMenstruation = context.getString(R.string.menstruation);
			// An earlier menstruation label is cut out, and the description keeps only the text
			// from the end of that label's line onward, so the new label is added once. Example:
			// "Menstruation 2 day\nNote" becomes "\nNote".
			if (strTextTv.contains(strMenstruation))
			{
				int indexFirst = strTextTv.indexOf(strMenstruation);
				int indexLast = indexFirst + strMenstruation.length();
				while ((indexLast < strTextTv.length()) && ('\n' != strTextTv.charAt(indexLast)))
					indexLast++;
				strTextTv = (indexLast >= strTextTv.length())?
						("") :
						(strTextTv.substring(indexLast));
				tv.setContentDescription(strTextTv);
			}
			// A positive dayMenstruation adds "n day". Past dates are tagged as from the database
			// only when a stored entry says menstruation; future dates are always tagged as an
			// estimate.
			if (dayMenstruation > 0)
				strMenstruation += (" " + dayMenstruation + " " + context.getString(R.string.day));
			if (NOW >= date)
			{
			    // The database is opened and closed on every call, so marking a cycle opens it
			    // once per day.
			    sqlDatabase db = new sqlDatabase(calendarContext, FILE_TODAY, null, FILE_TODAY_VERSION);
			    Entry entry = db.findEntry("date", strDate);
			    db.close();
			    if ((entry != null) && (1 == entry.getMns()))
			    	strMenstruation += (" (" + context.getString(R.string.from_db) + ")");
			}
			else
				strMenstruation += (" (" + context.getString(R.string.estimate) + ")");
			if (!strTextTv.contains(strMenstruation))
				addContentDescription(tv, null, strMenstruation);
			tv.setBackgroundResource(R.drawable.table_border_red);
			// The saved compound images are set again after the background change; on phones the
			// text shrinks to 12 when any image is present.
			tv.setCompoundDrawables(drws[0], drws[1], drws[2], drws[3]);
			if (!isTablet(context))
			{//at the phone set small size to fit the text in cell
				if ((drws[0] != null) ||
					(drws[1] != null) ||
					(drws[2] != null) ||
					(drws[3] != null))
					tv.setTextSize(12);
			}
		}
	}

	/**
	 * Clears the menstrual look of a date only when its cell shows neither the blood nor the
	 * prognosis image, as background or as compound image. Past dates get an estimate note, and
	 * the background returns to plain or selected.
	 */
	private static void removeMenstruation(Context context, double date)
	{
		String strDate = getCorrectDate(date);
		int m = (int) getMonth(strDate) - 1;
		int d = (int) getDay(strDate);
		TextView tv = getDayTextView(context, d, m);
		if (tv != null)
		{
			Drawable tvDraw = tv.getBackground();
			if (((tvDraw == null) || 
				 (!areImagesEqual(drwCap, tvDraw) && 
				  !areImagesEqual(drwCapProg, tvDraw))) && 
				!isMarked(context, tv, R.drawable.small_blood) &&
				!isMarked(context, tv, R.drawable.progn_blood))
			{
				if (NOW >= date)
					addContentDescription(tv, null, context.getString(R.string.estimate));
				//change color
				if (tv == selectedCell)
					tv.setBackgroundResource(R.drawable.selected_day);
				else
					tv.setBackgroundResource(R.drawable.table_border);
				Drawable[] drws = tv.getCompoundDrawables();
				tv.setCompoundDrawables(drws[0], drws[1], drws[2], drws[3]);
			}
		}
	}

	/**
	 * Sets the border width and colour on the cell background. The stroke is taken from the layer
	 * with id gradientDrawble in a layer list, or from a plain gradient background.
	 */
	@SuppressWarnings("deprecation")
	private static void changeStroke(Context context, TextView tv, int color, int width)
	{
		GradientDrawable gradDrw = null;
		Drawable drw = tv.getBackground();
		if (drw instanceof LayerDrawable)
		{
			gradDrw = (GradientDrawable) ((LayerDrawable) drw).findDrawableByLayerId(R.id.gradientDrawble);
		}
		else if (drw instanceof GradientDrawable)
		{
			gradDrw = (GradientDrawable)(tv.getBackground());
		}
		gradDrw.setStroke(width, color);
	}
	
	/**
	 * Fit every compound image of the cell into the size of the cell.
	 */
	@SuppressLint("NewApi")
	private static void initCompoundDrawableSize(Context context, TextView tv)
	{
		if (tv == null)
			return;
		Drawable[] drwEl = tv.getCompoundDrawables();
		for (Drawable drw : drwEl)
		{
			if (drw == null)
				continue;
			Rect realBounds = drw.getBounds();
			// Scaling keeps the aspect ratio, first to the cell width and then to the cell height.
			// Example: a 45 by 45 image in a 40 by 60 cell becomes 40 by 40. A zero width or
			// height means the cell is not laid out yet, and that limit is skipped.
			float ratio = (float) realBounds.height() / realBounds.width();
		    float drwWidth = realBounds.width();
		    float drwHeight = realBounds.height();
		    float tvWidth = tv.getWidth();		//width of TextView
		    if (0 < tvWidth)
		    {
			    if (drwWidth > tvWidth)
			    {
			    	drwWidth = tvWidth;
			    	drwHeight = drwWidth * ratio;
			    }
		    }
		    float tvHeight = tv.getHeight(); 	//height of TextView
		    if (0 < tvHeight)
		    {
			    if (drwHeight > tvHeight)
			    {
			    	drwHeight = tvHeight;
			    	drwWidth = drwHeight/ratio;
			    }
		    }
		    realBounds.right = realBounds.left + Math.round(drwWidth);
		    realBounds.bottom = realBounds.top + Math.round(drwHeight);
		    drw.setBounds(realBounds);
		}
		tv.setCompoundDrawables(drwEl[0], drwEl[1], drwEl[2], drwEl[3]);
		// On tablets the text size is set to 17 after any image change.
		if (isTablet(context))
		{
			tv.setTextSize(17);
		}
	}		               
	
	protected static void addContentDescription(TextView tv, String strWhose, String addition)
	{
		// locale is set in onCreateView, so a gender prefix must not be added before that. French
		// and Portuguese use the woman/man label with a colon. Other languages put strWhose before
		// the text.
		if ((strWhose != null) && 
			("fr".equals(locale.getLanguage()) || 
			 "pt".equals(locale.getLanguage()) || 
             "port".equals(locale.getLanguage()))) 
		{
			if (calendarContext.getString(R.string.her).equals(strWhose))
				addition = calendarContext.getString(R.string.woman) + ": " + addition;//if element for read has gender
			else
				addition = calendarContext.getString(R.string.man)   + ": " + addition;//if element for read has gender
		}
		else if (strWhose != null)
			addition = strWhose + " " + addition;
		
		// Lines are joined with a newline, and an addition already contained in the description is
		// not added again, so repeated loads do not duplicate notes.
		String strContentDescription = tv.getContentDescription().toString();
		if (strContentDescription == null)
			strContentDescription = "";
		else if (strContentDescription.length() > 0)
			strContentDescription += "\n";

		if (!strContentDescription.contains(addition))
			tv.setContentDescription(strContentDescription + addition);
	}

	/**
	 * True when any non-null entry equals anImage by areImagesEqual.
	 */
	protected static boolean doesImageConsist(Drawable[] images, Drawable anImage)
	{
		boolean bFound = false;
		for (Drawable drw : images)
		{
			if (drw == null)
				continue;
			if (areImagesEqual(drw, anImage))
			{
				bFound = true;
				break;
			}
		}
		return bFound;
	}

	/**
	 * Two nulls are equal and one null is not. Otherwise drawables match when they share a
	 * constant state, as copies of one resource do, or when their bitmaps give the same JPEG
	 * bytes.
	 */
	protected static boolean areImagesEqual(Drawable anImage, Drawable anotherImage)
	{
		boolean bEqual = true;
		if (anImage == null)
		{
			if (anotherImage != null)
				bEqual = false;
		}
		else if (anotherImage == null)
			bEqual = false;
		else if (!(anImage.getConstantState().equals(anotherImage.getConstantState())))
			if(!areBitmapEqual(anImage, anotherImage))
				bEqual = false;
		return bEqual;
	}
	
	/**
	 * Compresses both bitmaps to JPEG at quality 100 and compares the bytes. Any exception, such
	 * as for a drawable that is not a BitmapDrawable, yields false.
	 */
	protected static boolean areBitmapEqual(Drawable anImage, Drawable anotherImage)
	{
		boolean res = false;
		try
		{
		    Bitmap aBitmap = ((BitmapDrawable)anImage).getBitmap();  
		    ByteArrayOutputStream aStream = new ByteArrayOutputStream();  
		    aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, aStream);  
		    aStream.flush();
		    byte[] aBitmapdata = aStream.toByteArray();  
		    aStream.close();  
		    Bitmap anotherBitmap = ((BitmapDrawable)anotherImage).getBitmap();  
		    ByteArrayOutputStream anotherStream = new ByteArrayOutputStream();  
		    anotherBitmap.compress(Bitmap.CompressFormat.JPEG, 100, anotherStream);  
		    anotherStream.flush();
		    byte[] anotherBitmapdata = anotherStream.toByteArray();  
		    anotherStream.close();
		    res = Arrays.equals(aBitmapdata, anotherBitmapdata);
		}
		catch (Exception e) 
		{}
		return res;
	}

	/**
	 * Add an image to the calendar cells of certain days
	 * @param	firstDay		first day of the range
	 * @param	lastDay			last day of the range
	 * @param	needMonth		need month
	 * @param	idImage			id of image to add
	 * @param	position		position of image for place it 
	 */
	@SuppressLint("NewApi")
	protected static void setImageForDays(Context context, int firstDay, int lastDay, int needMonth, int idImage, int position)
	{
		for (int aDay = firstDay; aDay <= lastDay; aDay++)
		{
			TextView tv = getDayTextView(context, aDay, needMonth);
			if (tv != null)
			{
				// Blood requested for a future date becomes the prognosis image.
				double date = getDateFromTextView(context, tv);
				Drawable image = null;
				if ((idImage == R.drawable.small_blood) && !(NOW >= date))
					image = getImage(context, tv, R.drawable.progn_blood);
				else
					image = getImage(context, tv, idImage);
				// The background follows the marks. A non-blood image on a cell without blood
				// keeps the plain or selected border; otherwise the cell gets the red selected
				// background, even when it is not the selected cell.
				if ((idImage != R.drawable.small_blood) &&
					!isMarked(context, tv, R.drawable.small_blood) &&
					!isMarked(context, tv, R.drawable.progn_blood))
				{
					if (tv == selectedCell)
						tv.setBackgroundResource(R.drawable.selected_day);
					else
					    tv.setBackgroundResource(R.drawable.table_border);
				}
				else //RED
				{
				    tv.setBackgroundResource(R.drawable.selected_day_red);
				}
				Drawable background = tv.getBackground();
				// With the centre position, a missing background takes the image, and a background
				// equal to it ends the call; both returns leave the whole range loop. Otherwise
				// the centre position falls back to the left slot.
				if ((background == null) && (centerPosition == position))
				{
		            tv.setBackground(image); 	 //just image in the center
		            return;
				}
				else if ((background != null) && 
						 areImagesEqual(image, background) && 
						 (centerPosition == position))
				{
					return;
				}
				Drawable[] images = tv.getCompoundDrawables();
				boolean bExistsImage = doesImageConsist(images, image);
				if (centerPosition == position)
					position = leftPosition;
				if (!bExistsImage)
				{
					// Images from one family are not stacked: a cell keeps at most one of the six
					// biorhythm faces and at most one of ovulation, girl and boy. Adding a member
					// when another is present is skipped.
					int[] idCheck = new int[]{R.drawable.phys_fun,
											  R.drawable.phys_sad,
											  R.drawable.emo_fun,
											  R.drawable.emo_sad,
											  R.drawable.int_fun,
											  R.drawable.int_sad}; 
					for (int i = 0; i < idCheck.length; i++)
					{
						if (idImage == idCheck[i])//if add this image
						{
							for (int iDrw = 0; iDrw < idCheck.length; iDrw++)
							{
								if (doesImageConsist(images, getImage(context, tv, idCheck[iDrw])))	//if there are other of this family
								{//not necessary to add new image
									bExistsImage = true;
									break;
								}
							}
						}
					}
					if (!bExistsImage)
					{
						idCheck = new int[]{R.drawable.small_ov, R.drawable.small_girl, R.drawable.small_boy}; 
						for (int i = 0; i < idCheck.length; i++)
						{
							if (idImage == idCheck[i])//if add this image
							{
								for (int iDrw = 0; iDrw < idCheck.length; iDrw++)
								{
									if (doesImageConsist(images, getImage(context, tv, idCheck[iDrw])))	//if there are other of this family
									{//not necessary to add new image
										bExistsImage = true;
										break;
									}
								}
							}
						}
					}
				}
				// The wanted slot is used when free; otherwise the first other free slot in the
				// order left, top, right, bottom. When all four are taken, realPos stays -1 and
				// nothing is added.
				int realPos = -1;
				if (!bExistsImage)//add this image only if not exists
				{
					if (images[position] == null)
						realPos = position;
					else
					{
						for (int iPos = 0; 4 > iPos; iPos++)
						{//find free position
							if ((position != iPos) && (images[iPos] == null))
							{
								realPos = iPos;
								break;
							}
						}
					}
					
					switch (realPos)
					{
						case 1: 	//append on top
							tv.setCompoundDrawablesWithIntrinsicBounds(images[0], image, images[2], images[3]);
							break;
						case 2: 	//append on right
							tv.setCompoundDrawablesWithIntrinsicBounds(images[0], images[1], image, images[3]);
							break;
						case 3: 	//append on bottom
							tv.setCompoundDrawablesWithIntrinsicBounds(images[0], images[1], images[2], image);
							break;
						case 0: 	//append image from left side
							tv.setCompoundDrawablesWithIntrinsicBounds(image, images[1], images[2], images[3]);
							break;
						default:
					}
				}
			}
			// Sizes are fitted after every day, including days whose image was skipped; the call
			// returns at once for a missing cell.
			initCompoundDrawableSize(context, tv);
		}
	}
	
	/**
	 * Removes one image from each cell of the day range of needMonth through delImage.
	 */
	@SuppressLint("NewApi")
	public static void clearImageForDays(Context context, int firstDay, int lastDay, int needMonth, int idImage)
	{
		for (int aDay = firstDay; aDay <= lastDay; aDay++)
		{
			TextView tv = getDayTextView(context, aDay, needMonth);
			delImage(context, idImage, tv);
		}
	}
    
	/**
	 * Removes an image from a cell and reports whether it was found. A matching background is
	 * replaced by the border for the cell's state, red while blood or prognosis is still shown;
	 * otherwise the first matching compound slot is emptied.
	 */
	@SuppressLint("InlinedApi")
	public static boolean delImage(Context context, int idImage, TextView tv)
	{
		boolean res = false;
		if (tv != null)
		{
			Drawable drawable = getImage(context, tv, idImage);
			Drawable background = tv.getBackground();
			if ((background != null) && areImagesEqual(drawable, background))
			{
				if (isMarked(context, tv, R.drawable.small_blood) || 	
					isMarked(context, tv, R.drawable.progn_blood))
					tv.setBackgroundResource((selectedCell == tv)?(R.drawable.selected_day_red):(R.drawable.table_border_red));
				else
					tv.setBackgroundResource((selectedCell == tv)?(R.drawable.selected_day):(R.drawable.table_border));
				res = true;
			}
			else
			{
				Drawable[] drawables = tv.getCompoundDrawables();
				for (int i = 0; i < drawables.length; i++)
				{
					if ((drawables[i]) == null)
						continue;    
					if (areImagesEqual(drawables[i], drawable))
					{
						drawables[i] = null;
						tv.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
						// Text gravity is adjusted: emptying the left slot centres the text, and
						// when only the left image remains the text moves to the end.
						if (i == 0)
							tv.setGravity(Gravity.CENTER);
						else if ((drawables[0] != null) &&
							     (drawables[1] == null) &&
							     (drawables[2] == null) &&
							     (drawables[3] == null))
							tv.setGravity(Gravity.END);
						res = true;
						break;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Replace one image with another on the given days
	 * @param	context			context	field of Activity
	 * @param	firstDay		first day of the range
	 * @param	lastDay			last day of the range
	 * @param	needMonth		need month (value 0=January)
	 * @param	imageForChange	new image, -1 for none
	 * @param	imageForClear	image for clear
	 */
	public static void changeOneImageToAnother(Context context, 
											   int firstDay, 
											   int lastDay, 
											   int needMonth, 
											   int imageForChange, 
											   int imageForClear)
	{
		// Clearing comes first so that the new image can take the freed slot.
		clearImageForDays(context, firstDay, lastDay, needMonth, imageForClear);
		if (-1 != imageForChange)
			setImageForDays(context, firstDay, lastDay, needMonth, imageForChange, leftPosition);
	}
	
	/**
	 * Shows the month name and year. The name is R.string.January plus the zero-based month, so
	 * the twelve strings need consecutive ids.
	 */
	@SuppressLint("NewApi")
	private static void setTitle(Context context)
	{
		String strMonth = context.getString(R.string.January + month);
		strMonth = strMonth + " " + year;
		title.setText(strMonth);
	}
	
	/**
	 * Recomputes the biorhythm, ovulation and gender diagrams for the dates in the grid and marks
	 * their extremes. A spinner sits at the top right of layout while a worker thread sleeps,
	 * builds the diagrams and signals a Handler made on the calling thread. The Handler removes
	 * the spinner and marks the cells, so this must be called on the main thread, as load does.
	 */
	@SuppressLint("HandlerLeak")
	public static void loadDiagrams(Context context, RelativeLayout layout)
	{
		if (context == null)
			return;
		final Context ct = context;
		final RelativeLayout rl = layout;
        final View spinnerView = View.inflate(context, R.layout.spinner, null);
        if (layout != null)
        {
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	layout.addView(spinnerView, params);
        }
        final Handler handler = new Handler()
        {
			public void handleMessage(Message msg) 
			{
				if (rl != null)
					rl.removeView(spinnerView);
				//it is necessary to mark all important points on the calendar after calculations.
				double period[] = getActualPeriod(ct);
				int i;
				// Her diagrams are marked unless the mode is father only.
				if ((iFatherOnly != modeParent) && (biorhythmFragment.diaFemale != null))
				{
					// The transform (v - 50) * 2 turns 50 into 0 and 100 into 100 percent; for
					// example, 85 gives 70 and 20 gives -60. The seeds of -100 and 100 let any
					// point inside the month replace them.
					double prsPhys = -100;
					int markerPhys = -1;
					double prsEmo = -100;
					int markerEmo = -1;
					double prsInt = -100;
					int markerInt = -1;
					double minPrsPhys = 100;
					int minPhys = -1;
					double minPrsEmo = 100;
					int minEmo = -1;
					double minPrsInt = 100;
					int minInt = -1;
					//find max and min of every biorhythm
					for (i = 0; i < biorhythmFragment.diaFemale[0].length; i++)
					{
						// Dates are taken as ascending, so the scan stops at the first point after
						// the shown month.
						if (period[0] <= biorhythmFragment.diaFemale[0][i] && biorhythmFragment.diaFemale[0][i] <= period[1])
						{
							if ((biorhythmFragment.diaFemale[1][i] - 50)*2 > prsPhys)
							{
								prsPhys = (biorhythmFragment.diaFemale[1][i] - 50)*2;
								markerPhys = i;
							}
							if ((biorhythmFragment.diaFemale[1][i] - 50)*2 < minPrsPhys)
							{
								minPrsPhys = (biorhythmFragment.diaFemale[1][i] - 50)*2;
								minPhys = i;
							}
							if ((biorhythmFragment.diaFemale[2][i] - 50)*2 > prsEmo)
							{
								prsEmo = (biorhythmFragment.diaFemale[2][i] - 50)*2;
								markerEmo = i;
							}
							if ((biorhythmFragment.diaFemale[2][i] - 50)*2 < minPrsEmo)
							{
								minPrsEmo = (biorhythmFragment.diaFemale[2][i] - 50)*2;
								minEmo = i;
							}
							if ((biorhythmFragment.diaFemale[5][i] - 50)*2 > prsInt)
							{
								prsInt = (biorhythmFragment.diaFemale[5][i] - 50)*2;
								markerInt = i;
							}
							if ((biorhythmFragment.diaFemale[5][i] - 50)*2 < minPrsInt)
							{
								minPrsInt = (biorhythmFragment.diaFemale[5][i] - 50)*2;
								minInt = i;
							}
						}
						else if (biorhythmFragment.diaFemale[0][i] > period[1])
							break;
					}
					// A high is marked only when it reaches biorhythmFragment.peak, and a low only
					// when at or below biorhythmFragment.hole. Each mark sets its bit through
					// fixValue (0 to 5 for her), colours the day, adds an image on tablets and
					// appends a labelled percentage to the description.
					if ((-1 != markerPhys) && (biorhythmFragment.peak <= prsPhys))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaFemale[0][markerPhys]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 0);
							changeTextColor(ct, aDay, aDay, month,
											femaleColor);
				            if (isTablet(ct))
								setImageForDays(ct, aDay, aDay, month, R.drawable.phys_fun, leftPosition);
							addContentDescription(tv, ct.getString(R.string.her), ct.getString(R.string.physical) + " " + ct.getString(R.string.in_max) + " " + (int)prsPhys + "%");
						}
					}
					if ((-1 != minPhys) && (biorhythmFragment.hole >= minPrsPhys))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaFemale[0][minPhys]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 1);
							changeTextColor(ct, aDay, aDay, month,
											femaleColor);
				            if (isTablet(ct))
								setImageForDays(ct, aDay, aDay, month, R.drawable.phys_sad, leftPosition);
							addContentDescription(tv, ct.getString(R.string.her), ct.getString(R.string.physical) + " " + ct.getString(R.string.in_min) + " " + (int)minPrsPhys + "%");
						}
					}
					if ((-1 != markerEmo) && (biorhythmFragment.peak <= prsEmo))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaFemale[0][markerEmo]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 2);
							changeTextColor(ct, aDay, aDay, month,
											femaleColor);
				            if (isTablet(ct))
								setImageForDays(ct, aDay, aDay, month, R.drawable.emo_fun, leftPosition);
							addContentDescription(tv, ct.getString(R.string.her), ct.getString(R.string.emotional) + " " + ct.getString(R.string.in_max) + " " + (int)prsEmo + "%");
						}
					}
					if ((-1 != minEmo) && (biorhythmFragment.hole >= minPrsEmo))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaFemale[0][minEmo]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 3);
							changeTextColor(ct, aDay, aDay, month,
											femaleColor);
				            if (isTablet(ct))
								setImageForDays(ct, aDay, aDay, month, R.drawable.emo_sad, leftPosition);
							addContentDescription(tv, ct.getString(R.string.her), ct.getString(R.string.emotional) + " " + ct.getString(R.string.in_min) + " " + (int)minPrsEmo + "%");
						}
					}
					if ((-1 != markerInt) && (biorhythmFragment.peak <= prsInt))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaFemale[0][markerInt]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 4);
							changeTextColor(ct, aDay, aDay, month,
											femaleColor);
				            if (isTablet(ct))
								setImageForDays(ct, aDay, aDay, month, R.drawable.int_fun, leftPosition);
							addContentDescription(tv, ct.getString(R.string.her), ct.getString(R.string.intellectual) + " " + ct.getString(R.string.in_max) + " " + (int)prsInt + "%");
						}
					}
					if ((-1 != minInt) && (biorhythmFragment.hole >= minPrsInt))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaFemale[0][minInt]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 5);
							changeTextColor(ct, aDay, aDay, month,
											femaleColor);
				            if (isTablet(ct))
								setImageForDays(ct, aDay, aDay, month, R.drawable.int_sad, leftPosition);
							addContentDescription(tv, ct.getString(R.string.her), ct.getString(R.string.intellectual) + " " + ct.getString(R.string.in_min) + " " + (int)minPrsInt + "%");
						}
					}
				}
				
				//mark most significant points in the period on calendar
				if ((ovulationFragment.diaOvulationFemale != null) && (iFatherOnly != modeParent))
				{
					// Ovulation is marked on the single highest point of her ovulation diagram
					// inside the month, only when it is above 50; its image is added on every
					// device.
					double prsOvulation = 0;
					int marker = -1;
					//find the most significant (max) point of ovulation
					for (i = 0; i < ovulationFragment.diaOvulationFemale[0].length; i++)
					{
						if (period[0] <= ovulationFragment.diaOvulationFemale[0][i] && ovulationFragment.diaOvulationFemale[0][i] <= period[1])
						{
							if (ovulationFragment.diaOvulationFemale[1][i] > prsOvulation)
							{
								prsOvulation = ovulationFragment.diaOvulationFemale[1][i];
								marker = i;
							}
						}
						else if (ovulationFragment.diaOvulationFemale[0][i] > period[1])
							break;
					}
					if ((-1 != marker) && (50 < prsOvulation))
					{
						String strDate = getCorrectDate(ovulationFragment.diaOvulationFemale[0][marker]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 12);
							changeTextColor(ct, aDay, aDay, month,
											femaleColor);
							addContentDescription(tv, null, ct.getString(R.string.m_cycle) + " " + ct.getString(R.string.in_max));
							setImageForDays(ct, aDay, aDay, month, R.drawable.small_ov, leftPosition);
						}
					}
				}
				//marking of optimal dates for a child of certain gender
				if ((diagram.diaFemale != null) && (iBoth == modeParent))
				{
					// Gender dates need both parents. Row 2 holds the gender of each point and row
					// 1 its value; the best girl point above 50 gets bit 13 and, on tablets, the
					// girl image.
					double prsGirlMax = 0;
					int marker = -1;
					//find the most significant (max) point of girl gender
					for (i = 0; i < diagram.diaFemale[0].length; i++)
					{
						if (period[0] <= diagram.diaFemale[0][i] && diagram.diaFemale[0][i] <= period[1])
						{
							if (girl == diagram.diaFemale[2][i])//and it is a girl
							{
								if (diagram.diaFemale[1][i] > prsGirlMax)
								{
									prsGirlMax = diagram.diaFemale[1][i];
									marker = i;
								}
							}
						}
						else if (diagram.diaFemale[0][i] > period[1])
							break;
					}
					if ((-1 < marker) && (50 < prsGirlMax))
					{
						String strDate = getCorrectDate(diagram.diaFemale[0][marker]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 13);
							addContentDescription(tv, null, ct.getString(R.string.optimalDate) + " " + (int)prsGirlMax + "%" + " " + ct.getString(R.string.girlTime));
				            if (isTablet(ct))
								setImageForDays(ct, aDay, aDay, month, R.drawable.small_girl, leftPosition);
						}
					}
				}
				
				// The same search for boy points, which get bit 14.
				if ((diagram.diaMale != null) && (iBoth == modeParent))
				{
					double prsBoyMax = 0;
					int marker = -1;
					//find the most significant (max) point of boy gender
					for (i = 0; i < diagram.diaMale[0].length; i++)
					{
						if (period[0] <= diagram.diaMale[0][i] && diagram.diaMale[0][i] <= period[1])
						{
							if (boy == diagram.diaMale[2][i])//and it is a boy
							{
								if (diagram.diaMale[1][i] > prsBoyMax)
								{
									prsBoyMax = diagram.diaMale[1][i];
									marker = i;
								}
							}
						}
						else if (diagram.diaMale[0][i] > period[1])
							break;
					}
					if ((-1 < marker) && (50 < prsBoyMax))
					{
						String strDate = getCorrectDate(diagram.diaMale[0][marker]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 14);
							addContentDescription(tv, null, ct.getString(R.string.optimalDate) + " " + (int)prsBoyMax + "%" + " " + ct.getString(R.string.boyTime));
				            if (isTablet(ct))
								setImageForDays(ct, aDay, aDay, month, R.drawable.small_boy, leftPosition);
						}
					}
				}
				
				// His biorhythms are marked only while settingsFragment.bShow is set and the mode
				// is not mother only, using bits 6 to 11 and the male colour.
				if (settingsFragment.bShow && (biorhythmFragment.diaMale != null) && (iMotherOnly != modeParent))
				{
					double prsPhys = -100;
					int markerPhys = -1;
					double prsEmo = -100;
					int markerEmo = -1;
					double prsInt = -100;
					int markerInt = -1;
					double minPrsPhys = 100;
					int minPhys = -1;
					double minPrsEmo = 100;
					int minEmo = -1;
					double minPrsInt = 100;
					int minInt = -1;
					//find max and min of every biorhythm
					for (i = 0; i < biorhythmFragment.diaMale[0].length; i++)
					{
						if (period[0] <= biorhythmFragment.diaMale[0][i] && biorhythmFragment.diaMale[0][i] <= period[1])
						{
							if ((biorhythmFragment.diaMale[1][i] - 50)*2 > prsPhys)
							{
								prsPhys = (biorhythmFragment.diaMale[1][i] - 50)*2;
								markerPhys = i;
							}
							if ((biorhythmFragment.diaMale[1][i] - 50)*2 < minPrsPhys)
							{
								minPrsPhys = (biorhythmFragment.diaMale[1][i] - 50)*2;
								minPhys = i;
							}
							if ((biorhythmFragment.diaMale[2][i] - 50)*2 > prsEmo)
							{
								prsEmo = (biorhythmFragment.diaMale[2][i] - 50)*2;
								markerEmo = i;
							}
							if ((biorhythmFragment.diaMale[2][i] - 50)*2 < minPrsEmo)
							{
								minPrsEmo = (biorhythmFragment.diaMale[2][i] - 50)*2;
								minEmo = i;
							}
							if ((biorhythmFragment.diaMale[5][i] - 50)*2 > prsInt)
							{
								prsInt = (biorhythmFragment.diaMale[5][i] - 50)*2;
								markerInt = i;
							}
							if ((biorhythmFragment.diaMale[5][i] - 50)*2 < minPrsInt)
							{
								minPrsInt = (biorhythmFragment.diaMale[5][i] - 50)*2;
								minInt = i;
							}
						}
						else if (biorhythmFragment.diaMale[0][i] > period[1])
							break;
					}
					if ((-1 != markerPhys) && (biorhythmFragment.peak <= prsPhys))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaMale[0][markerPhys]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 6);
							changeTextColor(ct, aDay, aDay, month,
											maleColor);
				            if (isTablet(ct))
								setImageForDays(ct, aDay, aDay, month, R.drawable.phys_fun, leftPosition);
							addContentDescription(tv, ct.getString(R.string.his), ct.getString(R.string.physical) + " " + ct.getString(R.string.in_max) + " " + (int)prsPhys + "%");
						}
					}
					if ((-1 != minPhys) && (biorhythmFragment.hole >= minPrsPhys))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaMale[0][minPhys]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 7);
							changeTextColor(ct, aDay, aDay, month,
											maleColor);
				            if (isTablet(ct))
				            	setImageForDays(ct, aDay, aDay, month, R.drawable.phys_sad, leftPosition);
							addContentDescription(tv, ct.getString(R.string.his), ct.getString(R.string.physical) + " " + ct.getString(R.string.in_min) + " " + (int)minPrsPhys + "%");
						}
					}
					if ((-1 != markerEmo) && (biorhythmFragment.peak <= prsEmo))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaMale[0][markerEmo]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 8);
							changeTextColor(ct, aDay, aDay, month,
											maleColor);
				            if (isTablet(ct))
				            	setImageForDays(ct, aDay, aDay, month, R.drawable.emo_fun, leftPosition);
							addContentDescription(tv, ct.getString(R.string.his), ct.getString(R.string.emotional) + " " + ct.getString(R.string.in_max) + " " + (int)prsEmo + "%");
						}
					}
					if ((-1 != minEmo) && (biorhythmFragment.hole >= minPrsEmo))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaMale[0][minEmo]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 9);
							changeTextColor(ct, aDay, aDay, month,
											maleColor);
				            if (isTablet(ct))
				            	setImageForDays(ct, aDay, aDay, month, R.drawable.emo_sad, leftPosition);
							addContentDescription(tv, ct.getString(R.string.his), ct.getString(R.string.emotional) + " " + ct.getString(R.string.in_min) + " " + (int)minPrsEmo + "%");
						}
					}
					if ((-1 != markerInt) && (biorhythmFragment.peak <= prsInt))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaMale[0][markerInt]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 10);
							changeTextColor(ct, aDay, aDay, month,
											maleColor);
				            if (isTablet(ct))
				            	setImageForDays(ct, aDay, aDay, month, R.drawable.int_fun, leftPosition);
							addContentDescription(tv, ct.getString(R.string.his), ct.getString(R.string.intellectual) + " " + ct.getString(R.string.in_max) + " " + (int)prsInt + "%");
						}
					}
					if ((-1 != minInt) && (biorhythmFragment.hole >= minPrsInt))
					{
						String strDate = getCorrectDate(biorhythmFragment.diaMale[0][minInt]);
						int aMonth = (int) getMonth(strDate) - 1;
						int aDay = (int) getDay(strDate);
						TextView tv = getDayTextView(ct, aDay, aMonth);
						if (tv != null)
						{
							fixValue(tv, 11);
							changeTextColor(ct, aDay, aDay, month,
											maleColor);
				            if (isTablet(ct))
				            	setImageForDays(ct, aDay, aDay, month, R.drawable.int_sad, leftPosition);
							addContentDescription(tv, ct.getString(R.string.his), ct.getString(R.string.intellectual) + " " + ct.getString(R.string.in_min) + " " + (int)minPrsInt + "%");
						}
					}
				}
				try 
				{
					// The selected cell is taken anew, so its notes show the marks just added.
					TextView selected = selectedCell;
					selectedCell = null;
					onDay(ct, selected);
				} 
				catch (IOException e) 
				{
				}
				super.handleMessage(msg);
			}
        };
        // Worker thread: it waits timeToSleep, reads the date range from the first and last grid
        // cells, then builds the diagrams.
        new Thread()
        {
            @Override public void run()
            {
        		try 
        		{
                	sleep(timeToSleep);
				} 
        		catch (Exception e) 
        		{}
        		// The range spans all 42 cells, including neighbour-month days.
        		double firstDate = getDateFromTextView(context, days[0]);
        		double lastDate = getDateFromTextView(context, days[days.length - 1]);
        		// The charts read biorhythm.iMode while they draw: switch it only between two of them.
        		synchronized (TabsPager.class) {
				if (iMotherOnly != modeParent)
				{
					// biorhythm.iMode is set to one parent before each build and restored to
					// modeParent at the end, all inside the lock.
					biorhythm.iMode = iFatherOnly;
					biorhythmFragment.diaMale = biorhythm.getBiorhythmDiagram(ct, firstDate, lastDate, quantityPoints); //get just male biorhythm diagram
				}
				if (iFatherOnly != modeParent)
				{
					biorhythm.iMode = iMotherOnly;
					biorhythmFragment.diaFemale = biorhythm.getBiorhythmDiagram(ct, firstDate, lastDate, quantityPoints); //get just female biorhythm diagram
					// Both ovulation diagrams are built only when her data is used, once for the
					// girl value and once for the boy value.
					ovulationFragment.diaOvulationFemale = ovulationFragment.getDiagramOvulation(ct, firstDate, lastDate, quantityPoints, girl);
					ovulationFragment.diaOvulationMale = ovulationFragment.getDiagramOvulation(ct, firstDate, lastDate, quantityPoints, boy);
				}
				biorhythm.iMode = modeParent;
				// modeGraphics switches to probability when both parents are set and to blood age
				// otherwise.
				TalnoLor.modeGraphics = iBoth == modeParent?TalnoLor.iMode_probability:TalnoLor.iMode_blood_age;
				if (iBoth == modeParent)
				{
					diagram.diaMale = renewalFragment.getCommonDiagram(ct, firstDate, lastDate, quantityPoints, boy);
					diagram.diaFemale = renewalFragment.getCommonDiagram(ct, firstDate, lastDate, quantityPoints, girl);
				}
        		}
				// The Handler does the marking on its own thread once the diagrams are stored in
				// the static fields.
				handler.sendEmptyMessage(0);
            }
        }.start();
	}

	/**
	 * Rebuilds the page for the shown year and month. It clears all cells, fills the 42 numbers,
	 * marks menstruation from the settings and the database, and outlines today. It then reselects
	 * the remembered day, starts loadDiagrams when a birth date is set, and finally removes
	 * duplicate images within each cell.
	 */
	@SuppressLint("NewApi")
	public static void load(Context context)
	{
		if (context == null)
			return;
		setUnmarkedAll(context);
		setTitle(context);
		currentDay = 1;
		calendar.set(year, month, currentDay);
		// currentDate takes the remembered day on the new page, not day 1.
		currentDate = getDate(context, null, "" + day + "/" + (month + 1) + "/" + year);
		// DAY_OF_WEEK of the 1st (1 = Sunday) gives the number of leading cells. Example: a month
		// starting on Wednesday has offs 4, so cells 0 to 2 hold the previous month; after a
		// 30-day month they read 30 - 4 + 2 = 28, 29, 30. A 31-day month then fills cells 3 to 33,
		// and cells 34 to 41 show 1 to 8 of the next month.
		int offs = calendar.get(Calendar.DAY_OF_WEEK);
		firstCellOfCurrentMonth = (offs - 1);
		int numberOfDays = getNumberOfDaysInMonth(year, month + 1);
		lastCellOfCurrentMonth = (firstCellOfCurrentMonth + numberOfDays - 1);
		int dayNextMonth = 1;
		int dayPreviousMonth = getNumberOfDaysInMonth(year, month) - offs + 2;
		int d;
		for (d = 0; d < quantityDays; d++)
		{
			if (d < (offs - 1)) 
			{//days of previous month
				days[d].setText("" + dayPreviousMonth);
				// Neighbour days are made unclickable, and getDateFromTextView relies on that to
				// place them in the previous or next month.
				days[d].setClickable(false);
				changeTextColor(context, dayPreviousMonth, dayPreviousMonth, month - 1, android.R.color.darker_gray);
				dayPreviousMonth++;
			} 
			else if ((d >= firstCellOfCurrentMonth) && (d <= lastCellOfCurrentMonth))
			{//days of current month
				days[d].setText("" + currentDay);
				currentDay++;
			} 
			else
			{//days of next month
				days[d].setText("" + dayNextMonth);
				days[d].setClickable(false);
				changeTextColor(context, dayNextMonth, dayNextMonth, month + 1, android.R.color.darker_gray);
				dayNextMonth++;
			}
		}
	    //mark all menstrual days on the calendar
		currentDay = day;
		// The counter used for filling is set back to the remembered day.
		calendar.set(year, month, currentDay);
		
		if (0 < settingsFragment.lastMenstruation)
		{
			// startCycle is moved in whole periods to the cycle around currentDate. Example: with
			// a last menstruation of 1000, a period of 28 and currentDate 1100, it steps to 1028,
			// 1056 and stops at 1084, 16 days before. The previous cycle then starts at 1056 and
			// the next at 1112.
			double startCycle = settingsFragment.lastMenstruation;
			while (currentDate < startCycle)
			{
				startCycle -= settingsFragment.menstrualPeriod;
			}
			while (settingsFragment.menstrualPeriod < (currentDate - startCycle))
				startCycle += settingsFragment.menstrualPeriod;
			
			double nextTime = startCycle + settingsFragment.menstrualPeriod;
			double prevTime = startCycle - settingsFragment.menstrualPeriod;
			double date;
			// Each of the three cycles is marked for menstrualDuration days, numbered from 1.
			for (date = prevTime; date < (prevTime + settingsFragment.menstrualDuration); date++)
				setMenstruation(context, date, (int) (date - prevTime) + 1);
			for (date = nextTime; date < (nextTime + settingsFragment.menstrualDuration); date++)
				setMenstruation(context, date, (int) (date - nextTime) + 1);
			for (date = startCycle; date < (startCycle + settingsFragment.menstrualDuration); date++)//just duration of menstruation
				setMenstruation(context, date, (int) (date - startCycle) + 1);
	
			// When an earlier period start is remembered, its days that fall outside the previous
			// cycle window and before the current cycle are cleared again.
			if (0 < settingsFragment.prevMDate)
			{
				for (date = settingsFragment.prevMDate; date < settingsFragment.prevMDate + settingsFragment.menstrualDuration; date++)
				{
					if ((date < prevTime) || (date > (prevTime + settingsFragment.menstrualDuration)))
						if (date < (startCycle))
							removeMenstruation(context, date);
				}
			}

			// Stored entries in the shown month override the estimate. mns 1 adds the blood image
			// and rechecks the runs; mns 0 removes blood or prognosis, notes the database for past
			// days and puts the clear image.
			double period[] = getActualPeriod(context);
			sqlDatabase db = new sqlDatabase(calendarContext, FILE_TODAY, null, FILE_TODAY_VERSION);
			List<Entry> entries = db.listEntries();
			db.close();
			
			if (null != entries)
			{
                for (Entry entry : entries)
                {
    				date = getDate(entry.getDate());
                	if ((period[0] <= date) && (period[1] >= date))
                	{
	                    if (1 == entry.getMns())//period
	                    {
	                    	String strDate = getCorrectDate(date);
	        				int m = (int) getMonth(strDate) - 1;
	        				int aDay = (int) getDay(strDate);
	        				setImageForDays(context, aDay, aDay, m, R.drawable.small_blood, leftPosition);
	                    	checkMenstrualSituation(context, date);
	                    }
	                    else if (entry.getMns() == 0)
	                    {
	                    	String strDate = getCorrectDate(date);
	        				int m = (int) getMonth(strDate) - 1;
	        				int aDay = (int) getDay(strDate);
	        				TextView tv = getDayTextView(context, aDay, m);
	        				if (tv != null)
	        				{
	        					if (isMarked(context, tv, R.drawable.small_blood))
	        						delImage(context, R.drawable.small_blood, tv);
	        					else if (isMarked(context, tv, R.drawable.progn_blood))
	        						delImage(context, R.drawable.progn_blood, tv);
	        				   if (NOW >= date)//if it is present or past day
			                    	addContentDescription(tv, null, " (" + context.getString(R.string.from_db) + ")");
									
	        					if (tv == selectedCell)
	        						tv.setBackgroundResource(R.drawable.selected_day);
	        					else
	        						tv.setBackgroundResource(R.drawable.table_border);
		        				setImageForDays(context, aDay, aDay, m, R.drawable.ic_close, leftPosition);
		        				Drawable[] drws = tv.getCompoundDrawables();
		        				tv.setCompoundDrawables(drws[0], drws[1], drws[2], drws[3]);
	        				}
	                    }
                	}
                }
			    
			}
		}
		
		// Today gets a red border of width 3, and every other cell a thin dirty-yellow one.
		for (d = 0; d < quantityDays; d++)
		{
			TextView tv = days[d];
			if (NOW == getDateFromTextView(context, tv)) //if today than mark it red
				changeStroke(calendarContext, tv, Color.RED, 3);
			else
				changeStroke(calendarContext, tv, dialogs.getColor(context, R.color.myColorYellowDirty), 1);
		}
		
		// The remembered day is selected again on the new page, or nothing is selected when the
		// month has no such day, for example day 31 in a 30-day month.
		selectedCell = getDayTextView(context, currentDay, month);
		if (selectedCell != null)
		{
			if (isMarked(context, selectedCell, R.drawable.small_blood) || isMarked(context, selectedCell, R.drawable.progn_blood))
				selectedCell.setBackgroundResource(R.drawable.selected_day_red);
			else
				selectedCell.setBackgroundResource(R.drawable.selected_day);
			if (NOW == getDateFromTextView(context, selectedCell))//if today than mark it red
				changeStroke(calendarContext, selectedCell, Color.RED, 3);
			else
				changeStroke(calendarContext, selectedCell, dialogs.getColor(context, R.color.myColorYellowDirty), 1);
			SelectDay(context, selectedCell);
		}
		// Diagrams need at least one birth date.
		if ((settingsFragment.motherBD > 0) ||
			(settingsFragment.fatherBD > 0))	
			loadDiagrams(context, rl);
		
        // Final pass: within each cell, an image equal to one in an earlier slot is dropped, and
        // the cell is set again with intrinsic bounds.
        for (d = 0; d < quantityDays; d++)
		{
			TextView tv = days[d];
			Drawable[] drws = tv.getCompoundDrawables(); 
			if (drws != null)
			{
				for (int i = 0; i < drws.length; i++)
				{
					Drawable drw = drws[i];
					if (drw == null)
						continue;
					for (int j = i + 1; j < drws.length; j++)
					{
						Drawable drwNext = drws[j];
						if (drwNext == null)
							continue;
						if (areImagesEqual(drw, drwNext))
						{
							drws[j] = null;
						}
					}
				}
				tv.setCompoundDrawablesWithIntrinsicBounds(drws[0], drws[1], drws[2], drws[3]);
				if (!isTablet(context))
				{
					if ((drws[0] != null) ||
						(drws[1] != null) ||
						(drws[2] != null) ||
						(drws[3] != null))
						tv.setTextSize(12);
				}
			}
		}
 	}
    
	/**
	 * Mark the menstrual period which contains the new date (or starts on it),
	 * the next period if it is in the current month, and the days from the database.
	 * @param	newDate			new date 
	 * @param	tvActual		TextView for mark actual date  
	 * @return	date of the next period
	 */
    @SuppressLint("NewApi")
	private double correctCycle(double newDate, TextView tvActual)
	 {
    	double lastDate = 0;
		// With no period on record, the dropped date becomes the last menstruation in the
		// settings.
		if (0 >= settingsFragment.lastMenstruation)
			settingsFragment.lastMenstruation = newDate;
    	
		// startCycle is aligned to the cycle around today, as load does for currentDate.
		double startCycle = settingsFragment.lastMenstruation;
		while (NOW < startCycle)
			startCycle -= settingsFragment.menstrualPeriod;
		while (settingsFragment.menstrualPeriod < (NOW - startCycle))
			startCycle += settingsFragment.menstrualPeriod;

		double firstDate = 0;
		// A date from the cycle start to one day after its usual end extends this period up to
		// that date. Any other date starts a new period lasting menstrualDuration days after it.
		// Example: start 1084, duration 5 and date 1087 mark 1084 to 1087.
		if ((startCycle <= newDate) && ((startCycle + settingsFragment.menstrualDuration + 1) >= newDate))
		{//to expand this period or just fill some days in this period
			firstDate = startCycle;
			lastDate = newDate;
		}
		else
		{//definition of first day of a cycle - this day may be in the past
			if (0.0 >= firstDate)
			{//place current day as the first
				firstDate = newDate;
				lastDate = firstDate + settingsFragment.menstrualDuration;
			}
		}
		String strDate;
		int iDay;
		int iMonth;

		// This local count shadows the 42-cell field. A length outside the minimum and maximum in
		// the settings is reset to the usual duration.
		int quantityDays = (int) (lastDate - firstDate + 1);
		if (	                			(settingsFragment.minQuantityMDays > quantityDays) || 
			(settingsFragment.maxQuantityMDays < quantityDays))
		{//limit the duration to the usual one
			lastDate = firstDate + settingsFragment.menstrualDuration;
		}
		// Each day gets blood, or prognosis in the future, unless it has one already; a clear
		// image on that day is swapped for it.
		for (double dDay = firstDate; dDay <= lastDate; dDay++)
		{
			strDate = getCorrectDate(dDay);
			iDay = (int) getDay(strDate);
			iMonth = (int) getMonth(strDate);
			TextView tv = getDayTextView(act, iDay, iMonth - 1);
			if (tv != null)
			{
				boolean bFuture = NOW < getDateFromTextView(calendarContext, tv);
				if (!isMarked(calendarContext, tv, R.drawable.small_blood) &&
					!isMarked(calendarContext, tv, R.drawable.progn_blood))
				{
					if (isMarked(calendarContext, tv, R.drawable.ic_close))
						changeOneImageToAnother(act, iDay, iDay, iMonth - 1, 
	    								bFuture?R.drawable.progn_blood:R.drawable.small_blood, 
				    					R.drawable.ic_close);
					else
						setImageForDays(act, iDay, iDay, iMonth - 1, 
									bFuture?R.drawable.progn_blood:R.drawable.small_blood, leftPosition);
					addContentDescription(tv, null, calendarContext.getString(R.string.menstruation));
				}
			}
		}
		// The dropped cell itself is marked the same way in case the range did not reach it.
		if (!isMarked(calendarContext, tvActual, R.drawable.small_blood) &&
			!isMarked(calendarContext, tvActual, R.drawable.progn_blood))
		{
			strDate = getCorrectDate(newDate);
			iDay = (int) getDay(strDate);
			iMonth = (int) getMonth(strDate);
			if (isMarked(calendarContext, tvActual, R.drawable.ic_close))
				changeOneImageToAnother(act, iDay, iDay, iMonth - 1, 
							    (NOW >= getDateFromTextView(calendarContext, tvActual))?R.drawable.small_blood:R.drawable.progn_blood, 
							    R.drawable.ic_close);
			else
				setImageForDays(act, iDay, iDay, iMonth - 1, 
						(NOW >= getDateFromTextView(calendarContext, tvActual))?R.drawable.small_blood:R.drawable.progn_blood, leftPosition);
			addContentDescription(tvActual, null, calendarContext.getString(R.string.menstruation));
		}
		//check next menstruation if so appointed day is exists on the current month of calendar
		checkMenstrualSituation(calendarContext, newDate);
		// The next period from the stored last menstruation is also marked when it starts in the
		// shown month; Month returns a 1-based month string.
		startCycle = settingsFragment.lastMenstruation;
		double nextTime = startCycle + settingsFragment.menstrualPeriod;
		int nextMonth = Integer.parseInt(Month(nextTime)) - 1; 
		if (nextMonth == month)//need mark days in the current month
		{
			for (double dDay = nextTime; dDay <= (nextTime + settingsFragment.menstrualDuration - 1); dDay++)
			{
				strDate = getCorrectDate(dDay);
				iDay = (int) getDay(strDate);
				iMonth = (int) getMonth(strDate);
				TextView tv = getDayTextView(act, iDay, iMonth - 1);
				if (tv != null)
				{
					boolean bFuture = NOW < getDateFromTextView(calendarContext, tv);
					if (!isMarked(calendarContext, tv, R.drawable.small_blood) &&
						!isMarked(calendarContext, tv, R.drawable.progn_blood))
					{
						if (isMarked(calendarContext, tv, R.drawable.ic_close))
							changeOneImageToAnother(act, iDay, iDay, iMonth - 1, 
								    				bFuture?R.drawable.progn_blood:R.drawable.small_blood, 
								    				R.drawable.ic_close);
						else
							setImageForDays(act, iDay, iDay, iMonth - 1, 
										bFuture?R.drawable.progn_blood:R.drawable.small_blood, leftPosition);
						addContentDescription(tv, null, calendarContext.getString(R.string.menstruation));
					}
				}
			}
		}
	    //highlight the days according to the database
	    for (int i = 0; i < days.length; i++)
		{
			// Each cell is then checked against the database, which is opened once per cell. mns 1
			// adds blood or prognosis, and mns 0 puts the clear image in place of either.
			TextView tv = days[i];
			double date = getDateFromTextView(calendarContext, tv);
		    strDate = getCorrectDate(date);
		    sqlDatabase db = new sqlDatabase(calendarContext, FILE_TODAY, null, FILE_TODAY_VERSION);
	        Entry entry = db.findEntry("date", strDate);
	        db.close();
			if (entry != null)
			{
				iDay = (int) getDay(strDate);
				iMonth = (int) getMonth(strDate);		
				boolean bFuture = NOW < date;
				if ((1 == entry.getMns()) && 
						!isMarked(calendarContext, tv, R.drawable.small_blood) &&
						!isMarked(calendarContext, tv, R.drawable.progn_blood))//period
                {
					if (isMarked(calendarContext, tv, R.drawable.ic_close))
						changeOneImageToAnother(act, iDay, iDay, iMonth - 1, 
	    								bFuture?R.drawable.progn_blood:R.drawable.small_blood, 
				    					R.drawable.ic_close);
					else
						setImageForDays(act, iDay, iDay, iMonth - 1, 
									bFuture?R.drawable.progn_blood:R.drawable.small_blood, leftPosition);
					addContentDescription(tv, null, calendarContext.getString(R.string.menstruation));
                } 
                else if ((entry.getMns() == 0) && 
                		!isMarked(calendarContext, tv, R.drawable.ic_close))
                {
                	/*
                	 * To mark the day not like menstrual (so it was deleted from DB),
                	 * and to do not show the red color for this day.
                	 * To place another image as not menstrual 'NO'.
                	 */
                	if (!isMarked(calendarContext, tv, R.drawable.small_blood) && 
                		!isMarked(calendarContext, tv, R.drawable.progn_blood))
                	   setImageForDays(act, iDay, iDay, iMonth - 1, R.drawable.ic_close, leftPosition);
                	else
                		changeOneImageToAnother(act, iDay, iDay, iMonth - 1, R.drawable.ic_close, 
 							    		bFuture?R.drawable.progn_blood:R.drawable.small_blood);
                }
			}
		}
		// The returned next start is computed from the stored last menstruation, not from the
		// dropped date.
		return nextTime;
	}
	
	/**
	 * Returns the first and last dates of the shown month, read from the cells at the first and
	 * last indices, or null when those indices are not set. A missing end date is replaced by the
	 * start.
	 */
	private static double [] getActualPeriod(Context context)
	{
		double[] period = null;
		if ((firstCellOfCurrentMonth >= 0) &&
			(lastCellOfCurrentMonth > firstCellOfCurrentMonth))
		{
			period = new double[]{0, 0};
			int aDay;
			TextView tv = days[firstCellOfCurrentMonth];
			if (tv != null)
			{
				aDay = getDayFromTextView(tv);
				period[0] = getDate(context, null, "" + aDay + "/" + (month + 1) + "/" + year);
			}
			tv = days[lastCellOfCurrentMonth];
			if (tv != null)
			{
				aDay = getDayFromTextView(tv);
				period[1] = getDate(context, null, "" + aDay + "/" + (month + 1) + "/" + year);
			}
		}
		if ((period != null) && (0 < period[0]) && (0 >= period[1]))
			period[1] = period[0];
		
		return period;
	}
	
	
	/**
	 * Check that an image is added already to the certain cell.
	 * It is necessary as image added on background, as added as compound image in the left or in the center.
	 * @param	context			Context field of Activity
	 * @param	tv				TextView for check marked date  
	 * @param	imageId			Id of image to check  
	 * 
	 * @return	true if date is marked with this image, false if else
	 */
	public static boolean isMarked(Context context, TextView tv, int imageId)
	{
		boolean res = false;
		if (tv != null)
		{
			Drawable drawable = tv.getBackground();
			Drawable drwForCompare = getImage(context, tv, imageId);
			Drawable drwFromResource = dialogs.getDrawable(context, imageId);
			// Five cases count as marked: a background equal to the fitted image or to a fresh
			// resource copy, or any compound slot equal to the background, the fitted image or the
			// resource copy.
			if (((drawable!= null) && areImagesEqual(drawable, drwForCompare)) ||      //place as background
				((drawable!= null) && areImagesEqual(drawable, drwFromResource)) ||    //place as background
				doesImageConsist(tv.getCompoundDrawables(), drawable) ||			     //is attached to cell
				doesImageConsist(tv.getCompoundDrawables(), drwForCompare) ||			 //is attached as drawable
  			    doesImageConsist(tv.getCompoundDrawables(), drwFromResource)) 
  			{//is attached to cell
				res = true;
  			}
		}
		return res;
	}
	
	/**
	 * Return image associated with certain ID.
	 * Will correct a size of every image associated with ID, for fit in chart. 
	 * @param	context			Context field of Activity
	 * @param	tv				TextView cell to fit the image in
	 * @param	idImage			Id of image
	 * @return	Drawable if it exists else null
	 */
	@SuppressLint("NewApi")
	private static Drawable getImage(Context context, TextView tv, int idImage)
	{
		Drawable drawable = null;
		if (context != null && tv != null)
		{
			// The four ids with cached scaled copies return those shared objects, so fitting their
			// bounds here changes them for every cell that uses them; other ids load a new
			// drawable.
			switch (idImage)
			{                                                                   
				case R.drawable.ic_close:
					drawable = drwClear;
					break;
				case R.drawable.progn_blood:
					drawable = drwCapProg;
					break;
				case R.drawable.small_blood:
					drawable = drwCap;
					break;
				case R.drawable.small_ov:
					drawable = drwOvulation;
					break;
				default:
					drawable = dialogs.getDrawable(context, idImage);
			}
			if (drawable != null)
			{
				Rect realBounds = drawable.getBounds();
				float ratio = (float) realBounds.height() / realBounds.width();
			    float drwWidth = realBounds.width();
			    float drwHeight = realBounds.height();
			    float tvWidth = tv.getWidth();
			    if (0 < tvWidth)
			    {
				    if (drwWidth > tvWidth)
				    {
				    	drwWidth = tvWidth;
				    	drwHeight = drwWidth * ratio;
				    }
			    }
			    float tvHeight = tv.getHeight(); 
			    if (0 < tvHeight)
			    {
				    if (drwHeight > tvHeight)
				    {
				    	drwHeight = tvHeight;
				    	drwWidth = drwHeight/ratio;
				    }
			    }
				realBounds.right = realBounds.left + Math.round(drwWidth);
				realBounds.bottom = realBounds.top + Math.round(drwHeight);
				drawable.setBounds(realBounds);
			}
		}
		return drawable;
	}
	
	
	/**
	 * Draw the menstrual days on a chart and number them.<br>
	 * A run of marked days that does not join the new date is marked as not menstrual.<br>
	 * @param	context			Context field of Activity
	 * @param	newDate			Date set by the user
	 */
	public static void checkMenstrualSituation(Context context, double newDate)
	{
		double firstDate = 0;
		double lastDate = 0;
		boolean bNeedPeriod = false;
		// Cells are scanned in grid order, tracking a run of cells marked with blood or prognosis
		// from firstDate to lastDate. A run only starts on a cell that is not in the future.
		for (TextView tv : days)
		{
			double date = getDateFromTextView(context, tv);
   		    if (!isMarked(calendarContext, tv, R.drawable.small_blood) &&
   		    	!isMarked(calendarContext, tv, R.drawable.progn_blood))
   		    {//finish date of what has been high lighted
				if (0 < firstDate)
				{
					// A run that contains newDate is kept, and the scan stops there.
					if (bNeedPeriod)
						return;
					String strNewDate = getCorrectDate(newDate);
					int newDay = (int) getDay(strNewDate);
					int newMonth = (int) (getMonth(strNewDate) - 1);

					String strFirstDate = getCorrectDate(firstDate);
					String strLastDate = getCorrectDate(lastDate);
					int firstDay = (int) getDay(strFirstDate);
					int firstMonth = (int) (getMonth(strFirstDate) - 1);
					int lastDay = (int) getDay(strLastDate);
					int lastMonth = (int) (getMonth(strLastDate) - 1);
					// A run that newDate joins is also kept. That is the case when newDate is this
					// first unmarked cell and falls the day after the run, possibly the 1st after
					// a month end, or when newDate is the day before the run's first day.
					if (((newDate == date) && ((newMonth == lastMonth) && (lastDay == (newDay - 1)) ||
											 ((newMonth == ((lastMonth + 1))) && (lastDay == getDaysInMonth(strLastDate)) && (1 == newDay)))) || 
						(((newMonth == firstMonth) && ((firstDay - 1) == newDay)) ||
							(((newMonth == firstMonth - 1) && (newDay == getDaysInMonth(strNewDate)) && (1 == firstDay))))) 
					{ //if this next day 
						return;
					}
					
					// Any other run is turned into not-menstrual. When the last day number is
					// below the first, the run crosses a month end and is split at it.
					if (lastDay >= firstDay)
						changeOneImageToAnother(context, firstDay, lastDay, firstMonth, R.drawable.ic_close, R.drawable.small_blood);
					else
					{//set value from firstDate in the month of firstDate, and set value from 1 to lastDate of lastDate 
						changeOneImageToAnother(context, firstDay, (int) getDaysInMonth(strFirstDate), firstMonth, R.drawable.ic_close, R.drawable.small_blood);
						changeOneImageToAnother(context, 1, lastDay, lastMonth, R.drawable.ic_close, R.drawable.small_blood);
					}
					// After converting, the scan goes on to find further runs.
					firstDate = 0;
					lastDate = 0;
				}
			}
   		    else
   		    {
   		    	if (0 >= firstDate)
   		    	{
   		    		if (NOW >= date) //set first date of period only in the past
   	   	    		firstDate = date;
   		    	}
	   		    if (newDate == date)
	   		    	bNeedPeriod = true;
   		    	lastDate = date;
			}
			// While a run grows, its days are numbered again from 1 at every step, so the labels
			// stay in order.
			if ((0 < firstDate) && (0 < lastDate))
			{
				int dayMenstruation = 1;
				for (double aDate = firstDate; aDate <= lastDate; aDate++)
				{
					setMenstruation(context, aDate, dayMenstruation);
					dayMenstruation++;
				}
			}
		}
	}
	
	/**
	 * Remember a mark of the day cell.<br>
	 * Sets '1' in the binary string of the cell at position + 1
	 * (at the first position is the start mark).<br>
	 * 0-5 - her biorhythms, 6-11 - his biorhythms, 12 - ovulation, 13 - girl, 14 - boy.<br>
	 *                                    
	 * @param 	tv		 day cell
	 * @param 	position position of the mark
	 */
	private static void fixValue(TextView tv, int position)
	{
		int tableNumber = tv.getId() - R.id.txt1;
		// Cells whose index is outside tableSave are ignored. Example: value 1 is "1"; position 0
		// appends "1", giving "11" = 3; position 2 on "11" appends "0" then "1", giving "1101" =
		// 13.
		if (tableNumber < tableSave.length)
		{
			int value = tableSave[tableNumber];
			String strBinary = Integer.toBinaryString(value);
			for (int i = 1; i <= position + 1; i++)//at the first position is the mark
			{
				if (i >= strBinary.length())
				{//add to string values of '0' before setting '1' on desired position
					if (i == position + 1)
						strBinary = strBinary + '1';
					else
						strBinary = strBinary + '0';
				}
				else if (i == position + 1)
					strBinary = strBinary.substring(0, position + 1) + '1' + strBinary.substring(position + 2);
			}
			value = StringFromBinaryToInt(strBinary);
			tableSave[tableNumber] = value;
		}
	}
	
	/**
	 * Converts binary String to integer without sign
	 * @param str  binary represented String
	 * @return	integer value
	 */
	@SuppressLint("NewApi")
	public static int StringFromBinaryToInt(String str)
	{
		int res = 0;
		if (str.length() > 0)
		{
			// Leading zeros are stripped down to one character, and an empty string yields 0.
			// Integer.parseInt throws NumberFormatException when the value exceeds an int.
			while (('0' == str.charAt(0)) && (1 < str.length()))//skip leading zeros
				str = str.substring(1);
			res = Integer.parseInt(str, 2);
		}
		return res;
	}
	
	//clear each cell
	@SuppressLint("NewApi")
	public static void setUnmarked(Context context, TextView tv)
	{
		// Text colour, border, images, clickability, description, size and top-start gravity all
		// return to their defaults, so load can redraw from scratch.
		tv.setTextColor(dialogs.getColor(context, R.color.myColorBrownLight));
		tv.setBackgroundResource(R.drawable.table_border);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		tv.setClickable(true);
		tv.setContentDescription("");
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.TOP | Gravity.START); 
	}
	
	/**
	 * Refreshes the header, stores the cell date in TalnoLor.needDate and adds again the images
	 * recorded in the cell's mark bits. String index i after the lead 1 maps as follows: 1 to 6
	 * and 7 to 12 are the six biorhythm faces for her and for him, 13 is ovulation, 14 girl and 15
	 * boy. Her bits, ovulation and girl colour the text red, the rest blue, and today's colour
	 * overrides both.
	 */
	@SuppressLint("NewApi")
	private static void SelectDay(Context context, TextView tv)
	{
		setDateTitle(context, tvTitle);
		double date = getDateFromTextView(context, tv);
        String strDate = com.talnolor.TalnoLor.getCorrectDate(date);
        int needMonth = (int) (TalnoLor.getMonth(strDate) - 1);
        int needDay = (int) TalnoLor.getDay(strDate);
        TalnoLor.needDate = date;
		int number = tv.getId() - R.id.txt1;
		if ((number >= 0) && (tableSave.length > number))
		{
			String strBinary = Integer.toBinaryString(tableSave[number]);
			for (int i = 1; i < strBinary.length(); i++)//at the first position is the mark
				if ('1' == strBinary.charAt(i))
				{
					if (((1 <= i) && (7 > i)) ||
						((13 <= i) && (15 > i)))
						tv.setTextColor(dialogs.getColor(context, R.color.myColorRed));
					else 
						tv.setTextColor(dialogs.getColor(context, R.color.myColorBlue));
					switch (i)
					{
					case 1:
					case 7:
						setImageForDays(context, needDay, needDay, needMonth, R.drawable.phys_fun, leftPosition);
						break;
					case 2:
					case 8:
						setImageForDays(context, needDay, needDay, needMonth, R.drawable.phys_sad, leftPosition);
						break;
					case 3:
					case 9:
						setImageForDays(context, needDay, needDay, needMonth, R.drawable.emo_fun, leftPosition);
						break;
					case 4:
					case 10:
						setImageForDays(context, needDay, needDay, needMonth, R.drawable.emo_sad, leftPosition);
						break;
					case 5:
					case 11:
						setImageForDays(context, needDay, needDay, needMonth, R.drawable.int_fun, leftPosition);
						break;
					case 6:
					case 12:
						setImageForDays(context, needDay, needDay, needMonth, R.drawable.int_sad, leftPosition);
						break;
					case 13:
						setImageForDays(context, needDay, needDay, needMonth, R.drawable.small_ov, leftPosition);
						break;
					case 14:
						setImageForDays(context, needDay, needDay, needMonth, R.drawable.small_girl, leftPosition);
						break;
					case 15:
						setImageForDays(context, needDay, needDay, needMonth, R.drawable.small_boy, leftPosition);
						break;
					}
				}
		}
		if (date == NOW)
			tv.setTextColor(dialogs.getColor(context, biorhythm.colorReper));
	}
	
	/**
	 * Asks, with an enlarged image, whether to refuse the mark shown on a cell. The negative
	 * button, labelled confirm, only closes. The positive button, labelled refuse, swaps blood for
	 * clear or clear for blood, stores an entry with mns 0 or 1 accordingly and rechecks the runs.
	 * Callers in this file pass only small_blood or ic_close, and an open dialog is dismissed
	 * first.
	 */
	@SuppressLint("NewApi")
	public static void YesOrNo(final Context context, 
							   final TextView tv, 
							   final int imageId)
	{
		if ((alert != null) && (alert.isShowing()))
			dialogs.dismissDialog(unwrap(context), alert);
	    View imageIncrease = dialogs.getIncreaseChart(context, context.getDrawable(imageId), context.getString(R.string.refuse) + "?");
		if (imageIncrease != null)
		{
			AlertDialog.Builder builder = dialogs.dialogCrypto(context, null, null);
			builder.setView(imageIncrease);
		    builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() 
			{	
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					dialog.cancel();
				}
			})
	    	.setNegativeButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() 
		    {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			})
	    	.setPositiveButton(context.getString(R.string.refuse), new DialogInterface.OnClickListener() 
		    {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
					double date = getDateFromTextView(context, tv);
			        String strDate = com.talnolor.TalnoLor.getCorrectDate(date);
			        int needMonth = (int) (TalnoLor.getMonth(strDate) - 1);
			        int needDay = (int) TalnoLor.getDay(strDate);
			        Entry entry;
				    sqlDatabase db = new sqlDatabase(calendarContext, FILE_TODAY, null, FILE_TODAY_VERSION);
        	        entry = null;
        	        if(R.drawable.small_blood == imageId)
	        		{
        	        	changeOneImageToAnother(context, needDay, needDay, needMonth, R.drawable.ic_close, imageId);
        	        	entry = new Entry(-1, strDate, 0);
			        }
	        		else if (R.drawable.ic_close == imageId)
        			{
	        			changeOneImageToAnother(context, needDay, needDay, needMonth, R.drawable.small_blood, imageId);
        	        	entry = new Entry(-1, strDate, 1);
        			}
        	        db.updateEntry(entry);
        	        db.close();
        	        checkMenstrualSituation(context, date);
				}
			});
			alert = builder.create();
		    alert.show();
	        // The buttons exist only after show, so styling comes after it.
	        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setBackgroundResource(R.drawable.button_design);
            button.setTextColor(dialogs.getColor(context, R.color.myColorYellow));
            if (isTablet(context))
            	button.setTextSize(22);
            Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            buttonNegative.setBackgroundResource(R.drawable.button_design);
            buttonNegative.setTextColor(dialogs.getColor(context, R.color.myColorYellow));
            if (isTablet(context))
				buttonNegative.setTextSize(22);
	        ViewGroup groupButtons = (ViewGroup) buttonNegative.getParent();
	        groupButtons.setBackgroundColor(dialogs.getColor(context, R.color.violet_light));
		}
	}
	
    /**
     * Asks whether to add a calendar event for date and writes it on OK. With a stored calendar it
     * asks plainly. Otherwise several calendars give a single-choice list with the first
     * preselected and stored, one calendar appends its name, and none shows a message and returns.
     * Dates of 0 or less do nothing, and the event text is strNotes, not the question.
     */
    public static void aboutReminder(final Context context, String strTitle, String strMessage, final double date)
	{
    	if (0 >= date)
    		return;
    	String strQuestion = strTitle;									
        if (strQuestion != null)
        {
        	strQuestion += " " + getCorrectDate(date) + "?";									
        }
        final ArrayList<String[]> listCalendars = calendarFragment.getCalendar(context);
        AlertDialog.Builder builder;
        if ((settingsFragment.calendarId != null) && (settingsFragment.calendarId.length() > 0) &&
        	(settingsFragment.calendarName != null) && (settingsFragment.calendarName.length() > 0))
		{
	    	builder = dialogs.dialogCrypto(context, strQuestion, strMessage);
		}
        else
        {
			if ((listCalendars != null) && (1 < listCalendars.size()))
			{
				ArrayList<String> items = new ArrayList<>();
				for (String[] calendarRow : listCalendars)
					items.add(calendarRow[1]);
				settingsFragment.calendarId = listCalendars.get(0)[0];
				settingsFragment.calendarName = listCalendars.get(0)[1];
				strQuestion = "\n" + strQuestion;									
				builder = dialogs.singleChoice(context, alertKeyboard.cases(items), null, context.getString(R.string.calendarChoice), strQuestion);
			}
			else if ((listCalendars != null) && 
					 (1 == listCalendars.size()) &&
					 (listCalendars.get(0)[0].length() > 0))
			{
			    strQuestion += " (" + listCalendars.get(0)[1] + ")";	
				builder = dialogs.dialogCrypto(context, strQuestion, strMessage);
			}
			else if ((listCalendars == null) || 
					 (listCalendars.size() <= 0) || 
					 ((1 == listCalendars.size()) && (listCalendars.get(0)[0].length() <= 0)))
			{
				TabsPager.messageAbout(context, null, context.getString(R.string.noCalendar));
				return;
			}
			else
			{
				builder = dialogs.dialogCrypto(context, strQuestion, strMessage);
			}
        }
    	builder.setCancelable(false)
    		   .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() 
	    	   {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			})
	    	   .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() 
	    	   {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
					// On failure the stored calendar is forgotten, the error is shown and the
					// dialog opens again with the error as its message, so the user can pick
					// another calendar or cancel.
					String strError = setReminder(context, date, settingsFragment.calendarId, strNotes);
					if (strError != null)
					{
						settingsFragment.calendarId = null;
						settingsFragment.calendarName = null;
						TabsPager.messageAbout(context, "\n" + strError, null);
						aboutReminder(context, null, strError, date);
					}
				}
			});
        AlertDialog alDialog = builder.create();
        alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        								WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alDialog.show();
        Button button = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setBackgroundResource(R.drawable.button_design);
        button.setTextColor(dialogs.getColor(context, R.color.myColorYellow));
        if (isTablet(context))
        	button.setTextSize(35);
        Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setBackgroundResource(R.drawable.button_design);
        buttonNegative.setTextColor(dialogs.getColor(context, R.color.myColorYellow));
        if (isTablet(context))
        	buttonNegative.setTextSize(35);

        // In the list form, each tap stores that row's id and name as the chosen calendar.
        ListView list = alDialog.getListView();
        if (list != null)
        {
        	list.setItemsCanFocus(false);
			list.setBackgroundResource(R.drawable.uwood);
        	list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        	list.setItemChecked(0, true);
        	list.requestFocus();
        	list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					settingsFragment.calendarId = listCalendars.get(position)[0];
					settingsFragment.calendarName = listCalendars.get(position)[1];
				}
			});
        }
	}
    
    	/**
	     * Read the existing calendars from the calendar content provider
	     * @return Array of calendar id and names
	     */
	    public static ArrayList<String[]> getCalendar (Context context) 
		{
		    ArrayList<String[]> listOfCalendars = new ArrayList<>();
		    String[] projection = {"_id", "calendar_displayName"};
		    Uri UriCalendars = Uri.parse("content://com.android.calendar/calendars");
		    Cursor cursor = null;
		    try
		    {
			    cursor = context.getContentResolver().query(UriCalendars, projection, null, null, null);
		    }
		    catch (Exception ex) {}
		    // Null comes back when the query fails, finds no rows or a row cannot be read;
		    // otherwise each row gives an id and display-name pair.
		    if (cursor != null)
		    {
			    if (cursor.moveToFirst()) 
			    {
			    	boolean moveToNext;
			    	do
			    	{
			    		try
					    {
						    String [] strCalendar = new String[]{"", ""};
						    strCalendar[0] = cursor.getString(cursor.getColumnIndex(projection[0]));
						    strCalendar[1] = cursor.getString(cursor.getColumnIndex(projection[1]));
						    listOfCalendars.add(strCalendar);
						    moveToNext = cursor.moveToNext();
					    }
					    catch (Exception ex)
					    {
					    	listOfCalendars = null;
					    	break;
					    }
			    	}
				    while (moveToNext);
			    }
			    else
			    {
			    	listOfCalendars = null;
			    }
			    cursor.close();
		    }
		    else
		    	listOfCalendars = null;
		    
		    return listOfCalendars;
	    }

	    /**
	     * Add the event to the calendar
	     * @param context
	     * @param date date of event
	     * @param cId	id of the calendar in which to set the event
	     * @param strText text of event
	     * 
	     * @return null	 if operation is OK
	     * 		   else error as String 
	     */
	    @SuppressLint({ "InlinedApi", "NewApi" })
	    public static String setReminder(Context context, double date, String cId, String strText)
		{
		    // Without calendar read permission, it asks for the permission and reports an error,
		    // which makes aboutReminder offer the dialog again.
		    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) 
		    {
		    	/* Request for permission if was not have earlier*/
				TabsPager.requestMultiplePermissions(context, new String[]{Manifest.permission.READ_CALENDAR});
				return context.getString(R.string.errorCalendar);
		    }
			String strDate = getCorrectDate(date);
		    int year = (int) getYear(strDate);
		    int month = (int) (getMonth(strDate) - 1);
		    int day = (int) getDay(strDate);
		    
		    // The shared calendar field is reused, so afterwards it holds the reminder date at
		    // 19:00 local time.
		    calendar.set(year, month, day, 19, 0);
		    long dateInMSec = calendar.getTimeInMillis();
		    
		    // Without a calendar id, the system event editor opens with the values filled in, and
		    // the user saves the event there.
		    if((cId == null) || (cId.length() <= 0))
		    {
			    Intent intent = new Intent(Intent.ACTION_EDIT);
			    intent.setType("vnd.android.cursor.item/event");
			    intent.putExtra("beginTime", dateInMSec);
			    intent.putExtra("allDay", true);
			    intent.putExtra("rrule", "FREQ=DAILY;COUNT=1");
			    intent.putExtra("endTime", dateInMSec + 1 * 60 * 1000);
			    intent.putExtra("title", context.getString(R.string.dun));
			    intent.putExtra("description", strText);
			    context.startActivity(intent);
		    }
		    else
		    {
			    try
			    {
			        ContentResolver contentResolver = context.getContentResolver();
			        // With an id, the event is inserted directly as a one-minute all-day event. An
			        // alert reminder with the provider's default minutes is then attached to the
			        // new event id taken from the returned URI.
			        ContentValues event = new ContentValues();
			        event.put(CalendarContract.Events.DTSTART, dateInMSec);
			        event.put(CalendarContract.Events.DTEND, dateInMSec + 1 * 60 * 1000);			//add 1 minute
			        event.put(CalendarContract.Events.TITLE, context.getString(R.string.dun));
			        event.put(CalendarContract.Events.DESCRIPTION, strText);
			        event.put(CalendarContract.Events.CALENDAR_ID, cId);
			        event.put(CalendarContract.Events.ALL_DAY, true);	// all day, time is ignored
			        event.put(CalendarContract.Events.HAS_ALARM, true);	// reminder is set
			    	event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

			        Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, event);
			        if (uri == null)
			        	return context.getString(R.string.errorCalendar);
			        	
			        long eventID = Long.parseLong(uri.getLastPathSegment());
			        // add reminder at the time of event
			        ContentValues values = new ContentValues();
			        values.put(CalendarContract.Reminders.EVENT_ID, eventID);
			        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			        values.put(CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.MINUTES_DEFAULT);
			        contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
			    }
			    catch (Exception e) 
			    {
		        	return context.getString(R.string.errorCalendar);
			    }
		    }
		    return null;
		}
    
	/**
	 * Starts a drag of the drop image on touch down. The view's tag becomes plain-text clip data,
	 * and the view is both the local state and imageDropped. A hint label shows below the image
	 * until the drop removes it, and other actions are not consumed.
	 */
	private class onImageTouchListener implements View.OnTouchListener
    {
		@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean bConsumed = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				imageDropped = (ImageView) v;
				ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
				String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
				ClipData data = new ClipData(v.getTag().toString(), mimeTypes, item);
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(imageDropped);
		        v.startDrag(data, //the data to be dragged
		                    shadowBuilder, //the drag shadow builder
		                    v, //local state
		                    0 //flags
		                    );

		        tvNotice = new TextView(calendarContext);
		        tvNotice.setText(calendarContext.getString(R.string.menstruation));
		        tvNotice.setBackgroundResource(R.drawable.text_on_violet);
		        tvNotice.setTextColor(dialogs.getColor(calendarContext, R.color.myColorYellow));

		        RelativeLayout.LayoutParams paramsNotice = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        paramsNotice.addRule(RelativeLayout.BELOW, R.id.cap__cap);
		        tvNotice.setLayoutParams(paramsNotice);
		        rl.addView(tvNotice);

		        bConsumed = true;
			}
			return bConsumed;
		}
    }
}
