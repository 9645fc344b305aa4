/*
 * Draws a chart of conception likelihood for boy and girl across a range of days, and lets the
 * user pan and zoom it by touch. The visible range is held in the static start and end fields,
 * which are shared by onCreateView, the background drawing in compGraphics and
 * OnImageTouchListener. onCreateView centres the range on the selected calendar date or on NOW,
 * then draws once the image view has been laid out. getDiagramOvulation samples getPrsOvulation,
 * which places Gauss curves at the middle of each cycle counted from the last menstruation date.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ovulationFragment extends Fragment {

  private static TextView tvTitle;   
  /**
   * start and end are day values on the same scale as calendarFragment.currentDate. Zero means not
   * set yet, and compGraphics then draws nothing.
   */
  private static double start = 0; 
  private static double end = 0;   
  /**
   * Static, so the background thread, its handler and the touch listener all reach the same image
   * view.
   */
  private static ImageView imView = null;
  /**
   * Written by the drawing thread and read by the handler once the thread signals that it has
   * finished.
   */
  protected static Bitmap bitmap = null;
  // значения вероятности зачатия и зарождения мальчика и девочки в зависимости от дня цикла
  public static double[][] diaOvulationMale = null;
  public static double[][] diaOvulationFemale = null;   
  // используется для обработки изменений размеров imView (надо оновить графики)
  private static ViewTreeObserver viewObserver = null;

	Context fragmentContext;

	@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		View view = inflater.inflate(R.layout.ovulation, container, false);	
	  
		if(null != container) {	
				
      fragmentContext = container.getContext();
	  	
      // Records the ovulation chart as the current graphics mode before anything is drawn.
      TalnoLor.modeGraphics = TalnoLor.iMode_ovulation;
	  	view.setTag("ovulation");
	  	
			TextView selectedDate = (TextView)view.findViewById(R.id.selectedDate);
	    calendarFragment.setDateTitle(fragmentContext, selectedDate);
	    
		  tvTitle = (TextView)view.findViewById(R.id.title_diagram);
    	if(null != tvTitle) {                    	
    		
    		tvTitle.setText(fragmentContext.getString(R.string.title_ovulation));					  					  		        
    	}		   
	   	
	   	// For a real selected date (positive and not NOW), the range is recentred only when the
	   	// date falls outside it, so a range the user has panned keeps its position. Example:
	   	// periodBio 30 and date 100 give start 85 and end 115.
	   	if(0 < calendarFragment.currentDate && calendarFragment.NOW != calendarFragment.currentDate) {
	    	
	   		if(start > calendarFragment.currentDate || end < calendarFragment.currentDate) {
	    		
	   			start = calendarFragment.currentDate - TalnoLor.periodBio/2.0;
	   			end = calendarFragment.currentDate + TalnoLor.periodBio/2.0;
	   		} 
	   	} else if(0 >= start  ||  0 >= end) {
	   		
	   		// Without a selected date, an unset range is centred on NOW with width periodBio; a
	   		// range that is already set is kept.
	   		start = calendarFragment.NOW - TalnoLor.periodBio/2.0;
	   		end = start + TalnoLor.periodBio;	   		
	   	}	   	
	   
	    imView = (ImageView)view.findViewById(R.id.diagram_ovulation);
	    imView.setOnTouchListener(new OnImageTouchListener(fragmentContext));
	    // The global layout listener waits until imView has been laid out before drawing, then
	    // removes itself so the drawing happens once.
	    viewObserver = imView.getViewTreeObserver();
	       
	    if(viewObserver.isAlive()) {
	    	
	      viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	    
		    @SuppressLint("NewApi")
		    @SuppressWarnings("deprecation")
		  // этот метод будет вызываться каждый раз когда в окне что-то изменится
		  // в том числе начальный показ на экране  	  	 
		    public void onGlobalLayout() {
		    	
	    	    if(this != null) {
	    	    			    	    		    	    	
	    	    	final ViewTreeObserver observer = imView.getViewTreeObserver();
	    	    	// removeOnGlobalLayoutListener exists from API 16 on; older versions only have
	    	    	// the deprecated spelling.
	    	    	if(16 <= dialogs.getAPIVersion()) { 
	    	      	
	    	    		observer.removeOnGlobalLayoutListener(this);
	    	    	} else {
	    	    		
	    	    		observer.removeGlobalOnLayoutListener(this);
	    	    	}
	    	    	
	    	    	compGraphics(fragmentContext);		    
	    	    }
		    }	    
	      });	   		     
	   	} else {   		
	   		
	  	  // If the observer is no longer alive, the chart is drawn right away.
	  	  compGraphics(fragmentContext);	   		
	   	}
	  }
	  
	  return view;
	}

	@Override
	protected void finalize() throws Throwable {
		
		System.gc();
		super.finalize();
	}	
	
	/**
	 * Adds a spinner to the top-right of the image's parent and builds the bitmap on a background
	 * thread after sleeping timeToSleep. A Handler, bound to the looper of the thread that created
	 * it, then removes the spinner and shows the bitmap.
	 */
	private static void compGraphics(final Context context) {

		// Nothing is drawn until both ends of the range have been set.
		if(0 == start || 0 == end) {
			
			return;
		}
		
  	final View spinnerView = View.inflate(context, R.layout.spinner, null);
  	final ViewGroup vg = (ViewGroup)imView.getParent(); // то же, что и spinner.getParent()
  	// If imView has no parent there is no place for the spinner, and nothing is drawn.
  	if(null != vg) {
  		
  		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);   						
  		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);         	
  		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	        			 				               
  		vg.addView(spinnerView, params);
  		// после создания графика spinner убирается с экрана и показывается график
  		final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

      		if(null != vg) {
      				
      		  vg.removeView(spinnerView);
      		}
      			
          if(null != bitmap) {
            	
            imView.setImageBitmap(bitmap);
          }

      		super.handleMessage(msg);
        }
  	  };
      	
  		new Thread() {
        
    	  @Override
        public void run() {
        		
      		try{      
      			sleep(TalnoLor.timeToSleep);
      		} catch (Exception e) {
        	    		
      		}     				    			
     	    					
     	    // The result replaces the shared static bitmap before the message is sent, so the
     	    // handler always sees the finished value.
     	    bitmap = TabsPager.makeGraphics(context, start, end, TalnoLor.iMode_ovulation);
      	    		
      		handler.sendEmptyMessage(0);
      	}
      }.start();                         	
    }
	}
  
	/**
	 * Returns a 3 by quantityPoints array: row 0 holds days, row 1 probabilities, row 2 the gender
	 * code. The step is (finish-start)/quantityPoints. If that step is under one day, it becomes
	 * one day and the count drops to the whole days in the range. Example: start 100, finish 130,
	 * 300 points gives pass 0.1, then pass 1 and 30 points, with the remaining columns left at
	 * zero.
	 */
	public static double[][] getDiagramOvulation(Context context, double start, double finish, int quantityPoints, final int gender) {
  	
		// строки: 0 - день, 1 - вероятность, 2 - пол
		double [][] dia = new double [3][quantityPoints];	
	  
		// max tracks the highest raw probability, so the second loop can rescale the curve.
		double max = 0;
	  
		double pass = (finish - start)/quantityPoints;
	  if(1 > pass) {
	  	
	    pass = 1;
	    quantityPoints = (int)(finish - start);
	  }	  	  
	  
		double cur = start;
	  
		int i;
		for(i = 0; i < quantityPoints; i++) {
			
			dia[0][i] = cur;		
			dia[1][i] = getPrsOvulation(gender, cur);
			dia[2][i] = gender;
  		
			if(max < dia[1][i]) {		  
  			    		  
				max = dia[1][i];
  		}
			
			cur += pass;
  	}
	  
      // The boy curve is scaled so its peak is 100 and the girl curve so its peak is 78. An
      // all-zero curve stays zero, and other gender codes are left unscaled.
      for(i = 0; i < quantityPoints; i++) {
    	  
    	  if(TalnoLor.boy == gender) {
        	
              if(0 >= max) {
            	  
            	  dia[1][i] = 0;
              } else {
            	  
            	  dia[1][i] *= 100/max;
              }
          } else if(TalnoLor.girl == gender) {
        	
              if(0 >= max) {
            	  
            	  dia[1][i] = 0;
              } else {
            	  
            	  dia[1][i] *= 78.0/max;
              }                  
          }
      }
      return dia;
  }
  
  /**
   * Returns 0 when no last menstruation date is set. Otherwise it steps back from lastMenstruation
   * by menstrualPeriod until it is not after the date, then forward while the gap exceeds
   * menstrualPeriod, so the day within the cycle lies between 0 and menstrualPeriod.
   */
  public static float getPrsOvulation(int gender, double date) {
  	
  	if(0 >= settingsFragment.lastMenstruation) {
  		
  	    return 0;
  	}
  	// начало нынешнего цикла
		double startCycle = settingsFragment.lastMenstruation;  	
  	// находится последний первый день цикла который не больше   	
  	while(date < startCycle) {
  		
  		startCycle -= settingsFragment.menstrualPeriod;
  	}	
		
  	// находится начало цикла, в который попадает дата
  	while(settingsFragment.menstrualPeriod < date - startCycle) {
  		
  		startCycle += settingsFragment.menstrualPeriod;
  	}	

  	// Example: lastMenstruation 100, period 28, date 150. The backward loop is skipped, the
  	// forward loop moves startCycle to 128, and diff is 22.
  	double diff = date - startCycle;  	
  	
  	// овуляция в середине цикла	
  	double mediana = settingsFragment.menstrualPeriod/2;    	
  	  	
  	// разброс для половины отклонения день/число если учесть что период между менструациями
  	double dispersion = (double)(settingsFragment.menstrualPeriod - settingsFragment.menstrualDuration - 5)/1.5f;
  			
  	//разброс для второй половины значительно меньше
  	double dispersionBoy = dispersion / 2.0d;    

  	// Both values use the same centre, half the cycle length, with two widths. Example: period 28
  	// and duration 5 give a dispersion of 12, and half of that for the boy curve.
  	double valuePrs = TalnoLor.Gauss(diff, dispersion, mediana);
  	double valueBoy = TalnoLor.Gauss(diff, dispersionBoy, mediana);  	
  	
  	// если даже для девочки значение 0, то и для мальчика тоже 0 поэтому сразу выходы если валято для мальчика так как он по идее зачаться может только раньше девочек
  	if(0 >= valuePrs) {
  		
  		// Boy gets the narrow curve. Girl gets the wide curve minus the narrow one, clamped at
  		// zero. Any other gender code, or a zero wide value, gives 0.
  		return 0;
  	} else if(TalnoLor.boy == gender) {
  		
  	  return (float)valueBoy;   
  	} else if(TalnoLor.girl == gender) {
  		
  		valuePrs = (float)(valuePrs - valueBoy);
  		
  		if(0 >= valuePrs) {
  			
  			return 0;
  		}
  	} else {
  		
  		return 0;
  	}
  	
		return (float)valuePrs;
  }	
	
	// класс обработки нажатий на imView эта обработка позволяет управлять режимом просмотра графиков
	public static class OnImageTouchListener implements View.OnTouchListener {  
	
  	// переменные для хранения координат начальных точек, точки середины расстояния 
		// между точками для двух касаний	
		PointF startPoint = new PointF();	  
		PointF midPoint = new PointF();
		Context imageContext = null;
	    
	  /**
	   * A press counts as a tap when it is shorter than 200 ms and moves less than 15 units as
	   * measured by TabsPager.distance.
	   */
	  int click_maximal_time = 200;
	  int click_maximal_distance = 15;
	    
	  private long timePress = -1;
	  
		/**
		 * The finger spacing when the second finger goes down. Zoom factors during a pinch are
		 * measured against it, and it is not updated while moving.
		 */
		float oldDist = 1;   
		  
	    // 0 - ничего не выбранно, 1 - режим перетаскивания малым пальцем, 2 - спомощью двух пальцев
	  int mode = TabsPager.NONE;  
	    
		public OnImageTouchListener(Context context) {
	  	
	  	this.imageContext = context;
	  }
	  
	  @SuppressLint("ClickableViewAccessibility")
	  @Override
	  public boolean onTouch(View v, MotionEvent event) {
        
	    // Taken before any change; the zoom branch edits this local copy to compute the new range.
	    double period = ovulationFragment.end - ovulationFragment.start; // длительность показываемого периода
	        
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN: 		  
	        	
	        	startPoint.set(event.getX(), event.getY());	        	
	        	mode = TabsPager.DRAG;   
	        	
	        	timePress = System.currentTimeMillis();
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:  		  
	            try {
	                // spacing needs two pointers. If it throws, oldDist keeps its previous value.
	                oldDist = spacing(event);
	            } catch (Exception e) {
	            	
	            }
	            // Fingers 10 px apart or closer do not start zoom mode.
	            if(10 >= oldDist) break;
	            midPoint(midPoint, event);
	            mode = TabsPager.ZOOM;
	            break;
	        case MotionEvent.ACTION_UP:
	        	
	        	final float x = event.getX();
            final float y = event.getY();
            
            final long timeDiff = System.currentTimeMillis() - timePress;
                   
	        	if(timeDiff < click_maximal_time && click_maximal_distance > TabsPager.distance(imageContext, startPoint.x, startPoint.y, x, y)) {
	        		
	        	  // On a tap, the tap's x position is stored in TalnoLor.reper, needDate is
	        	  // cleared, and the chart is redrawn on the UI thread.
	        	  TalnoLor.reper = startPoint.x;
	        	  TalnoLor.needDate = 0;	        	   	  
		          try {
		        	  
	        	          ((ImageView)v).setImageBitmap(TabsPager.makeGraphics(imageContext,  ovulationFragment.start, ovulationFragment.end, TalnoLor.iMode_ovulation));
	        	      } catch(Throwable e) {
	        		
	        	      }
	        	} 
	            
	            mode = TabsPager.NONE;
	            break;   
	        case MotionEvent.ACTION_POINTER_UP:
	            mode = TabsPager.NONE;
	            break;
	        case MotionEvent.ACTION_MOVE:	        					
	            if(mode == TabsPager.DRAG) {   
				  
				  // The shift is period*curDx/(width*10). Example: a 30-day range, width 600 and
				  // 60 px of movement give a shift of 0.3 day, so dragging right moves the range
				  // to earlier days. Because curDx is measured from the down point, each move
				  // event shifts by the whole distance moved since the finger went down.
				  TalnoLor.reper = 0;				  
				  float curDx = event.getX() - startPoint.x;
				  
				  // No movement returns early, which also prevents division by zero in the next
				  // line.
				  if(0 == curDx) return true;
				  
				  float propFactorDx = ovulationFragment.imView.getWidth() / curDx;		  
				  double dayReferBase = period / (propFactorDx * 10); 
				  
				  ovulationFragment.start -= dayReferBase;
				  ovulationFragment.end -= dayReferBase;
				  
				  checkingStartEnd();

				try {
					
				    ((ImageView) v).setImageBitmap(TabsPager.makeGraphics(imageContext,  ovulationFragment.start, ovulationFragment.end, TalnoLor.iMode_ovulation));  
				} catch(Throwable e) {			
					
				}
				} else if(mode == TabsPager.ZOOM) {
				
				float newDist = 0;
				
				try {
				    newDist = spacing(event);
				} catch (Exception e) {		
					
				}
				
				// A failed, zero or too-small spacing ignores the event.
				if(0 == newDist || 0 == oldDist || 10 >= newDist) return true;
				
				// Example: a 30-day range with spacing doubled gives dayBase 30/(2*100) = 0.15
				// day.
				float propFactor = newDist/oldDist;	   
				double dayBase = period/(propFactor * 100);	
	        
	            // If the selected date is in view, the range stays centred on it: spreading the
	            // fingers narrows it by 2*dayBase, and pinching widens it. Otherwise both ends
	            // move inward or outward by dayBase.
	            if(ovulationFragment.start <= calendarFragment.currentDate && ovulationFragment.end >= calendarFragment.currentDate) {

	        	    if(newDist > oldDist) {   
	        	  
	        	        period -= 2 * dayBase;
	        	    } else {
	        	  
	        	       period += 2 * dayBase;  
	        	    }
	        	  
	        	    ovulationFragment.start = calendarFragment.currentDate - period/2.0;
	        	    ovulationFragment.end = calendarFragment.currentDate + period/2.0;	        	  			        	  
	            } else {
	    	    
	            	if(newDist > oldDist) {
	    	  
	            		ovulationFragment.start += dayBase;
	            		ovulationFragment.end -= dayBase;
	            	} else {
	    	    
	            		ovulationFragment.start -= dayBase;
	            		ovulationFragment.end += dayBase;
	            	}						
	            }
	            
	            checkingStartEnd();
	            
				  try {
					
				      ((ImageView) v).setImageBitmap(TabsPager.makeGraphics(imageContext,  ovulationFragment.start, ovulationFragment.end, TalnoLor.iMode_ovulation));
				  } catch(Throwable e) {			
					
				  }
				}	      
	            break;
	    }

	    return true;     
	  }	 
  
	  /** Рассчитываем расстояние между двумя точками касания */
	  // нужно для посроения режима масштабирования при втором прикосновении
	  private float spacing(MotionEvent event) {
		  
		  // Euclidean distance between the first two pointers; it throws if fewer than two are
		  // down.
		  final float x = event.getX(0) - event.getX(1);
		  final float y = event.getY(0) - event.getY(1);
		  
		  return (float) Math.sqrt(x * x + y * y);
	  }
	    
	  /** Рассчитываем точку между двумя касаниями */
	  // точка между двумя касаниями среди них все и происходит впоследствии
	  private void midPoint(PointF point, MotionEvent event) {
		  
		  // The midpoint of the first two pointers is written into the given PointF.
		  final float x = event.getX(0) + event.getX(1);
		  final float y = event.getY(0) + event.getY(1);
		  
		  point.set(x / 2, y / 2);
	  }
	  
	  // метод который проверяет выходит ли события за границу некоторых параметров 	  
	  private void checkingStartEnd() {
		           
		// The end is capped at motherBD plus maxMotherAge, and also at fatherBD plus maxFatherAge
		// when that is earlier. Each cap applies only when its date is positive.
		double maxEnd;
		
		if(0 < settingsFragment.motherBD) {
			
			maxEnd = settingsFragment.motherBD + TalnoLor.maxMotherAge;
		} else {
			
			maxEnd = ovulationFragment.end;
		}
		
		if(0 < settingsFragment.fatherBD && maxEnd > settingsFragment.fatherBD + TalnoLor.maxFatherAge) {
			
			maxEnd = settingsFragment.fatherBD + TalnoLor.maxFatherAge;
		}		    
		
		if(ovulationFragment.end > maxEnd) {
	    	
			ovulationFragment.end = maxEnd;
	    }
	
		double minStart;
		
		if(0 < settingsFragment.motherCD) 
			
			minStart = settingsFragment.motherCD;
		else      	
	  	    
	    	minStart = ovulationFragment.start;
	        
	    // fatherCD is compared even when it is not set; it raises minStart only when it is larger.
	    if(minStart < settingsFragment.fatherCD) minStart = settingsFragment.fatherCD;
	     
	    if(ovulationFragment.start < minStart) 
	      	
	    	ovulationFragment.start = minStart;  
	    
	    // Keeps at least a 10-day span where possible: first by pulling start back to end-10 if
	    // that stays above minStart, otherwise by pushing end forward if it stays below maxEnd.
	    if(ovulationFragment.start > (ovulationFragment.end - 10)) {
	    	
	    	if((ovulationFragment.end - 10) > minStart)
	    		
	    		ovulationFragment.start = ovulationFragment.end - 10; // так мы добиваемся как можно большего отдаления начала от окончания
	    	else	if((ovulationFragment.start + 10) < maxEnd)
	    		
	    		ovulationFragment.end = ovulationFragment.start + 10;   
	    }
	      
	  }
  }
}
