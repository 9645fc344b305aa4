/*
 * Shows a biorhythm diagram for a date window held in the static fields start and end, and lets
 * the user pan and zoom it by touch. onCreateView sets the date and title texts, shows a
 * mother/father/both radio group only when both parents are in use, and places the window around
 * the selected date or around NOW. It then waits for the image's first layout before calling
 * compGraphics, which shows a spinner, renders the bitmap on a worker thread and posts it back
 * through a Handler. OnImageTouchListener moves start and end on drags and pinches, clamps them
 * with checkingStartEnd and redraws at once. All this state is static, so the window outlives a
 * single fragment instance.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class biorhythmFragment extends Fragment {
	/**
	 * Static because the anonymous radio listener and later fragment instances reach them; they
	 * may still be null when the listener first fires.
	 */
	private static RadioButton rbMother, rbFather, rbMutual;
	Context		fragmentContext;
    protected static Bitmap	bitmap = null;
	/**
	 * Day values on the same scale as calendarFragment.currentDate; 0 means unset, and
	 * compGraphics draws nothing while either is 0.
	 */
	private static double start = 0d, end = 0d;
	public static double[][]	diaMale = null, diaFemale = null;
	private static ImageView	imView;
	private static ViewTreeObserver viewObserver = null;
	public static int	peak = 90, hole = -90;
	private static TextView	tvTitle;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biorhythm, container, false);
        // With no container the inflated view is returned without titles, window or drawing set
        // up.
        if(null != container) {        	
	      	fragmentContext = container.getContext();
	      	TalnoLor.modeGraphics = TalnoLor.iMode_biorhythm;

	      	TextView	selectedDate = (TextView) view.findViewById(R.id.selectedDate);
	       	calendarFragment.setDateTitle(fragmentContext, selectedDate);
	       	
			tvTitle = (TextView) view.findViewById(R.id.title_diagram);
			if(null != tvTitle) {
				if(TalnoLor.iMotherOnly == TalnoLor.modeParent)
					tvTitle.setText(fragmentContext.getString(R.string.title_biorhythm_mother));
				else if(TalnoLor.iFatherOnly == TalnoLor.modeParent)
					tvTitle.setText(fragmentContext.getString(R.string.title_biorhythm_father));
				else
					tvTitle.setText(fragmentContext.getString(R.string.title_biorhythm_common));
			}

			RadioGroup	 rdGroup = (RadioGroup) view.findViewById(R.id.rdGroup);
			// The radio group appears only in the both-parents mode; in the other modes the title
			// alone names the parent.
			if(TalnoLor.iBoth == TalnoLor.modeParent) {
				rdGroup.setVisibility(View.VISIBLE);
				rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        	@Override
		        	public void	onCheckedChanged(RadioGroup radioGroup, int idChecked) {		   
		        		switch(idChecked) {
		        		case R.id.mother:
		        			biorhythm.iMode = TalnoLor.iMotherOnly;
		        			if(null != rbMother)
		        				rbMother.setTextColor(dialogs.getColor(fragmentContext,R.color.myColorBrown));
		        			if(null != rbFather)
		        				rbFather.setTextColor(dialogs.getColor(fragmentContext,R.color.myColorBrownLight));
		        			if(null != rbMutual)
		        				rbMutual.setTextColor(dialogs.getColor(fragmentContext,R.color.myColorBrownLight));
		        			tvTitle.setText(fragmentContext.getString(R.string.title_biorhythm_mother));
		        			break;
		        		case R.id.father:
		        			biorhythm.iMode = TalnoLor.iFatherOnly;
		        			if(null != rbMother)
		        				rbMother.setTextColor(dialogs.getColor(fragmentContext,R.color.myColorBrownLight));
		        			if(null != rbFather)
		        				rbFather.setTextColor(dialogs.getColor(fragmentContext,R.color.myColorBrown));
		        			if(null != rbMutual)
		        				rbMutual.setTextColor(dialogs.getColor(fragmentContext,R.color.myColorBrownLight));
		        			tvTitle.setText(fragmentContext.getString(R.string.title_biorhythm_father));
		        			break;
		        		case R.id.mutual:
		        			biorhythm.iMode = TalnoLor.iBoth;
		        			if(null != rbMother)
		        				rbMother.setTextColor(dialogs.getColor(fragmentContext,R.color.myColorBrownLight));
		        			if(null != rbFather)
		        				rbFather.setTextColor(dialogs.getColor(fragmentContext,R.color.myColorBrownLight));
		        			if(null != rbMutual)
		        				rbMutual.setTextColor(dialogs.getColor(fragmentContext,R.color.myColorBrown));
		        			tvTitle.setText(fragmentContext.getString(R.string.title_biorhythm_common));
		        			break;
		        		}
		        		compGraphics(fragmentContext);
		        	}
		       	});	  
				// The listener is already attached, so setChecked(true) fires it at once; buttons
				// not yet looked up are still null then, which is why each setTextColor call is
				// null-checked.
				rbMother = (RadioButton) view.findViewById(R.id.mother);
				rbMother.setChecked(TalnoLor.modeParent == TalnoLor.iMotherOnly);
				rbFather = (RadioButton) view.findViewById(R.id.father);
				rbFather.setChecked(TalnoLor.modeParent == TalnoLor.iFatherOnly);
				rbMutual = (RadioButton) view.findViewById(R.id.mutual);
				rbMutual.setChecked(TalnoLor.modeParent == TalnoLor.iBoth);
			} else {
				rdGroup.setVisibility(View.GONE);
			}
			
	        // A selected date other than NOW keeps the current window if it already contains that
	        // date; otherwise a periodBio-wide window is centred on it. With periodBio 30 and
	        // currentDate 100, start is 85 and end 115.
	        if(0d < calendarFragment.currentDate && calendarFragment.NOW != calendarFragment.currentDate) {
				if(start > calendarFragment.currentDate ||
				end < calendarFragment.currentDate) {
					start = calendarFragment.currentDate - TalnoLor.periodBio / 2d;
					end = calendarFragment.currentDate + TalnoLor.periodBio / 2d ;			
				}
	        } else {	     
			    // Without a selected date the window is only set when unset, centred on NOW, so
			    // panning and zooming survive recreating the view.
			    if(0d >= start || 0d >= end) {
			    	start = calendarFragment.NOW - TalnoLor.periodBio / 2d;
				    end = start + TalnoLor.periodBio;
			    }
	        }
		
	        imView = (ImageView) view.findViewById(R.id.diagram);
			imView.setOnTouchListener(new OnImageTouchListener(fragmentContext));
			viewObserver = imView.getViewTreeObserver();
			// Drawing waits for the first layout so the image has its size; the listener removes
			// itself so it runs once, using the method name available on the running API level.
			if(viewObserver.isAlive()) {
				viewObserver.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressLint("NewApi")
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								if(null == this)
									return;
								ViewTreeObserver viewObserver = imView.getViewTreeObserver();
                            	if (16 <= dialogs.getAPIVersion())
                                	viewObserver.removeOnGlobalLayoutListener(this);
                            	else
                                	viewObserver.removeGlobalOnLayoutListener(this);

                            	compGraphics(fragmentContext);
							}
			});
		}
			else {
			compGraphics(fragmentContext);
			}
		}
		return view;
	 }
	
	@Override
    protected void	finalize() throws Throwable {
		System.gc();
		super.finalize();
    }
	
	private static void	compGraphics(final Context context) {
 		 // Nothing is drawn until both ends of the window are set.
 		 if(0d != start && 0d != end) {
	   		final View spinnerView = View.inflate(context, R.layout.spinner,null);
	   		// The spinner goes into the image's parent, aligned top-right; without a parent no
	   		// drawing starts.
	   		final ViewGroup vg = (ViewGroup) imView.getParent();
	   		if(null != vg) {			   			
	   			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	   			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	   			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	   			vg.addView(spinnerView,params);		   			

	   			// A Handler built with no arguments uses the looper of the thread that creates it,
	   			// so handleMessage removes the spinner and sets the bitmap there rather than on
	   			// the worker thread.
	   			final Handler	handler = new Handler() {
	   				@Override
	   				public void	handleMessage(Message msg) {
	   					if(null != vg)
	   						vg.removeView(spinnerView);
	   					if(null != bitmap)
	   						imView.setImageBitmap(bitmap);	   		
	   					super.handleMessage(msg);  
	   				}
	   			};		   			
	   			new	Thread() {
	   				@Override
	   				public void run() {
	   					try {
	   						// Rendering starts after a fixed delay; an interrupted sleep is
	   						// ignored and rendering goes ahead.
	   						sleep(TalnoLor.timeToSleep);
	   					} catch(Exception e) {}
	   					// The static bitmap is written here and read by the handler only after the
	   					// message is sent.
	   					bitmap = TabsPager.makeGraphics(context,start,end,TalnoLor.iMode_biorhythm);
			    		handler.sendEmptyMessage(0);
	   				}
	   			}.start();
	   		} 
 		 }
    }

	public static class OnImageTouchListener implements View.OnTouchListener {
	   PointF startPoint = new PointF();
	   PointF midPoint = new PointF();
	   Context	imageContext = null;
       /**
        * A touch counts as a click only if it lasts under 200 ms and ends less than 15 units, as
        * measured by TabsPager.distance, from where it began.
        */
       int click_maximal_time = 200, click_maximal_distance = 15;
       private long timePress = -1;
	   float oldDist = 1f;
		
	   int mode;
	
	   public OnImageTouchListener(Context context) {
		   super();
		   mode = TabsPager.NONE;
		   imageContext = context;
	   }
	
	   @SuppressLint("ClickableViewAccessibility")
	   @Override
	   public boolean onTouch(View v, MotionEvent event) {
		   // The window width is taken before any change in this event, so each step below scales
		   // with the width shown when the event arrived.
		   double	period = end - start;
		   switch (event.getAction() & MotionEvent.ACTION_MASK) {
			   case MotionEvent.ACTION_DOWN:
				   startPoint.set(event.getX(), event.getY());
				   mode = TabsPager.DRAG;
	               timePress = System.currentTimeMillis();
				   break;
			   // A second finger starts zooming only when the fingers are over 10 px apart; if
			   // spacing fails, the previous oldDist is kept.
			   case MotionEvent.ACTION_POINTER_DOWN:
				   try {
					   oldDist = spacing(event);
				   } catch (Exception e) {}
				   if(oldDist > 10f) {
					   midPoint(midPoint, event);
					   mode = TabsPager.ZOOM;
				   }
				   break;
			   case MotionEvent.ACTION_UP:
	               float	fX = event.getX(),fY = event.getY();
	               long timeClick = System.currentTimeMillis() - timePress;
	               // a short touch that stayed near its starting point counts as a click
	               if(timeClick < click_maximal_time)
	                   if(click_maximal_distance > TabsPager.distance(imageContext,startPoint.x,startPoint.y,fX,fY)) {
	               		   // A click marks the x where the touch began and clears needDate before
	               		   // redrawing.
	               		   TalnoLor.reper = startPoint.x;
	               		   TalnoLor.needDate = 0d;
	               		   try {
	               			   ((ImageView) v).setImageBitmap(TabsPager.makeGraphics(imageContext,start,end,TalnoLor.iMode_biorhythm));
						   } catch(Throwable e) {}
	               }
			   // ACTION_UP has no break, so it falls through here and also resets the mode.
			   case MotionEvent.ACTION_POINTER_UP:
				   mode = TabsPager.NONE;
				   break;
			   case MotionEvent.ACTION_MOVE:
				   if(mode == TabsPager.DRAG) {
					   TalnoLor.reper = 0d;
					   // startPoint is not updated during the move, so each move event shifts by
					   // the whole drag since the touch began. With a 1000 px wide image, diff 100
					   // and a 60-day period, percent is 10 and shiftDays 0.6. Dragging right
					   // moves the window earlier; a negative diff gives a negative shift and
					   // moves it later.
					   float diff = event.getX() - startPoint.x;
					   if(0f != diff) {
						   float percent = imView.getWidth() / diff;
						   double	shiftDays = period / (10f * percent);
						   start -= shiftDays;
						   end -= shiftDays;
						   checkingStartEnd();
						   try {
							   ((ImageView) v).setImageBitmap(TabsPager.makeGraphics(imageContext,start,end,TalnoLor.iMode_biorhythm));
	            		   } catch(Throwable e) {}
					   }
				   } else if(mode == TabsPager.ZOOM) {
					   float newDist = 0f;
					   try {
						   newDist = spacing(event);
					   } catch (Exception ignored) {}
					   if(0f != newDist && 0f != oldDist && ! (10f >= newDist)) {
						   // Spreading the fingers narrows the range. With a 60-day period and
						   // fingers going from 100 px to 200 px apart, percent is 2 and shiftDays is
						   // 0.3 days. oldDist is only set on ACTION_POINTER_DOWN, so each move is
						   // measured against the starting spacing.
						   float percent = newDist / oldDist;
						   double	shiftDays = period / (100f * percent);
						   // While the selected date lies inside the window, zooming keeps it
						   // centred on that date; otherwise both ends move by half the shift
						   // toward or away from each other.
						   if(start <= calendarFragment.currentDate && end >= calendarFragment.currentDate) {
						   	   double	newPeriod = period;
							   if(newDist > oldDist) {
								   newPeriod -= shiftDays;
							   } else {
								   newPeriod += shiftDays;
							   }
							   start = calendarFragment.currentDate - newPeriod / 2d;
							   end = calendarFragment.currentDate + newPeriod / 2d;
						   } else {
							   	if(newDist > oldDist) {
									start += shiftDays / 2d;
								   end -= shiftDays / 2d;
							   } else {
									start -= shiftDays / 2d;
								   end += shiftDays / 2d;
							   }
						   }
						   checkingStartEnd();
						   // When this listener belongs to renewalFragment's context, the new
						   // window is copied there too so both views stay in step.
						   if(imageContext == renewalFragment.fragmentContext) {
							   renewalFragment.start = start;
							   renewalFragment.end = end;
						   }
						   try {
							   ((ImageView) v).setImageBitmap(TabsPager.makeGraphics(imageContext,start,end,TalnoLor.iMode_biorhythm));
	            		   } catch(Throwable e) {}
					   }					   
				   }
				   break;
		   }
		   return true;
	   }
	
	   /**
	    * Distance between the first two pointers; callers catch any exception it raises.
	    */
	   private float spacing(MotionEvent event) {
		   float x = event.getX(0) - event.getX(1);
		   float y = event.getY(0) - event.getY(1);
		   return (float)Math.sqrt(x * x + y * y);
	   }
	
	   private void midPoint(PointF point, MotionEvent event) {
		   float x = event.getX(0) + event.getX(1);
		   float y = event.getY(0) + event.getY(1);
		   point.set(x / 2f, y / 2f);
	   }
	   
	   // keeps the shown range within the parents' date limits and at least 10 days wide
	   private void	checkingStartEnd() {
		   // maxAge is the earlier of the two upper limits, each a birth date plus a maximum age.
		   // With motherBD 1000 and maxMotherAge 500 it is 1500; fatherBD 900 with maxFatherAge
		   // 550 lowers it to 1450. With no mother date it starts at end, so only the father's
		   // limit can then cut end.
		   double	maxAge;
		   if(0d < settingsFragment.motherBD)
			   maxAge = settingsFragment.motherBD + TalnoLor.maxMotherAge;
		   else
			   maxAge = end;
		   if(0d < settingsFragment.fatherBD && maxAge > settingsFragment.fatherBD + TalnoLor.maxFatherAge)
			   maxAge = settingsFragment.fatherBD + TalnoLor.maxFatherAge;
		   if(end > maxAge)
			   end = maxAge;
		   double	minCD;
		   // minCD is the later of the two CD values; an unset one counts as 0.
		   if(0d < settingsFragment.motherCD)
			   minCD = settingsFragment.motherCD;
		   else
			   minCD = 0d;
		   if(minCD < settingsFragment.fatherCD)
			   minCD = settingsFragment.fatherCD;
		   if(start < minCD)
			   start = minCD;
		   // Keeps at least 10 days by first moving start back. If that would pass minCD, it
		   // extends end instead. When neither fits, the range stays narrower.
		   if(start > end - 10.0) {
			   if(end - 10.0 > minCD)
				   start = end - 10.0;
			   else if(start + 10.0 < maxAge)
				   end = start + 10.0;
		   }
	   }
	}
}
