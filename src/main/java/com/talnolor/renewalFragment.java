/*
 * Shows a day-range diagram of conception probability or blood age, and lets the user change it.
 * The visible range is kept in the static start and end fields. onCreateView wires the controls
 * and calls reset, which sets the factor flags and the title, picks the range and has compGraphics
 * render the bitmap on a worker thread and post it through a Handler. Touch gestures shift or
 * scale start and end and redraw at once. The forecast button leads from dialogPrs to compDates,
 * which gathers boy and girl dates off the main thread and then calls chooseDate or putText. The
 * static calculators build the probability arrays and share the static probability field and the
 * factor flags.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fragment that displays the blood renewal diagram for child conception,
 * optionally combined with the menstrual cycle, biorhythms and fertility.
 */
public class renewalFragment extends Fragment
{	
	/**
	 * Check boxes for the additional factors of the diagram.
	 */
	private static CheckBox chBoxBiorhythm;
	private static CheckBox chBoxFertility;
	private static CheckBox chBoxOvulation;
	
	/**
	 * A context for the fragment.
	 */
	public static Context fragmentContext;
	
	/**
	 * Controls of the fragment.
	 */
	private static ImageButton imButtonForecast;
	/**
	 * imView is read by reset, compGraphics, compDates and the pan listener, and all of them
	 * assume onCreateView has already assigned it.
	 */
	private static ImageView imView;
	private static RelativeLayout rl;
	/**
	 * Passed to calendarFragment.setDateTitle on every reset.
	 */
	private static TextView selectedDate;
	private static TextView tvTitle;
	
	/**
	 * Bitmap of the diagram.
	 */
	protected static Bitmap bitmap = null;

	/**
	 * Start and end of the displayed period in days.
	 */
	public static double start = 0.0, end = 0.0;	
	
	/**
	 * Probability of the last computed gender.
	 */
	private static int probability = 0;
	
	/**
	 * General chart settings.
	 */
	public static boolean bPlusBiorhythm = true, bPlusMenstrualCycle = true, bPlusFertility = true;
	
	/**
	 * The final lists of dates favorable to conception.
	 */
	public static ArrayList<String> mother = null, father = null, equalProb = null, boys = null, girls = null;
	
	/**
	 * Auxiliary variables.
	 */
	private static TextView[] tvForecast = null;
	
	/**
	 * Inflated by dialogPrs and read by onTouchSuggListener, so the custom keyboard can only
	 * attach after dialogPrs has built its view.
	 */
	private static KeyboardView keyboardView = null;
	/**
	 * Recreated on every touch-down in the percentage field. Its popup is dismissed on any text
	 * change and on either dialog button.
	 */
	private static cryptoKeyboard keyboardAlert = null;
	
	/**
	 * Taken from imView in onCreateView. While it is alive, reset adds a one-shot layout listener
	 * to it; otherwise reset draws at once.
	 */
	private static ViewTreeObserver viewObserver = null;
	
	/**
	 * Gender of the child for the current request. Default is boy.
	 */
	static int intGender = TalnoLor.boy;
	/**
	 * Range picked in chooseDate and filled by clearDates. Index 0 is the first date, and index 1
	 * is the second date or -1.0 when the entry holds a single date.
	 */
	static double[] time = new double[2];
	
	/**
	 * Per-instance memory of the last clicked view. Because of it, the forecast button's hint
	 * toast appears only on its first click, and later clicks open the dialog directly.
	 */
	private View lastFocus = null;
	
	/**
	 * Initialize the visual display of the fragment.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		 // Initialize the visual display of the fragment.
		 View rootView = inflater.inflate(R.layout.renewal, container, false);
		 
		 // With a null container nothing is looked up or wired and reset is not called, so the
		 // static controls keep whatever values they already had.
		 if(null != container)
		 {		// Get the context of the fragment.
			  fragmentContext   = container.getContext();
			  
			  selectedDate = (TextView)rootView.findViewById(R.id.selectedDate);
		    
			  // Set the type of the diagram.
			  TalnoLor.modeGraphics =  0.0 < settingsFragment.motherBD && 0.0 < settingsFragment.fatherBD ? TalnoLor.iMode_probability : TalnoLor.iMode_blood_age;
			  
			  // Initialize a relative layout for working with controls.
			  rl = (RelativeLayout) rootView.findViewById(R.id.RL);
			  
			  // Initialize the title for the diagram.
			  tvTitle = (TextView)rootView.findViewById(R.id.title_diagram);
			  
			  imButtonForecast = (ImageButton)rootView.findViewById(R.id.imButtonForecast); 
			  // The forecast button is shown only for the first type of diagram.
			  if(TalnoLor.iMode_probability == TalnoLor.modeGraphics)	imButtonForecast.setVisibility(View.VISIBLE);
			  else					imButtonForecast.setVisibility(View.GONE);			  
				
			  // Assign the handler button.
			  imButtonForecast.setOnClickListener(new View.OnClickListener()  
			  {	 			
				 @SuppressLint("HandlerLeak") @Override
				 public void onClick(View view)
				 {			  
					 // Show a hint once per focused control.
					 if(lastFocus !=  view)
					 {
						 lastFocus = view;
						 new MyToast(view.getContext(), view.getContentDescription().toString()).MakeToast(view);
					 }
					 
					 // Opens the minimum-probability and gender dialog; its Done button starts
					 // compDates for the chosen gender.
					 dialogPrs(fragmentContext, fragmentContext.getString(R.string.probability_minimum));				      
				 }
			  });			  
			  			  
			  // Initial states come from the static flags before any listener is attached, so no
			  // hint or reset fires here.
			  chBoxBiorhythm = (CheckBox)rootView.findViewById(R.id.chBoxBiorhythm);
			  chBoxBiorhythm.setChecked(bPlusBiorhythm);
			  
			  chBoxOvulation = (CheckBox)rootView.findViewById(R.id.chBoxOvulation);
			  chBoxOvulation.setChecked(bPlusMenstrualCycle);
			  
			  chBoxFertility = (CheckBox)rootView.findViewById(R.id.chBoxFertility);
			  chBoxFertility.setChecked(bPlusFertility);
			  
			  // Listeners are attached only when both parents are used. The repeated setChecked
			  // calls pass the value already set, and CompoundButton notifies only on a real
			  // change, so they do not trigger onCheckedToAdd.
			  if(TalnoLor.iBoth == TalnoLor.modeParent)
			  {	chBoxBiorhythm.setOnCheckedChangeListener(new onCheckedToAdd());
			    chBoxBiorhythm.setChecked(bPlusBiorhythm);
			    
			    chBoxOvulation.setOnCheckedChangeListener(new onCheckedToAdd());
			    chBoxOvulation.setChecked(bPlusMenstrualCycle);
			    
			    chBoxFertility.setOnCheckedChangeListener(new onCheckedToAdd());
			    chBoxFertility.setChecked(bPlusFertility);}
			  else
			  {
				// In single-parent mode the factor boxes are hidden, but reset later recomputes
				// their visibility from the stored dates alone.
				chBoxBiorhythm.setVisibility(View.GONE);
				chBoxOvulation.setVisibility(View.GONE);  
				chBoxFertility.setVisibility(View.GONE);
			  }
			  
			  // The listener's draw mode is fixed here from modeParent. onCheckedToAdd later
			  // forces modeParent to both, but this listener keeps the mode it was created with.
			  imView = (ImageView)rootView.findViewById(R.id.diagram);
			  imView.setOnTouchListener(new OnImageTouchListener(fragmentContext, TalnoLor.iBoth == TalnoLor.modeParent ? TalnoLor.iMode_probability : TalnoLor.iMode_blood_age));
			  
			  // Initialize the observer.
			  viewObserver = imView.getViewTreeObserver();
			  
			  // Reset properties charts.
			  reset(fragmentContext);
		}
		 
		 return rootView;
	}	
	
	/**
	 * Handles dragging and pinch zooming of the diagram.
	 */
	public static class OnImageTouchListener implements View.OnTouchListener 
	{
		/**
		 * Touch-down position. Pan offsets and click travel are measured from it, and it is set
		 * only on ACTION_DOWN.
		 */
		PointF startPoint = new PointF();		
		PointF midPoint 				= new PointF();
		
		// Variable to set the context.
		Context            imageContext = null;
		
		// Variable to set the display mode.
		int iMode = TalnoLor.iMode_nothing;
		
		/**
		 * The maximum duration of a contact, 
		 * during which it is still regarded as a click, in milliseconds.
		 */
		int click_maximal_time = 200;
		
		/**
		 * The maximum offset during a contact 
		 * at which it is still regarded as a click, in pixels.
		 */
		int click_maximal_distance = 15;
		
		// The time of contact.
		private long timePress = -1;
    
        /**
         * Finger spacing captured at ACTION_POINTER_DOWN; the zoom scale is the current spacing
         * divided by it.
         */
        float oldDist = 1;
	    
	    // 0 - none, 1 - drag, 2 - zoom.
	    int mode = TabsPager.NONE;
	    
		public OnImageTouchListener(Context context, int iMode) 
		{
			imageContext = context;
			
			this.iMode = iMode;
		}
		
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Width of the visible range in days, taken before any branch changes start or end.
			// Pan and zoom steps are fractions of it.
			double period =  end - start;
				
			// Masking with ACTION_MASK drops the pointer index bits, so second-finger down and up
			// events match the POINTER cases.
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{					
				case 	MotionEvent.ACTION_DOWN:
					
		            startPoint.set(event.getX(), event.getY());
		            
		            // Every touch starts as a drag; only a second finger more than 10 px away
		            // switches to zoom.
		            mode      = TabsPager.DRAG;
		            timePress = System.currentTimeMillis();		            
		            
		            return true;
		            
			    case 	MotionEvent.ACTION_UP:
			    {  
			        float	x = event.getX(), y = event.getY();
			        // Elapsed time since touch-down. A click needs both this below
			        // click_maximal_time and a travel, measured through TabsPager.distance, below
			        // click_maximal_distance.
			        long duration = System.currentTimeMillis() - timePress;
			        
			        // If the interval between the touch and release is less than click_maximal_time milliseconds, 
		            // and the offset between these points is less than click_maximal_distance pixels, then the event is a click.		            
		            if(duration < click_maximal_time && click_maximal_distance > TabsPager.distance(imageContext, startPoint.x, startPoint.y, x, y))
		            {
		            	// A click stores the tapped x in TalnoLor.reper and clears
		            	// TalnoLor.needDate, then redraws the same range. Any Throwable from
		            	// rendering is swallowed and leaves the previous image.
		            	TalnoLor.reper     = startPoint.x;
		            	TalnoLor.needDate = 0.0;
		            	
					    try
					    {
					    	// Displaying data in the chart.
						    ((ImageView)v).setImageBitmap(TabsPager.makeGraphics(imageContext, start, end, iMode));
					    } catch (Throwable e) {}			    		
		            }
			    }
					
			    // ACTION_UP leaves the switch here, so mode is set back to NONE below.
			    break;
				
				case MotionEvent.ACTION_MOVE:

				if(mode == TabsPager.DRAG)
				{
					// Dragging clears TalnoLor.reper before the range moves.
					TalnoLor.reper = 0.0;
					
					// The offset is taken from the touch-down point, which move events do not
					// update. Each move event therefore shifts the range again by the whole
					// displacement so far.
					float deltaX = event.getX() - startPoint.x;
					
					if(0.0f != deltaX)
					{
						// proportion is width over offset, so the shift is period * deltaX / (10 *
						// width). Example: width 1000 px, deltaX 100 px and period 300 days give
						// proportion 10 and a shift of 3 days, so dragging right moves both bounds
						// 3 days earlier.
						float proportion = imView.getWidth() / deltaX;
						 
						double partOfPeriod = period / (10.0f * proportion);
						
						start -= partOfPeriod;
						end    -= partOfPeriod;
				        	
						// Clamps the range to the parents' limits before it is drawn.
						checkingStartEnd();				   				   
						try
						{
							((ImageView)v).setImageBitmap(TabsPager.makeGraphics(imageContext, start, end, iMode));
						} catch (Throwable e) {}			   			   			  
					}
				}
				else if(mode == TabsPager.ZOOM)
				{
					 // spacing reads pointer 1, which a single remaining finger lacks. The
					 // exception then leaves newDist at 0 and the step is skipped.
					 float newDist = 0.0f; try{ newDist = spacing(event); } catch(Exception e){}
		   	    	
			         // A spacing under 10 px or a zero baseline is ignored; the zero test also
			         // keeps the division below defined.
			         if(0.0f != newDist && 0.0f != oldDist && 10.0f < newDist)
			         {			 
		        		 float scale = newDist / oldDist;
		        		 
			        	 // The step shrinks as the fingers spread: with period 300 and the spacing
			        	 // doubled (scale 2), the step is 1.5 days.
			        	 double partOfPeriod = period / (100.0f * scale);
			         
			        	 // When today's date is inside the range, zoom keeps it centred.
			        	 // Continuing the example, spreading gives period 297, so start becomes
			        	 // currentDate - 148.5 and end becomes currentDate + 148.5. Otherwise both
			        	 // ends move in by the step on a spread and out on a pinch.
			        	 if(start <= calendarFragment.currentDate && end >= calendarFragment.currentDate)
			        	 {
			        		period = newDist > oldDist ? period - (2.0 * partOfPeriod) : period + (2.0 * partOfPeriod);
			        		
			        		start = calendarFragment.currentDate - period / 2.0;
			        		end   = calendarFragment.currentDate + period / 2.0;
			        	 }
			        	 else
			        	 {
			        		if(newDist > oldDist){ start +=  partOfPeriod; end -=  partOfPeriod; }
			        		else			     { start -= partOfPeriod; end += partOfPeriod; } 
			        	 }													   	     
			         
			   	         checkingStartEnd();
			   	         
			   	         try
			   	         { 
			   	        	 ((ImageView)v).setImageBitmap(TabsPager.makeGraphics(imageContext, start, end, iMode));
			   	         } catch (Throwable e) {}
			         }
				}			
				
			    return true;
	            // Sets a reference point for the positioning of two fingers.
	            case MotionEvent.ACTION_POINTER_DOWN:
	            	try
			        { oldDist = spacing(event); } catch(Exception e){}			        
			        // The zoom baseline is used only if the fingers are more than 10 px apart;
			        // otherwise the gesture stays a drag.
			        if(10f < oldDist)
			        {	midPoint(midPoint, event);
			            mode = TabsPager.ZOOM; }
			        return true;
	            // Lifting the second finger, like ACTION_UP, breaks out to reset the mode to NONE,
	            // which ends the zoom until a new down event.
	            case MotionEvent.ACTION_POINTER_UP:
	            	break;
	            // Other actions, such as cancel, are consumed without changing the mode.
	            default:
	            	return true;
	        }
	         
			// The finger was raised off the screen.
			mode = TabsPager.NONE;
			return true;
		}
		
		/**
		 * Determine the distance between two points of contact.
		 */
        private float spacing(MotionEvent event) 
        {
           // Euclidean distance in pixels between pointers 0 and 1. It throws when fewer than two
           // pointers are present, and every caller catches that.
           float x = event.getX(0) - event.getX(1);
           float y = event.getY(0) - event.getY(1);
           return (float)Math.sqrt(x * x + y * y);
		}
       
        /**
         * Middle point between the two points of contact.
         */
       private void midPoint(PointF point, MotionEvent event) 
       {
           // Averages the coordinates of the first two pointers into the given PointF.
           float x = event.getX(0) + event.getX(1);
           float y = event.getY(0) + event.getY(1);
           point.set(x / 2f, y / 2f);
       }
	    
       /**
        * Keeps the displayed period within the parents' limits.
        */
       private void checkingStartEnd()
       {
    	   // Upper bound: the mother's birth day plus maxMotherAge when known, lowered to the
    	   // father's birth day plus maxFatherAge when that is earlier. With neither date known it
    	   // equals end and clamps nothing.
    	   double finish = 	0.0 < settingsFragment.motherBD ? settingsFragment.motherBD + TalnoLor.maxMotherAge : renewalFragment.end;
   						   finish = 0.0 < settingsFragment.fatherBD && finish > settingsFragment.fatherBD + TalnoLor.maxFatherAge ?  settingsFragment.fatherBD + TalnoLor.maxFatherAge : finish;  
   		
			    if(renewalFragment.end > finish)               end	= finish;
			    
			    // Lower bound: the later of fatherCD and motherCD, with start used in place of
			    // motherCD when motherCD is not positive.
			    double init = 0.0 < settingsFragment.motherCD ? settingsFragment.motherCD : renewalFragment.start; init = (init < settingsFragment.fatherCD  ? settingsFragment.fatherCD : init);
			     
			    if(renewalFragment.start < init) start = init;
			    
			    // Keeps at least 10 days between the bounds. Example: with init 100, finish 500,
			    // start 495 and end 500, end - 10 = 490 exceeds init, so start becomes 490. If end
			    // - 10 is not above init, end is pushed to start + 10 when that stays below
			    // finish; if neither fits, the range stays narrower.
			    if(renewalFragment.start > renewalFragment.end - 10.0f)
			    {	
			    	if(renewalFragment.end - 10.0f > init) start =  renewalFragment.end - 10.0f;
			    	else
			    	if(renewalFragment.start + 10.0f < finish)  end = renewalFragment.start + 10.0f;					            
			    }	         
       }
	}
	
	/**
	 * Is responsible for the status of the BH, MC, FT check boxes.
	 */
	private static class	onCheckedToAdd implements	 CompoundButton.OnCheckedChangeListener
	{
		/**
		 * Occurs on changing the check state of check boxes.
		 */
		@Override
		public void onCheckedChanged(CompoundButton chButton, boolean isChecked)
		{
			// Display a short hint from the content description.
			 new MyToast(chButton.getContext(), chButton.getContentDescription().toString()).MakeToast(chButton);
			
			 // A checked box uses the dark brown colour and an unchecked one the light brown.
			 chButton.setTextColor(isChecked ? 
					               fragmentContext.getResources().getColor(R.color.myColorBrown) : fragmentContext.getResources().getColor(R.color.myColorBrownLight));
			
			// Set the type of display data is always both.
			 TalnoLor.modeParent = TalnoLor.iBoth;
			 
			// Update the title and build a new diagram.
			 reset(fragmentContext);
		}
	   }
	
	/**
	 * Reset display properties of the chart: check boxes, title, time frames and the diagram.
	 */
	public static void reset(final Context context)
	{
		// If the chart is initialized, react.
		if(tvTitle != null)
		{
			// Update the date.
			calendarFragment.setDateTitle(fragmentContext, selectedDate);
		
			// Menu management availability.
			if(null != chBoxBiorhythm && null != chBoxOvulation && null != chBoxFertility)
			{ chBoxBiorhythm.setVisibility(0.0 < settingsFragment.fatherCD           ? View.VISIBLE : View.GONE);
			 	// The cycle box needs both a visible biorhythm box (fatherCD known) and a positive
			 	// lastMenstruation; the fertility box simply follows the biorhythm box.
			 	chBoxOvulation.setVisibility(View.VISIBLE == chBoxBiorhythm.getVisibility() ? 0.0 < settingsFragment.lastMenstruation ? View.VISIBLE : View.GONE : View.GONE);
			 	
			 chBoxFertility.setVisibility(chBoxBiorhythm.getVisibility());
			 
			 // Logic management components.
			 bPlusBiorhythm = chBoxBiorhythm.isChecked();
			 // The flags come from the boxes' checked state even when a box is hidden, so a hidden
			 // checked box still adds its factor.
			 bPlusMenstrualCycle = chBoxOvulation.isChecked();	
			 bPlusFertility = chBoxFertility.isChecked();
			}		
			
			// Establish diagram mode.
			if(TalnoLor.iBoth == TalnoLor.modeParent)
			{	TalnoLor.modeGraphics = TalnoLor.iMode_probability;
				
				// Each enabled factor is appended, the first after ': ' and the rest after ', '.
				// With the cycle off and the other two on, the title is base + ': ' + biorhythm +
				// ', ' + fertility. These tests rely on ':' not appearing in the base strings.
				String strAdd = context.getString(R.string.child_conception) + " " + context.getString(R.string.renewal);
				
					   strAdd += bPlusMenstrualCycle ? ": " + context.getString(R.string.m_cycle) : "";
					   strAdd += bPlusBiorhythm ? (strAdd.contains(":") ? ", " + context.getString(R.string.biorhythm) :
										           ": " + context.getString(R.string.biorhythm)) : "";
					   strAdd += bPlusFertility ? (strAdd.contains(":") ? ", " + context.getString(R.string.fertility) :
										           ": " + context.getString(R.string.fertility)) : "";
				// When no factor is added there is no colon, so the plain blood-age title is shown
				// even though the mode stays probability.
				if(! strAdd.contains(":"))
					tvTitle.setText(context.getString(R.string.blood_age));
				else
					tvTitle.setText(strAdd);}
			else
			{
				// The single-parent view always uses the blood-age title and diagram.
				tvTitle.setText(context.getString(R.string.blood_age));
				
				TalnoLor.modeGraphics = TalnoLor.iMode_blood_age;
			}			
			
			// Set the time period.
			getStartEnd();			
			
			// Build the diagram once the layout is ready.
			if(imView != null)
			{
				// Drawing waits for the first global layout so that imView has its final size. The
				// listener removes itself, so it draws once per reset.
				if(viewObserver.isAlive())
				{viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()		
					{@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout()
					  {
						if(null != this)
						{						  		
							  // Remove the listener. 
							  ViewTreeObserver obs = imView.getViewTreeObserver(); 
							  
							  // removeOnGlobalLayoutListener exists from API 16; older versions
							  // use the deprecated removeGlobalOnLayoutListener.
							  if(16 <= dialogs.getAPIVersion())
								  obs.removeOnGlobalLayoutListener(this);
							  else
								  obs.removeGlobalOnLayoutListener(this);      	   
							
							 // Making the display of the chart.
							 compGraphics(context);
						}
					  }						
					});					
				}
				else compGraphics(context);
			}
		}
	}

	/**
	 * Set the displayed time period.
	 */
	public static void getStartEnd()
	{
		// Range width: periodBloodRenewal when both biorhythm and cycle are off, periodBio
		// otherwise.
		double period = !bPlusBiorhythm && !bPlusMenstrualCycle ? TalnoLor.periodBloodRenewal : TalnoLor.periodBio;
		
		// With a picked date other than NOW, the range is recentred only when that date falls
		// outside it, so a range the user panned around the date is kept.
		if(0.0 < calendarFragment.currentDate && calendarFragment.NOW != calendarFragment.currentDate)
		{
			if(start > calendarFragment.currentDate || end < calendarFragment.currentDate)
			{
				start = calendarFragment.currentDate - period / 2.0f;
				end    = calendarFragment.currentDate + period / 2.0f;
			}			
		}
		else 
		{
			// Without a picked date an existing positive range is kept; only an unset range is
			// placed around NOW.
			if(0.0 >= start || 0.0 >= end)
			{
				start = calendarFragment.NOW - period / 2.0f;
				end    = start + period;
			}
		}
	}
	
	/**
	 * Handling the back button.
	 */
	public static boolean goBack(Context context) throws Throwable
	{
		// Removes the forecast overlays. Returns false when there were overlays to remove and true
		// when none were shown.
		if(null != tvForecast) 
		{
			for(int iTv=0; iTv<tvForecast.length; iTv++)
				if(null != tvForecast[iTv])
					((ViewGroup) tvForecast[iTv].getParent()).removeView(tvForecast[iTv]);
			
			tvForecast = null;
			
			return false;
		}
		else return true;
	}
	
	/**
	 * Lets the user choose one of the favorable periods and orients the diagram on it.
	 */
	@SuppressLint("NewApi")
	private void chooseDate(final Context context, String strTitle, String strMessage, final int gender)
	{		
		// Does nothing unless compDates has left a non-empty children list.
		if(null != statisticsFragment.children && !statisticsFragment.children.isEmpty())
		{			
			AlertDialog.Builder ald = dialogs.singleChoice(context, alertKeyboard.cases(statisticsFragment.children), null, strTitle, strMessage);
					
				ald.setCancelable(false).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				}
				).setPositiveButton(context.getString(R.string.done), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// needDate stays 0 unless one of the cases below finds a date; in that
						// case nothing is redrawn.
						dialog.cancel();
						
						// The date to orient the diagram on.
						double needDate = 0.0f;
						
						// A single-date entry is used as it is.
						if(0.0 < time[0] && time[1] == -1.0) needDate = time[0];
						else
						if(time[0] < time[1])
						{
							// A range of dates was selected.
							double rangeStart = time[0], rangeEnd = time[1];
							
							// Ranges from one day up to monthLong are searched point by point.
							// Longer ranges fall back to the optimal date stored by the last
							// computation, but only when it lies inside the range and meets
							// prsMinimum.
							if(TalnoLor.monthLong >= rangeEnd - rangeStart && 0.0 < rangeStart && 1.0 <= rangeEnd - rangeStart)
						    {
								double[][] diaTemp = null;
								
								// Cached gender diagrams are preferred; otherwise the combined
								// diagram for the current range is built.
								if(TalnoLor.boy == gender && diagram.diaMale != null)
									diaTemp = diagram.diaMale;
								else
								if(TalnoLor.girl == gender && diagram.diaFemale != null)
									diaTemp = diagram.diaFemale;
								else
								diaTemp = getCommonDiagram(context, start, end, calendarFragment.quantityPoints, gender);
								
								// Both optimal values are cleared so that the loop below records
								// the best point starting from zero.
								statisticsFragment.optimalBoyPrs = statisticsFragment.optimalGirlPrs = 0.0f;
								
								 if(null != diaTemp)
								 {
									// Indexes of the diagram points covering the two range ends;
									// -1 when a date lies before the first point.
									int ia = getIndexForCompare(diaTemp, rangeStart), ib = getIndexForCompare(diaTemp, rangeEnd);
									
									// Search within the range for the most favorable date of conception.					
									if(ia >= 0 && diaTemp[0].length > ia && ib >= ia && diaTemp[0].length > ib)
									{
										 for(int i=ia; i<=ib; i++)				 
										 {
											 double prs = fertilityFragment.getReduceFactorValue(diaTemp[0][i], diaTemp); 
											 
											 // Keeps the point with the highest reduce-factor
											 // value among the points whose gender row matches;
											 // ties keep the earlier point. The optimal date of
											 // the other gender is zeroed each time.
											 if(diaTemp[2][i] == gender && (gender == TalnoLor.boy && statisticsFragment.optimalBoyPrs < prs || gender == TalnoLor.girl && statisticsFragment.optimalGirlPrs < prs))
											 {																		
												if(gender == TalnoLor.boy)
													statisticsFragment.optimalBoyPrs = prs;
												else
												if(gender == TalnoLor.girl)
													statisticsFragment.optimalGirlPrs = prs;
												
												// Remember the date.
												needDate = diaTemp[0][i];
												
												statisticsFragment.optimalBoyDate = gender == TalnoLor.boy ? diaTemp[0][i] : 0.0;
												
												statisticsFragment.optimalGirlDate = gender == TalnoLor.girl ? diaTemp[0][i] : 0.0;
											 }
										 }
									 } else
									if(-1 != ia || -1 != ib)
									{
										 // When the full range cannot be scanned but one end maps
										 // to a point, the diagram is oriented on that point,
										 // preferring the start. That point's row 1 value becomes
										 // the optimal probability if its gender matches.
										 int iNow = -1 != ia ? ia : ib;
				                         
										 // Remember the date.
										 needDate = diaTemp[0][iNow];
										 
										 if(diaTemp[2][iNow] == gender)
										 {	
											if(gender == TalnoLor.boy)
											  statisticsFragment.optimalBoyPrs = diaTemp[1][iNow];
											else
											if(gender == TalnoLor.girl)
											  statisticsFragment.optimalGirlPrs = diaTemp[1][iNow];
										 }
									}
								 }
						    } else
							if(TalnoLor.boy == gender && statisticsFragment.optimalBoyPrs >= statisticsFragment.prsMinimum && rangeStart <= statisticsFragment.optimalBoyDate && rangeEnd >= statisticsFragment.optimalBoyDate)
									needDate = statisticsFragment.optimalBoyDate;
									else
							if(TalnoLor.girl == gender && statisticsFragment.optimalGirlPrs >= statisticsFragment.prsMinimum && rangeStart <= statisticsFragment.optimalGirlDate && rangeEnd >= statisticsFragment.optimalGirlDate)
									needDate = statisticsFragment.optimalGirlDate;		
						}
						 
						 if(0.0 < needDate)
						 {
						    // Find the page of the chart containing the selected date.
						    double pageStart = start, pageEnd = start + calendarFragment.quantityPoints;
						    // Walks forward from start in pages of quantityPoints days. Example:
						    // start 1000, quantityPoints 100 and needDate 1250 give pages
						    // [1000,1100], then [1101,1200], then [1201,1300], which becomes the
						    // new range.
						    while(pageEnd < needDate) { pageStart = pageEnd + 1.0f; pageEnd += (double)calendarFragment.quantityPoints; }					    				   
						    // A date before the current start cannot be reached by paging, so the
						    // range is centred on it with periodBio width instead. The same
						    // happens when pageEnd does not exceed quantityPoints.
						    if(pageStart > needDate || pageEnd <= calendarFragment.quantityPoints)
						    {
						    	// Center the chart on the selected date.
							    start = needDate - TalnoLor.periodBio / 2.0f;
							    end = TalnoLor.periodBio / 2.0f + needDate;
						    }
						    else{ start = pageStart; end = pageEnd; }
						  
							// Stores the date in TalnoLor.needDate and clears TalnoLor.reper, the
							// reverse of a tap on the diagram, then reports the date and redraws.
							TalnoLor.needDate   = needDate;
							TalnoLor.reper =  0.0f;
							
							TabsPager.messageAbout(context, null, context.getString(R.string.diagramOriented) + ": " + TalnoLor.getCorrectDate(needDate));
							
							// Making a schedule for the selected date.
							compGraphics(context);
						 }						 
					}
				    }
				);
				AlertDialog al = ald.create();
				
			    // Keeps the system soft keyboard hidden, and clearing the two flags lets the
			    // dialog window take focus.
			    al.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			    
			    al.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                          WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
     			
				al.show();
				
				// The buttons and the list exist only after show, so they are styled after it;
				// tablets get text size 35.
				Button button = al.getButton(DialogInterface.BUTTON_POSITIVE);
				
					   button.setBackgroundResource(R.drawable.button_design);
					   button.setTextColor(context.getResources().getColor(R.color.myColorYellow));
				       if(dialogs.isTablet(context))
				     	   button.setTextSize(35);
				
				Button buttonCancel = al.getButton(DialogInterface.BUTTON_NEGATIVE);
					   buttonCancel.setBackgroundResource(R.drawable.button_design);
					   buttonCancel.setTextColor(context.getResources().getColor(R.color.myColorYellow));
					   if(dialogs.isTablet(context))
					       buttonCancel.setTextSize(35);
				
				ListView list =  al.getListView();
				
				  if(null != list)
				  {
					   list.setItemsCanFocus(false);
					   list.setBackgroundResource(R.drawable.radiobutton_design);
					   list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					   // The first entry is checked and its range is parsed now, so Done works
					   // without a tap. Each tap then replaces time with the tapped entry's range.
					   list.setItemChecked(0, true);
					   
					   // Set scope.
					   time = clearDates(statisticsFragment.children.get(0));
					   
					   list.requestFocus();
					   
					   list.setOnItemClickListener(new AdapterView.OnItemClickListener()
					   { 
				           @Override
				           public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				           {
				        	   // Set scope.
							   time = clearDates(statisticsFragment.children.get(position)); 				     
				           }
				       });				  
				  }				  
			}		
		}
	
	/**
	 * Parses a period string ("date" or "date - date", optionally followed by " (...)") into start and end dates.
	 * The end is -1.0 when only one date is given.
	 */
	private static double[] clearDates(String strDate)
	{
		String[] dates = {"", ""};
		
		// Remove trailing line breaks and spaces.
		String strCleanDate = strDate;
		// Example: 'A - B (note)\n' loses its trailing newline, then everything from ' (' on, and
		// is then split at ' - ' into 'A' and 'B'. Spaces and newlines are trimmed only at the end
		// of the text.
		while(1 <= strCleanDate.length() && ('\n' == strCleanDate.charAt(strCleanDate.length() - 1) || ' ' == strCleanDate.charAt(strCleanDate.length() - 1)))
			strCleanDate = strCleanDate.substring(0, strCleanDate.length() - 1);
		
		if(-1 != strCleanDate.indexOf(" ("))
			strCleanDate = strCleanDate.substring(0, strCleanDate.indexOf(" ("));
		
		if(-1 != strCleanDate.indexOf(" - "))
		{
			dates[0] = strCleanDate.substring(0, strCleanDate.indexOf(" - "));
			dates[1] = strCleanDate.substring(strCleanDate.indexOf(" - ") + 3);
		}
		else dates[0] = strCleanDate;
		
		double[] period = new double[2];
		
		period[0] = settingsFragment.getDate(dates[0]);
		// An empty second part marks a single date with -1.0, which chooseDate checks for.
		period[1] = dates[1].length() > 0 ? settingsFragment.getDate(dates[1]) : -1.0;
		
		return period;
	}
	
	/**
	 * Compose the diagram in a background thread while a spinner is shown.
	 */
	private static void compGraphics(final Context context)
	{
		// A zero bound means the range is unset, so nothing is drawn.
		if(0.0 != start && 0.0 != end)
		{	
			// Spinner.
			final View v = View.inflate(context, R.layout.spinner, null);
	 				
			// The spinner goes into imView's parent at its top-right corner; when there is no
			// parent, nothing is rendered.
			final ViewGroup vg = (ViewGroup)(imView.getParent());				
				
			if(null != vg)		    
			{
				RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					            relparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					            relparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					            
				vg.addView(v, relparams);					
					            					            
			    // A no-argument Handler binds to the calling thread's looper, here the main
			    // thread, so removing the spinner and calling setImageBitmap happen there.
			    final Handler handler = new Handler()
			    {	
				   @Override
				   public void handleMessage(Message msg) 
				   {
					   // Remove the spinner.
					   if(null != vg) vg.removeView(v);
					   
					   if(null != bitmap) imView.setImageBitmap(bitmap);
					   
					   super.handleMessage(msg);
				   }
			    };
			    
				new Thread()
				{
 				    @Override
 				    public void run() 
 				    {
 				    	// Waits TalnoLor.timeToSleep ms before rendering.
 				    	try{Thread.sleep(TalnoLor.timeToSleep);}catch(Exception e){}
 				    	
 					    // Create a bitmap for displaying the chart.
 				    	bitmap = TabsPager.makeGraphics(context, start, end, TalnoLor.iBoth == TalnoLor.modeParent ? TalnoLor.iMode_probability : TalnoLor.iMode_blood_age);
 				    
 				    	// The bitmap travels through the static field, and the empty message only
 				    	// signals that it is ready. The render mode is taken from modeParent at
 				    	// the moment of rendering.
 				    	handler.sendEmptyMessage(0);
 				    }
				}.start();
			}
		}
	}
		
	/**
	 * Returns the index of the diagram point that covers the given date, or -1.
	 */
	public static int getIndexForCompare(double[][] diaData, double time)
	{
		// Result.
		int result = -1;
		
		if(null != diaData)
		{
			// Both the raw and the rounded time are tested, so a point counts as reached when
			// either form has reached it.
			int roundedTime = (int)Math.round(time);
			
			// Picks the first point at or before the time whose successor is not at or before both
			// forms. With ascending points 10, 11, 12, time 11.4 (rounded 11) and time 11.6
			// (rounded 12) both give index 1, because 12 is not at or before 11.6. A time of 9
			// gives -1.
			for(int i=0; i<diaData[0].length; i++) if((roundedTime >= diaData[0][i] || time >= diaData[0][i]) && ! (i < diaData[0].length - 1 && diaData[0][i + 1] <= time && diaData[0][i + 1] <= roundedTime)){ result = i; break;}
		}
		
		return result;
	}

	
	/**
	 * Creating a diagram from multiple periods.
	 * @param start: initial value.
	 * @param end: final value.
	 * @param quantityPoints: number of points.
	 * @param gender: gender (0 both).
	 * @return double[3][quantityPoints]
	 */
	protected static double[][] getDiagramFromManyPeriods(Context context, double start, double end, int quantityPoints, int gender)
	{
		// Chunks are calendarFragment.quantityPoints days long, and each is built through
		// getCommonDiagram with that many points. Their rows are copied in order into one array of
		// quantityPoints columns. Example: start 0, end 250 and chunk 100 give [0,100], [101,200]
		// and [201,250].
		double startTemp = start, endTemp = startTemp + calendarFragment.quantityPoints;
		
		if(endTemp > end) endTemp = end;
		
		// Index for the final schedule.
		int index = 0;
		
		// Final array.
		double[][] diaResult = new double[3][quantityPoints]; 
		
		while(endTemp <= end && index < quantityPoints)
		{
			double[][] datesTemp = getCommonDiagram(context, startTemp, endTemp, calendarFragment.quantityPoints, gender);
			
			for(int i=0; i<datesTemp[0].length && index < quantityPoints; i++)
			{	diaResult[0][index] = datesTemp[0][i]; diaResult[1][index] = datesTemp[1][i];
			
				diaResult[2][index++] = datesTemp[2][i]; }
			
			// The next chunk starts one day after the previous end, and its end is capped at the
			// overall end. Copying stops once quantityPoints columns are filled.
			startTemp = endTemp + 1.0f;

			endTemp += (double)calendarFragment.quantityPoints;
			
			if(endTemp > end) endTemp = end;
		}
		
		return diaResult;
	}
	
	/**
	 * Create the common diagram with the corrections for biorhythms, menstrual cycle and fertility.
	 * @param start: initial value.
	 * @param end: final value.
	 * @param quantityPoints: number of points.
	 * @param gender: gender (0 both).
	 * @return double[3][quantityPoints]
	 */
	protected static double[][] getCommonDiagram(Context context, double start, double end, int quantityPoints, int gender)
	{
		// Temporary backup variable.
		boolean bSaveLogics = bPlusMenstrualCycle; bPlusMenstrualCycle = false;
		
        // The resulting array.
		double[][] diaGeneral = getDiagram(context, start, end, quantityPoints, gender);
		
		// Restore logic.
		bPlusMenstrualCycle = bSaveLogics;
		
		// Setting the ovulation curve in the form of arrays.
		double[][] diaOvulation = null;
		
		// getDiagram ran with the cycle flag cleared, so row 2 holds the requested gender and row
		// 1 that gender's probability, which the corrections below assume. Ovulation data is
		// fetched only when a last menstruation date is set and the restored flag is on.
		if(0.0 < settingsFragment.lastMenstruation && bPlusMenstrualCycle)
			diaOvulation = ovulationFragment.getDiagramOvulation(context, start, end, quantityPoints, gender);			
							
		// Setting the biorhythm curve in the form of an array.
		double[][] diaBio = null;
		if(bPlusBiorhythm)
		   diaBio = biorhythm.getBiorhythmDiagram(context, start, end, quantityPoints);
		
		// Columns are corrected one by one. Each factor is matched by date through
		// getIndexForCompare and skipped when the date lies before its first point.
		for(int i=0; i<diaGeneral[0].length; i++)
		{
			double prsRes = diaGeneral[1][i];
			
			// Correct with biorhythms.
			if(bPlusBiorhythm && diaBio != null)
			{
				int iInd = getIndexForCompare(diaBio, diaGeneral[0][i]);
				
				if(-1 != iInd)
				{
					// The biorhythm percentage is flipped when its gender row disagrees, and then
					// the two deviations from 50 are averaged. Example: base 80 with biorhythm 60
					// for the same gender gives (30 + 10) / 2 + 50 = 70.
					double prsBio = diaBio[3][iInd] == diaGeneral[2][i] ? diaBio[4][iInd] : 100.0f - diaBio[4][iInd];							
						   prsRes = ((prsRes - 50.0f) + (prsBio - 50.0f)) / 2.0f + 50.0f;
			}}
			
			// Correct with the menstrual cycle.
			if(bPlusMenstrualCycle && diaOvulation != null)
			{
				  int iInd = getIndexForCompare(diaOvulation, diaGeneral[0][i]);
				
				// The cycle scales the value by its percentage: 70 with an ovulation value of 50
				// becomes 35.
				if(-1 != iInd)
					prsRes *= diaOvulation[1][iInd] / 100.0f;
			}			
			
			// We substitute the results.
			diaGeneral[1][i] = prsRes;
			
			// Correction to fertility.
			if(bPlusFertility)
			{
				// Fertility applies the lower of the father's and mother's reduce factors as a
				// percentage: 35 with a factor of 80 becomes 28.
				double prs = Math.min(fertilityFragment.getReduceFactorValue(diaGeneral[0][i], fertilityFragment.diaFatherAge), fertilityFragment.getReduceFactorValue(diaGeneral[0][i], fertilityFragment.diaMotherAge));
				
				diaGeneral[1][i] = diaGeneral[1][i] / 100.0f * prs;
			}
		}		

		return diaGeneral;
	}
	
	/**
	 * Create a diagram of the blood age over time.
	 * @param start: initial value.
	 * @param finish: final value.
	 * @param quantityPoints: number of points.
	 * @param gender: gender (0 both).
	 * @return double[2][quantityPoints]
	 */
	public static double[][] getDiagramTime(Context context, double start, double finish, int quantityPoints, int gender)
	{
		// The final array.
		double diaResult[][] = new double[2][quantityPoints];  
		
		// Step in days between points. Ranges shorter than quantityPoints days use 1-day steps and
		// only (int)(finish - start) points; the array keeps its original length, so the later
		// columns stay 0.
		double pass = (finish - start) / quantityPoints;
		
		// At least one day per point.
		if(1.0f > pass){ pass = 1.0f; quantityPoints = (int)(finish - start); }
			
	    double cur = start;
	    
	    for(int i=0; i<quantityPoints; i++)
	    {
	    	// The value of the number of days.
	    	diaResult[0][i] = cur;
	    	
			// The blood age of the parent.
			if(TalnoLor.boy == gender)
			    diaResult[1][i] = getBloodAge(gender, settingsFragment.fatherCD, cur);
			
			// Any gender other than boy or girl leaves row 1 at 0.
			if(TalnoLor.girl == gender)
			    diaResult[1][i] = getBloodAge(gender, settingsFragment.motherCD, cur);				
			
			// Calculate the next day.
	    	cur += pass;
	    }
		
		return diaResult;
	}
	
	/**
	 * Create a diagram of the gender probabilities.
	 * @param start: initial value.
	 * @param end: final value.
	 * @param quantityPoints: number of points.
	 * @param gender: gender (0 both).
	 * @return double[3][quantityPoints]
	 */
	public static double[][] getDiagram(Context context, double start, double end, int quantityPoints, int gender)
	{
		// The final array.
		double diaResult[][] = new double[3][quantityPoints];  
		    
		// Same step rule as getDiagramTime: start 100 and end 150 with 200 points give 50 filled
		// one-day columns and 150 zero columns.
		double pass = (end - start) / quantityPoints;
		
		// At least one day per point.
		if(1.0f > pass){ pass = 1.0f; quantityPoints = (int)(end - start); }
		
	    double cur = start;
	    
	    for(int i=0; i<quantityPoints; i++)
        {
	    	    // The value of the number of days.
	    	    diaResult[0][i] = (int)cur;
	    	    
	    	    // Row 0 holds the truncated day and row 2 the requested gender, unless row 2 is
	    	    // replaced below.
	    	    diaResult[2][i] = gender; 
	    	    
	    	    // The next step reads the probability that getApproximationGender has just stored
	    	    // in the static field, so these two steps must stay in this order.
	    	    int newGender = getApproximationGender(settingsFragment.fatherCD, settingsFragment.motherCD, cur);
			
	    	    // With the cycle flag off, the value becomes the requested gender's probability as
	    	    // 100 minus the other gender's. With the flag on, the raw probability is kept and
	    	    // row 2 records the gender it belongs to.
	    	    if(gender != newGender && ! bPlusMenstrualCycle) diaResult[1][i] = 100 - probability;
	    	    else                                              diaResult[1][i] = probability;
	    	    
	    	    if(gender != newGender && bPlusMenstrualCycle) diaResult[2][i] = newGender;
				    
		    	// Calculate the next.
		    	cur += pass;
	    }
		
		return diaResult;
	}		
	
	/**
	 * Set the blood age of the parent.
	 * @param gender: Sex of the child (boy - father, girl - mother).
	 * @param parent: reference date of the parent.
	 * @param date: the considered date.
	 * @return double.
	 */
	public static double getBloodAge(int gender, double parent, double date)
	{
		// The final value.
		double result = -1;
		
		// Returns -1 for any gender other than boy or girl.
		if(TalnoLor.boy == gender)
		{				
			// Dates before the reference date are counted from the father's birth day plus
			// minFatherAge instead of from the reference date.
			double daysSinceStart = date < parent ? date - (settingsFragment.fatherBD + TalnoLor.minFatherAge) : date - parent;			
			
			// Keeps the position inside the current season. With a season length of 1000 and daysSinceStart =
			// 2500, the int cast drops two whole seasons and leaves 500. A negative daysSinceStart truncates
			// toward zero, so the result stays in (-season, season).
			result =  daysSinceStart -            ((int)(daysSinceStart / TalnoLor.fatherSeasonLong) * TalnoLor.fatherSeasonLong);}		 				
		else
		if(TalnoLor.girl == gender) 	
		{				
			// Same rule for the mother, using motherBD plus minMotherAge and motherSeasonLong.
			double daysSinceStart = date < parent ? date - (settingsFragment.motherBD + TalnoLor.minMotherAge) : date - parent;			
			
			result =  daysSinceStart -           ((int)(daysSinceStart / TalnoLor.motherSeasonLong) * TalnoLor.motherSeasonLong); }
		
		return result;
	}
	
	/**
	 * The probable gender for a certain date: 0 - equal probability, otherwise boy or girl.
	 * Also sets the probability.
	 * @param fat: value of father (days).
	 * @param mot: value of mother (days).
	 * @param child: the date to be calculated gender.
	 */
	public static int getApproximationGender(double fat, double mot, double child)
	{		
		// The final value.
		int numberGender = 0;
		
		// Returns 0 and leaves the probability field untouched when the child date is 0 or either
		// parent's value is not positive.
		if(0.0 == child);
		else
		if(0.0 >= mot);
		else
		if(0.0 >= fat);
		else
		{
			// Both blood ages are positions within each parent's season, and the lower one decides
			// which gender is tested first.
			double absFather = getBloodAge(TalnoLor.boy, fat, child), 
				   absMother = getBloodAge(TalnoLor.girl, mot, child);
			
			probability = 100;
			
			// When the mother's position is lower, the girl's positive value is taken and reduced
			// by the girl's negative value if the boy's positive value is higher. Example: girl
			// 80, boy 90 and girl negative 20 give 60, a girl at 60% when motherRh is not 0.
			if(absMother < absFather)
			{	probability =  (int)getPrsPositive(child, TalnoLor.girl);		
				int probabilityContre = (int)getPrsPositive(child, TalnoLor.boy);				    		   
				    		   
				if(probabilityContre > probability) probability = (int)(probability - getPrsNegative(child, TalnoLor.girl));
				    	 
				// When motherRh is 0 the gender flips to boy with the probability unchanged;
				// otherwise a value under 50 becomes a boy at 100 minus that value.
				if(50 <= probability && settingsFragment.motherRh != 0) numberGender = TalnoLor.girl;
				else
				{
					probability = settingsFragment.motherRh == 0 ? probability : 100 - probability;
					numberGender = TalnoLor.boy;
				}
			}				
			else
			if(absMother == absFather)
			{
				// Equal positions compare the negative values. A smaller mother's value gives a
				// girl at 50 + probM only when motherRh is 1. A smaller father's value, or the
				// mother's with motherRh 0, gives a boy at 50 + probF. Anything else, a tie
				// included, gives 0 at 50%.
				double probM = getPrsNegative(child, TalnoLor.girl), 
					   probF = getPrsNegative(child, TalnoLor.boy);
					   
				if(probM < probF && 1 == settingsFragment.motherRh){ probability =  (int)(50 + probM); numberGender = TalnoLor.girl; }
				else
				if(probF < probM || probM < probF && settingsFragment.motherRh == 0){ probability =  (int)(50 + probF); numberGender = TalnoLor.boy; }
				else{ probability = 50; numberGender = 0; } }			
			else
			{
				// When the father's position is lower, this branch mirrors the mother's with the
				// genders swapped.
				probability   =  (int)getPrsPositive(child, TalnoLor.boy);		
				int probabilityContre = (int)getPrsPositive(child, TalnoLor.girl);	
						
				if(probabilityContre > probability) probability = (int)(probability - getPrsNegative(child, TalnoLor.boy));
				
				if(50 <= probability && settingsFragment.motherRh != 0) numberGender = TalnoLor.boy;
				else
				{
					probability = settingsFragment.motherRh == 0 ? probability : 100 - probability;
					numberGender = TalnoLor.girl;
				}
			}
		}				
		
		return numberGender;
	}
	
	/**
	 * Calculating the positive probability for the date.
	 * @param date: the considered date.
	 * @param who: calculated gender (boy, girl)
	 * @return: the probability in %.
	 */
	public static double getPrsPositive(double date, int who)
	{		
		// Result.
		double result = 0.0;
		
		if(TalnoLor.boy == who)
		{ 	double fatherAge = getBloodAge(TalnoLor.boy, settingsFragment.fatherCD, date);
									 
				// Linear in the season position: 75 at position 0, 87.5 at half a season and 100
				// at a full season; negative positions drop below 75.
				result =  100.0 - ((TalnoLor.fatherSeasonLong - fatherAge) * (25.0 / TalnoLor.fatherSeasonLong)); }
		else 
		if(TalnoLor.girl == who)
		{	double motherAge = getBloodAge(TalnoLor.girl, settingsFragment.motherCD, date);
		
				result =  100.0 - ((TalnoLor.motherSeasonLong - motherAge) * (25.0 / TalnoLor.motherSeasonLong)); }
		 
		return result;
	}
	
	/**
	 * Calculating the negative probability for the date.
	 * @param date: the considered date;
	 * @param who: calculated gender (boy, girl).
	 * @return: the probability in %.
	 */
	public static double getPrsNegative(double date, int who)
	{		
		// Result.
		double result = 0.0;
		
		// The father's position is measured from a reference shifted one month earlier, and it is
		// computed for both genders.
		double fatherAgePost = getBloodAge(TalnoLor.boy, settingsFragment.fatherCD - TalnoLor.monthLong, date);
		
		if(TalnoLor.boy == who)
		{ 	double fatherAgePre = getBloodAge(TalnoLor.boy, settingsFragment.fatherCD + 2.0 * TalnoLor.monthLong, date); 
			
					result = (int)(0.0 * fatherAgePre);		 					
					result = TalnoLor.motherSeasonLong < (fatherAgePost - TalnoLor.monthLong) || 2.0 * TalnoLor.monthLong < fatherAgePre ? result : (int)(0.0 * fatherAgePre);
					// The last assignment sets the result: 0 once the shifted position passes
					// monthLong, otherwise 1.3 times it, truncated. Example: a position of 20 that
					// is not past monthLong gives 26.
					result = TalnoLor.monthLong < fatherAgePost ? 0 : (int)(1.3 * fatherAgePost); }
		else 	
		if(TalnoLor.girl == who)
		{	double motherAgePre = getBloodAge(TalnoLor.girl, settingsFragment.motherCD + 2.0 * TalnoLor.monthLong, date),
			       motherAgePost = getBloodAge(TalnoLor.girl, settingsFragment.motherCD - TalnoLor.monthLong, date);
			
					result = (int)(0.0 * motherAgePre);
					result = TalnoLor.motherSeasonLong < (fatherAgePost - TalnoLor.monthLong) || 2.0 * TalnoLor.monthLong < motherAgePre ? result : (int)(0.0 * motherAgePre);
					// Same rule for the mother, using her position shifted one month earlier.
					result =  TalnoLor.monthLong < motherAgePost ? 0 : (int)(1.3 * motherAgePost); }				
		
		return result;
	}
	
	/**
	 * Set the list of periods for the possible children.
	 * @param gender: boy, girl or both.
	 * @return ArrayList<String>: start dates of the periods.
	 */
	public static ArrayList<String> getPeriods(int gender)
	{		
			ArrayList<String> periods = new ArrayList<String>();
	
			// Father periods start at fatherCD when it is precise, else at fatherBD plus
			// minFatherAge. They step by fatherSeasonLong up to fatherBD plus maxFatherAge
			// inclusive, and mother periods are built the same way. Each start is stored as
			// String.valueOf text of the double.
			double startF 	= settingsFragment.bPreciseFather ? settingsFragment.fatherCD : (settingsFragment.fatherBD + TalnoLor.minFatherAge);		
			double finishF = settingsFragment.fatherBD + TalnoLor.maxFatherAge, da;
			
			ArrayList<String> periodsF = new ArrayList<String>();
			
			for(da=startF; da<=finishF; da+=TalnoLor.fatherSeasonLong) periodsF.add(String.valueOf(da));
							    
			double startM     = settingsFragment.bPreciseMother ? settingsFragment.motherCD : (settingsFragment.motherBD + TalnoLor.minMotherAge);
			double finishM = settingsFragment.motherBD + TalnoLor.maxMotherAge; 
				
			ArrayList<String> periodsM = new ArrayList<String>();
			
			for(da=startM; da<=finishM; da+=TalnoLor.motherSeasonLong) periodsM.add(String.valueOf(da));
		
			// Boys: a father start is kept when the mother's position at that date is past
			// monthLong or below motherSeasonLong - 2 * monthLong.
			if(TalnoLor.boy == gender)
			{
				for(String s : periodsF)
				{
					double time = Double.parseDouble(s);
					
					double motherAge = getBloodAge(TalnoLor.girl, settingsFragment.motherCD, time);
						   
						   if(TalnoLor.monthLong < motherAge || TalnoLor.motherSeasonLong > (2.0 * TalnoLor.monthLong + motherAge)) periods.add(s);					    						    		  
				}
				
				return periods;
			}
			else 
			if(! (TalnoLor.girl == gender))
			{			
			// Any gender other than boy or girl collects the opposite cases. It keeps father
			// starts where the mother's position is at most monthLong or at least motherSeasonLong
			// - 2 * monthLong, then mother starts tested the same way against the father's
			// position.
			for(String s : periodsF)
			{
				double time = Double.parseDouble(s);
				
				double motherAge = getBloodAge(TalnoLor.girl, settingsFragment.motherCD, time);
							
				  if(TalnoLor.monthLong >= motherAge || TalnoLor.motherSeasonLong <= (2.0 * TalnoLor.monthLong + motherAge)) periods.add(s);					    						    		  
			}
			
			for(String s : periodsM)
			{
				double time = Double.parseDouble(s);
				
				double fatherAge = getBloodAge(TalnoLor.boy, settingsFragment.fatherCD, time);
							
				  if(TalnoLor.monthLong >= fatherAge || TalnoLor.fatherSeasonLong <= (2.0 * TalnoLor.monthLong + fatherAge)) periods.add(s);					    						    		  
			}
			
			return periods;
			}
		    else
		    for(String s : periodsM)
		    {
			 // Girls: mother starts are kept by the boy rule with the parents' roles swapped.
			 double time = Double.parseDouble(s);
			 
			 	double fatherAge = getBloodAge(TalnoLor.boy, settingsFragment.fatherCD, time);
						
					if(TalnoLor.monthLong < fatherAge || TalnoLor.fatherSeasonLong > (2.0 * TalnoLor.monthLong + fatherAge)) periods.add(s);					    						    		  
		    }	
			return periods;
	}
		
	/**
	 * Stacks one clickable overlay per non-empty text in the given layout. Ids 100 + index let
	 * each overlay sit below the previous one. Tapping one recentres on its date when dates is
	 * given, redraws, and then removes all overlays.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void putText(final Context context, final RelativeLayout rl, String[] strText, final double[] dates)
	{
		// Create the desired number of text views.
		tvForecast = new TextView[strText.length];					
		
		for(int iTv=0; iTv<strText.length; iTv++)
		{
			// Empty texts leave a null slot in tvForecast, which goBack skips.
			if(null != strText[iTv] && strText[iTv].length() > 0)					
			{	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				tvForecast[iTv] = new TextView(context);
				tvForecast[iTv].setId(100 + iTv);							
				tvForecast[iTv].setBackgroundResource(R.drawable.custom_help_design);
				
				if(iTv == 0) params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				else	     params.addRule(RelativeLayout.BELOW, tvForecast[iTv].getId() - 1);
				
				 params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);							 								
				 tvForecast[iTv].setLayoutParams(params);							 
				 tvForecast[iTv].setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				 // Shows up to 20 lines and scrolls inside the view when the text is longer.
				 tvForecast[iTv].setMaxLines(20);
				 tvForecast[iTv].setMovementMethod(new ScrollingMovementMethod());
				 tvForecast[iTv].setTextAppearance (context, R.style.QuoTextInverse);
				 tvForecast[iTv].setGravity(Gravity.END);
				 tvForecast[iTv].setText(strText[iTv]);
				 tvForecast[iTv].setTextColor(biorhythm.colorReper);
				 tvForecast[iTv].setClickable(true);
				 
				 final double date = dates == null ? 0.0 : dates[iTv];
				 
				 tvForecast[iTv].setOnClickListener(new View.OnClickListener()
				                                    {
						                              @Override
						                              @SuppressLint("NewApi")
						                              public void onClick(View v)
						                              {
					                                      // The range is centred on the date with periodBio
					                                      // width, and the date is stored as TalnoLor.needDate
					                                      // before redrawing.
					                                      if(null != dates) 
					                                      {
					                                    	 start = date - TalnoLor.periodBio / 2.0;
					                                    	 end = date + TalnoLor.periodBio / 2.0;
					                                    
					                                    	 TalnoLor.needDate   = date;
							                                 TalnoLor.reper =  0.0f;
								
							                                 TabsPager.messageAbout(context, null, context.getString(R.string.diagramOriented) + ": " + TalnoLor.getCorrectDate(date));
								
							                                 // Making a schedule for the selected date.
							                                 compGraphics(context);					                                     
					                                      }					                                    
					                                      
					                                      if(null != tvForecast)
					                                      {
					                                    	  for(int iTv=0; iTv<tvForecast.length; iTv++)
					                                    			  rl.removeView(tvForecast[iTv]);
					                                    	  
					                                    	  tvForecast = null;
					                                      }
				                                          }					                                    
				                                    });
				 
				 rl.addView(tvForecast[iTv]);
			}
		}
		
		if(null != tvForecast && tvForecast.length > 0) dialogs.activeHint(context, tvForecast[0]);
	}
	
	/**
	 * Builds a dialog with a boy/girl single choice, a percentage field and a custom keyboard.
	 * Done stores the minimum and starts compDates for intGender; Cancel only resets an
	 * out-of-range minimum.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	private void dialogPrs(final Context context, String strQuestion)
	{ 
		final EditText etPrsMinimum = new EditText(context);
		
		etPrsMinimum.setBackgroundResource(R.drawable.edit_text); 		
		
		// Touching the field opens the custom keyboard and the suggestion list instead of the
		// system keyboard.
		etPrsMinimum.setOnTouchListener(new onTouchSuggListener());
		 
		if(dialogs.isTablet(context))
		{ 
			etPrsMinimum.setHeight(60);
			
			etPrsMinimum.setTextSize(35);
		}
		else
		 etPrsMinimum.setTextSize(17);		
		
		etPrsMinimum.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
		etPrsMinimum.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		etPrsMinimum.setId(101);	
									
		// The value is shown with a trailing '%', which Done strips before parsing.
		etPrsMinimum.setText(statisticsFragment.prsMinimum + "%");

		// Any edit closes the suggestion popup.
		etPrsMinimum.addTextChangedListener(new TextWatcher()
		{  
		  @Override
		  public void onTextChanged(CharSequence s, int start, int before, int count) {}
		  @Override
		  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		  @Override
		  public void afterTextChanged(Editable str)
		  {         
			 // Turn off the auxiliary window.
			  if(null != keyboardAlert ? null != keyboardAlert.popup ? true : false : false)
				  keyboardAlert.popup.dismiss();
		  }
		});		
				
		String items[] = {context.getString(R.string.boyTime), context.getString(R.string.girlTime)};
		Drawable icons[]    = {dialogs.getDrawable(context, R.drawable.ic_boy), dialogs.getDrawable(context, R.drawable.ic_girl)};		
		
		AlertDialog.Builder ald = dialogs.singleChoice(context, items, icons, null, null);
		
		ald.setCancelable(false);
		
		ald.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			  @Override
			  public void onClick(DialogInterface dialog, int id) 
			  {
				  // Cancel discards the typed value and keeps the stored minimum, unless that
				  // minimum lies outside 50 to 100, in which case it becomes 70.
				  dialog.cancel();
		        
				  // Turn off the auxiliary window.
				  if(null != keyboardAlert ? null != keyboardAlert.popup ? true : false : false)
					  keyboardAlert.popup.dismiss();
				  
				  // If the value is out of range, then set the default value.
				  if(100.0f < statisticsFragment.prsMinimum || 50.0f > statisticsFragment.prsMinimum)
					  statisticsFragment.prsMinimum = 70;
			  }
		});
		
		ald.setPositiveButton(context.getString(R.string.done), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				
				// Turn off the auxiliary window.
				if(null != keyboardAlert ? null != keyboardAlert.popup ? true : false : false)
					keyboardAlert.popup.dismiss();
       
				// Read data from the form.
				String strPrs = etPrsMinimum.getText().toString();
			
			    if(null != strPrs && strPrs.length() > 0)
			    {
			      // '%' and anything after it are cut off before parsing. Text that is not a
			      // number keeps the minimum as it was.
			      if(-1 != strPrs.indexOf('%'))				  
			   	    strPrs = strPrs.substring(0, strPrs.indexOf('%'));						  
				
				  try { statisticsFragment.prsMinimum = Double.parseDouble(strPrs); } catch(NumberFormatException e) {}
			    }
			    			
				// Runs for the gender chosen in the list, even when the typed value could not be
				// parsed.
				compDates(context, intGender);
			}
		});
		
		LinearLayout lInsert = new LinearLayout(context);
		
		lInsert.setOrientation(LinearLayout.VERTICAL);
		lInsert.setFocusable(true);
		lInsert.setFocusableInTouchMode(true);
		lInsert.requestFocus();		
		
		if(null != strQuestion)
		{
		   View viewBefore = dialogs.unwrap(context).getLayoutInflater().inflate(R.layout.alert_title, null);
		   
		   ((TextView)viewBefore.findViewById(R.id.title)).setText(" " + strQuestion);
		   
		   lInsert.addView(viewBefore);
		}
		
		lInsert.addView(etPrsMinimum);
		
		// Kept in the static field so that onTouchSuggListener can attach the custom keyboard to
		// this view.
		keyboardView = (KeyboardView)dialogs.unwrap(context).getLayoutInflater().inflate(R.layout.keyboard, null);		
		
		lInsert.addView(keyboardView);
		
		ald.setView(lInsert);
		
		AlertDialog al = ald.create();
		 {
			    al.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				
				al.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                          WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
     			
			al.show();
			
			Button button = al.getButton(DialogInterface.BUTTON_POSITIVE);
			
				   button.setBackgroundResource(R.drawable.button_design);
				   button.setTextColor(context.getResources().getColor(R.color.myColorYellow));
			       if(dialogs.isTablet(context))
			     	   button.setTextSize(35);
			
			Button buttonCancel = al.getButton(DialogInterface.BUTTON_NEGATIVE);
				   buttonCancel.setBackgroundResource(R.drawable.button_design);
				   buttonCancel.setTextColor(context.getResources().getColor(R.color.myColorYellow));
				   if(dialogs.isTablet(context))
				       buttonCancel.setTextSize(35);
				   
				   final ListView list = al.getListView();
				   list.setItemsCanFocus(false);
				   list.setBackgroundResource(R.drawable.uwood);
				   list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);		   
				   // Item 0 is boy and item 1 is girl. The initial check mirrors intGender, and
				   // each tap updates it.
				   list.setItemChecked(TalnoLor.boy == intGender ? 0 : 1, true);
				   
				   list.requestFocus();
				   
				   list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				   { 
			           @Override
			           public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			           {
			        	   intGender = list.isItemChecked(0) ? TalnoLor.boy : TalnoLor.girl;	     
			           }
			       });
		  }
	}
		
		/**
		 * Shows a spinner while a worker thread fills boys and girls and picks children for the
		 * requested gender. Back on the main thread, an empty list shows the no-dates message and
		 * the optimal-date overlays; otherwise chooseDate runs.
		 */
		@SuppressLint("HandlerLeak")
		private void compDates(final Context context, final int gender)
		{
		   final View v = View.inflate(context, R.layout.spinner, null);
 				
		   final ViewGroup vg = (ViewGroup)(imView.getParent());
		   
		   if(null != vg)		    
		   {				
			// Add the spinner.
			RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				            relparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				            relparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				            
			vg.addView(v, relparams);
				            					            
		    // Created on the calling main thread, so handleMessage runs there.
		    final Handler handler = new Handler()
		    {	
			   @Override
			   public void handleMessage(Message msg) 
			   {
				   // Remove the spinner.
				   if(null != vg) vg.removeView(v);			  
				   
				   // Displaying the results.
				   if(statisticsFragment.children.size() <= 0)
				   {
					   TabsPager.messageAbout(context, null, context.getString(R.string.noDates));					   
					   
					   // Each overlay appears only for the requested gender, when its optimal
					   // probability is positive and the rounded optimal day lies within the
					   // rounded range. dates carries the targets that tapping an overlay moves
					   // to.
					   String[] strForecast = {"", ""}; double[] dates = {0.0, 0.0};
					   
					   String strChild = context.getString(R.string.period) + "\n" + context.getString(R.string.start) + " " +
                                         TalnoLor.getCorrectDate(start) + 
                                         " " + context.getString(R.string.end) + " " +
                                         TalnoLor.getCorrectDate(end) + "\n";
				   
					   // Show the optimal date if it is within the period.
					   if(TalnoLor.boy == gender && 0.0 < statisticsFragment.optimalBoyPrs && Math.round(start) <= Math.round(statisticsFragment.optimalBoyDate) && Math.round(end) >= Math.round(statisticsFragment.optimalBoyDate))
					   {	
						   strForecast[0] = strChild;
						
						   strForecast[0] += context.getString(R.string.optimalDate) + " " +
		                                     context.getString(R.string.boyTime) + "\n";
		                                 strForecast[0] += TalnoLor.getCorrectDate(statisticsFragment.optimalBoyDate); strForecast[0] += " " + (int)statisticsFragment.optimalBoyPrs + "%" + "\n";
		                                 
		                    dates[0] = statisticsFragment.optimalBoyDate;} 					   					   
					   
					   if(TalnoLor.girl == gender && 0.0 < statisticsFragment.optimalGirlPrs && Math.round(start) <= Math.round(statisticsFragment.optimalGirlDate) && Math.round(end) >= Math.round(statisticsFragment.optimalGirlDate))
					   {				   
						     strForecast[1] = strChild;
						
						     strForecast[1] += context.getString(R.string.optimalDate) + " " +
							    	               context.getString(R.string.girlTime) + "\n";
							    	               strForecast[1] += TalnoLor.getCorrectDate(statisticsFragment.optimalGirlDate); strForecast[1] += " " + (int)statisticsFragment.optimalGirlPrs + "%" + "\n";
							
							    	dates[1] = statisticsFragment.optimalGirlDate;} 					   					   
					   
					   putText(context, (RelativeLayout)rl.findViewById(R.id.cardViewRL), strForecast, dates);
				   }
				   else 
				   {
				     // A non-empty list leads to the period choice dialog.
				     chooseDate(context, null, context.getString(R.string.dateForCalendar), gender);}
				
				   super.handleMessage(msg);
			   }
		    };
				            
			new Thread()
			{
				@Override
				public void run() 
				{
 					try{Thread.sleep(TalnoLor.timeToSleep);}catch(Exception e){}
 					
 					// Calculate optimal dates separately for a girl and boy.
 					statisticsFragment.optimalBoyDate = 0.0f; statisticsFragment.optimalBoyPrs = 0.0f; statisticsFragment.optimalGirlDate = 0.0f; statisticsFragment.optimalGirlPrs = 0.0f;
 				    
 					// The optimal values were cleared just before, so anything left in them
 					// afterwards was set during these two calls.
 					boys  = statisticsFragment.getDates(context, start, end, TalnoLor.boy);
 					girls = statisticsFragment.getDates(context, start, end, TalnoLor.girl);					
				   
					String[] strForecast = {"", ""}; double[] dates = {0.0, 0.0};
					   
					String strChild = context.getString(R.string.period) + "\n" + context.getString(R.string.start) + " " +
                                      TalnoLor.getCorrectDate(start) + 
                                      " " + context.getString(R.string.end) + " " +
                                      TalnoLor.getCorrectDate(end) + "\n";
				   
					if(0.0 < statisticsFragment.optimalBoyPrs && Math.round(start) <= Math.round(statisticsFragment.optimalBoyDate) && Math.round(end) >= Math.round(statisticsFragment.optimalBoyDate))
					{	
						strForecast[0] = strChild;
						
						strForecast[0] += context.getString(R.string.optimalDate) + " " +
		                                  context.getString(R.string.boyTime) + "\n";
		                                  strForecast[0] += TalnoLor.getCorrectDate(statisticsFragment.optimalBoyDate); strForecast[0] += " " + (int)statisticsFragment.optimalBoyPrs + "%" + "\n";
		                                 
		                    dates[0] = statisticsFragment.optimalBoyDate;} 					   					   
					   
					if(0.0 < statisticsFragment.optimalGirlPrs && Math.round(start) <= Math.round(statisticsFragment.optimalGirlDate) && Math.round(end) >= Math.round(statisticsFragment.optimalGirlDate))
					{				   
					     strForecast[1] = strChild;
						
					     strForecast[1] += context.getString(R.string.optimalDate) + " " +
							    	       context.getString(R.string.girlTime) + "\n";
							    	       strForecast[1] += TalnoLor.getCorrectDate(statisticsFragment.optimalGirlDate); strForecast[1] += " " + (int)statisticsFragment.optimalGirlPrs + "%" + "\n";
							
							    	dates[1] = statisticsFragment.optimalGirlDate;} 					   					   
				    
					// children is chosen last, just before the main thread is signalled, and it is
					// the list that chooseDate offers.
					statisticsFragment.children = TalnoLor.boy == gender ? boys : girls;
				   
					// Visualization.
   					handler.sendEmptyMessage(0);
				}
			}.start();}}
		
		/**
		 * Replaces the system keyboard on the percentage field with the custom keyboard and a
		 * suggestion list.
		 */
		public static class onTouchSuggListener  implements View.OnTouchListener 
	   {		
		     @SuppressLint("ClickableViewAccessibility")
		     @Override
		     public boolean onTouch(View v, MotionEvent event) 
		     {		     	boolean bResult = false;
		    	 
				EditText et = (EditText)v;
				
			    if(null != et)			    
		     	{
				   // Each touch installs a fresh instance of this listener on the field.
				   et.setOnTouchListener(new onTouchSuggListener());
				   
				   // On touch-down a new keyboard is bound to keyboardView and hidden, and a popup
				   // offering 90% down to 50% in steps of ten is shown. Returning true consumes
				   // the down event.
				   if(event.getAction() == MotionEvent.ACTION_DOWN)
				   {
							 keyboardAlert = new cryptoKeyboard(null, keyboardView, R.xml.date);
		     					
		     				keyboardAlert.hideKeyboard();
		     				
		     				// Assemble the list of suggested values.
		     				ArrayList<String> suggList = new ArrayList<String>();
		     				
		     				suggList.add("90%");	suggList.add("80%");	suggList.add("70%");	suggList.add("60%");	suggList.add("50%");
		     						     				
		     				keyboardAlert.showSuggWindow(dialogs.showCompleteList(keyboardAlert.keyContext, et, suggList));
		     				bResult = true;}}
			 
		     	 return bResult;
		     }
	   }		
}
