/*
 * Builds the statistics screen: onCreateView resolves the start and end of the whole period, then
 * compStatistics shows a spinner, computes the global boy and girl percentages on a background
 * thread and, back on the thread that made its Handler, appends text blocks (gender priority,
 * child blood group, reverse note, current fertility) to the static statistics list, which
 * showStatistics stacks below the title. The layout, title and list are static and shared, so each
 * onCreateView replaces them, and a pending computation tied to an older layout stops once it has
 * removed its spinner. getGlobalPrs and getDates both sample renewalFragment.getCommonDiagram,
 * whose rows hold date, percentage and gender code. getDates turns runs of samples at or above
 * prsMinimum into date-range strings and records the best date for each gender in the public
 * optimal fields.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class statisticsFragment extends Fragment {
    private Context statisticsContext;
	private static RelativeLayout RL = null;
	private static TextView title = null;
	private static ArrayList<String> statistics = null;
	/**
	 * Bounds of the whole period, set in onCreateView and printed in the reverse note.
	 */
	private static double start = 0, end = 0;
	/**
	 * getDates writes these, and resets the date for its gender to 0 at the start of each call.
	 */
	public static double optimalBoyDate = 0, optimalGirlDate = 0, optimalDate = 0;
	public static double optimalBoyPrs = 0, optimalGirlPrs = 0;
	/**
	 * A sample needs at least this percentage to join a date range in getDates.
	 */
	public static double prsMinimum = 70.0;
	public static ArrayList<String> children = null; 
	/**
	 * The worker thread writes these before it sends its message, and the handler reads them
	 * afterwards; they are whole percentages because getGlobalPrs divides integers.
	 */
	static double globalPrsBoy = 0.0, globalPrsGirl = 0.0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootStatisticsView = inflater.inflate(R.layout.statistics, container, false );

		// Without a container the view is returned as inflated and nothing is computed.
		if(null != container) {
			statisticsContext = container.getContext();
		    RL =  (RelativeLayout) rootStatisticsView.findViewById(R.id.RL);

	        TextView selectedDate = (TextView) rootStatisticsView.findViewById(R.id.selectedDate);
			calendarFragment.setDateTitle(statisticsContext, selectedDate);

			title = (TextView) rootStatisticsView.findViewById(R.id.title_statistics);
		    title.setText(statisticsContext.getString(R.string.statistics_forecast));
		    
		    // A positive renewalFragment.start wins; otherwise the mode picks the earlier of the
		    // two CD values (both parents), motherCD (mother only) or fatherCD.
		    start = 0.0 < renewalFragment.start ? renewalFragment.start : TalnoLor.iBoth == TalnoLor.modeParent ? Math.min(settingsFragment.motherCD, settingsFragment.fatherCD) : TalnoLor.iMotherOnly == TalnoLor.modeParent ? settingsFragment.motherCD : settingsFragment.fatherCD;
		    // Same choice for the end, using BD plus the maximum age; with both parents the later
		    // of the two ends is taken.
		    end = 0.0 < renewalFragment.end ? renewalFragment.end : TalnoLor.iBoth == TalnoLor.modeParent ? Math.max(settingsFragment.motherBD + TalnoLor.maxMotherAge, settingsFragment.fatherBD + TalnoLor.maxFatherAge) : TalnoLor.iMotherOnly == TalnoLor.modeParent ? settingsFragment.motherBD + TalnoLor.maxMotherAge : settingsFragment.fatherBD + TalnoLor.maxFatherAge;

			// A fresh list is needed because compStatistics only appends to it and showStatistics
			// adds one view per item.
			statistics = new ArrayList<>();
			compStatistics(statisticsContext);
		}
		return rootStatisticsView;
	}

	@Override
	protected void finalize() throws Throwable {
		System.gc();
	    super.finalize();
	 }

	@SuppressLint("HandlerLeak")
	public static void compStatistics(Context context) {
		// shows a spinner while the global gender percentages are computed in the background, then lists the statistics
        final View spinnerView = View.inflate(context, R.layout.spinner, null);
		// The layout is captured now so that the handler can tell whether a newer view has since
		// replaced RL.
		final ViewGroup vg = RL;
	    if(null != vg) {                
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        
	        vg.addView(spinnerView, params);

			// A Handler built without a Looper binds to the calling thread, so compStatistics must
			// be called on a thread that has a Looper, and handleMessage then changes views on
			// that same thread.
			final Handler handler = new Handler() {
				@Override 
				public void handleMessage(Message msg){			                	
		            if(null != vg) {
		            	vg.removeView(spinnerView);
		            }
		            // A view made again since then has its own computation, which lists the statistics.
		            if(vg != RL) return;

					String stat = "";
							                
					// This block appears only with both parents and when at least one percentage
					// is positive.
					if(TalnoLor.iBoth == TalnoLor.modeParent && (0.0 < globalPrsBoy || 0.0 < globalPrsGirl)) {
			        	stat = context.getString(R.string.statistics) + " (" +  context.getString(R.string.full_period) + "):\n";
			        	// Equal values list both genders, e.g. 40 and 40 both shown as 40% of the
			        	// time.
			        	if(globalPrsBoy == globalPrsGirl) {
			        		stat += context.getString(R.string.resultsDifferent) + "\n";
			        		stat += context.getString(R.string.male_gender) + " (" + (int)(globalPrsBoy) + "%" + "),\n";
			        		stat += context.getString(R.string.female_gender) + " (" + (int)(globalPrsGirl) + "%" + ") " + context.getString(R.string.of_the_time) + "\n";
			        	}
			        	else {
				        	stat += globalPrsBoy > globalPrsGirl ? context.getString(R.string.male_gender) : context.getString(R.string.female_gender);
			        		stat += " " + context.getString(R.string.priority);
			        		// The other gender is named only when its value is positive: boy 60
			        		// and girl 30 give the male priority (60%) plus female (30%), while
			        		// boy 60 and girl 0 give only the male priority.
			        		if((globalPrsBoy > globalPrsGirl && 0.0 < globalPrsGirl) || (globalPrsBoy < globalPrsGirl && 0.0 < globalPrsBoy)) {
			        			stat += " (";
			        			stat += globalPrsBoy > globalPrsGirl ? (int)(globalPrsBoy) : (int)(globalPrsGirl);
				        		stat += "%),\n"; 
				        		stat += globalPrsBoy < globalPrsGirl ? context.getString(R.string.male_gender) + " (" : context.getString(R.string.female_gender) + " (";
				        		stat += globalPrsBoy < globalPrsGirl ? (int)(globalPrsBoy) : (int)(globalPrsGirl);
				        		stat += "%) " + context.getString(R.string.of_the_time) + "\n";
			        		}
			        	}
			        	statistics.add(stat);
			        }
							                
			        // predict blood group for child
					if(0 <= settingsFragment.motherBloodGroup && 0 <= settingsFragment.fatherBloodGroup) {
						int[][] bloodGroup = blood_group.getGroupForChild(settingsFragment.motherBloodGroup, settingsFragment.fatherBloodGroup);
						
						stat = blood_group.getExplanationBloodGroup(context, bloodGroup) + "\n";

						// Only the first entry of the first row of the blood group result is kept
						// as the child's group.
						TalnoLor.bloodGroupOfChild = bloodGroup[0][0];
						// Rh minus 100% is added only when both Rh values are 0.
						if (0 == settingsFragment.motherRh && 0 == settingsFragment.fatherRh)
							stat += context.getString(R.string.RhMinus) + " 100%\n";
						statistics.add(stat);
					}
			    
					// reverse note over the whole period
					if(TalnoLor.iBoth == TalnoLor.modeParent && 0 == settingsFragment.motherRh) {
						stat = context.getString(R.string.reverse) + " ";
						stat += TalnoLor.getCorrectDate(start) + " - " + TalnoLor.getCorrectDate(end) + "\n";
						statistics.add(stat);
					}
					
			    	stat = "";
			    	// The mother line appears unless the mode is father only, and the father line
			    	// unless it is mother only; with both parents both lines share one block.
			    	if(TalnoLor.iFatherOnly != TalnoLor.modeParent) {
			    	    if(null == fertilityFragment.diaMotherAge) {
			    	    	// The age diagram is built once and then kept in fertilityFragment for
			    	    	// later calls.
			    	    	fertilityFragment.diaMotherAge = fertilityFragment.getDiagramAge(context, settingsFragment.motherCD, settingsFragment.motherBD + TalnoLor.maxMotherAge, 20, TalnoLor.girl);
			    	    }

			    		double prsFertilityMother = fertilityFragment.getReduceFactorValue(calendarFragment.NOW, fertilityFragment.diaMotherAge);

			    		stat = context.getString(R.string.title_fertility_mother) + " " + context.getString(R.string.curDate) + 
		            			   " (" + TalnoLor.getCorrectDate(calendarFragment.currentDate) + ") " + (int)prsFertilityMother + "%" + "\n";
				    }

			    	if(TalnoLor.iMotherOnly != TalnoLor.modeParent) {
			    	    if(null == fertilityFragment.diaFatherAge) {
			    	    	fertilityFragment.diaFatherAge = fertilityFragment.getDiagramAge(context, settingsFragment.fatherCD, settingsFragment.fatherBD + TalnoLor.maxFatherAge, 20, TalnoLor.boy);
			    	    }

			    		double prsFertilityFather = fertilityFragment.getReduceFactorValue(calendarFragment.NOW, fertilityFragment.diaFatherAge);
			    		
			    		stat += "\n" + context.getString(R.string.title_fertility_father) + " " + context.getString(R.string.curDate) + 
		            			   " (" + TalnoLor.getCorrectDate(calendarFragment.currentDate) + ") " + (int)prsFertilityFather + "%" + "\n";
		        	}
	        		statistics.add(stat);
	        
	        		if(null != statistics && statistics.size() > 0) {           
						statisticsFragment.showStatistics(context);
	        		}
	        
					super.handleMessage(msg);
				}
			};
		             
			// The worker first sleeps for timeToSleep, ignores any interruption, computes both
			// percentages and only then sends the message, so the handler never sees values left
			// half set.
			new Thread() {
				public void run() {
					try {
						sleep(TalnoLor.timeToSleep);
					}
					catch(Exception e) {}
			
					statisticsFragment.globalPrsBoy = getGlobalPrs(context, TalnoLor.boy);
					statisticsFragment.globalPrsGirl = getGlobalPrs(context, TalnoLor.girl);
					handler.sendEmptyMessage(0);
				}
			}.start();
	    }
    }
    
    protected static double getGlobalPrs(Context context, int gender) {
    	// Regardless of mode, the period starts at the later of the two CD values and runs for
    	// defaultPlustStart.
    	double start = settingsFragment.motherCD > settingsFragment.fatherCD ? settingsFragment.motherCD : settingsFragment.fatherCD;
        double end = start + TalnoLor.defaultPlustStart;
        
        int points = calendarFragment.quantityPoints;

        double[][] dates = renewalFragment.getCommonDiagram(context, start, end, points, gender);
        
        int quantity = 0;
        for(int i = 0; i < dates[0].length; i++) {
        	int gen = (int)dates[2][i];
        	
        	// A sample counts when its gender code matches and its percentage is above 50.
        	if(gender == gen && 50.0 < dates[1][i]) {
        		quantity++;
        	}
        }
        
        // Integer division truncates, e.g. 7 of 20 samples gives 35 and 1 of 3 gives 33.
        return quantity * 100 / dates[0].length;
    }
    
    @SuppressLint("InlinedApi")
	private static void showStatistics(Context context) {
		TextView[] tvs = new TextView[statistics.size()];

		for(int i = 0; i < statistics.size(); i++) {
			if(null == statistics.get(i)) continue;
			tvs[i] = new TextView(context);
			tvs[i].setTextAppearance(context, R.style.additionalText);
			tvs[i].setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
			tvs[i].setBackgroundResource(R.drawable.custom_help_design);

			tvs[i].setText(statistics.get(i));
			tvs[i].setGravity(Gravity.END);
			// Ids run from 1, so item i is placed below the view with id i, which is the item
			// before it.
			tvs[i].setId(i+1);
		}
	
		for(int i = 0; i < statistics.size(); i++) {
		   	 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 params.setMargins(10,10,10,10);
			 params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		   	 
			 if(i == 0) {
			   	 params.addRule(RelativeLayout.BELOW, title.getId());
			   	 // These margins replace the earlier ones for the first item, leaving a top gap of
			   	 // 50 and no side margins.
			   	 params.setMargins(0, 50, 0, 0);
			 }
			 else	 
			   	 params.addRule(RelativeLayout.BELOW, i);
	
			 RL.addView(tvs[i], params);	 
		}
	}

	public static ArrayList<String> getDates(Context context, double start, double end, int gender) {
		// The period lists are reloaded when either parent's list is missing or empty.
		if(null == renewalFragment.mother || renewalFragment.mother.size() <= 0
				|| null == renewalFragment.father || renewalFragment.father.size() <= 0) {
			renewalFragment.mother = renewalFragment.getPeriods(TalnoLor.girl);
			renewalFragment.father = renewalFragment.getPeriods(TalnoLor.boy);
			renewalFragment.equalProb = renewalFragment.getPeriods(0);
		}
		
		double optimal = 0.0;
		if(TalnoLor.boy == gender) optimalBoyDate = 0;
		if(TalnoLor.girl == gender) optimalGirlDate = 0;
	
		double prs = 0.0, optimalPrs = 0.0;
	    ArrayList<String> child = new ArrayList<>();
	    
	    double prevDate = 0;
	    int lastIndex = -1;
		String strPeriod = "";
		double prsMin = 0.0;
		double prsMax = 0.0;
	    // At most periodBloodRenewal samples are taken, fewer when the span is shorter, truncated
	    // to an int.
	    int points = (int)Math.min(TalnoLor.periodBloodRenewal, end - start);
	    double[][] dates = renewalFragment.getCommonDiagram(context, start, end, points, gender);
	    
	    // Sample 0 is skipped.
	    for(int i = 1; i < dates[0].length; i++) {
			double date = dates[0][i];
			prs = dates[1][i];

			if(prsMinimum <= prs && gender == dates[2][i]) {
			
				// A zero prsMin or prsMax means that no qualifying sample has been seen yet.
				if(0.0 >= prsMin) prsMin = prs;
				if(0.0 >= prsMax) {
					prsMax = prs;
		   	 		optimal = date;
		   	 		optimalPrs = prs;
			   	}
			    
			    // A new range starts when the last qualifying sample is not the previous index;
			    // e.g. qualifying samples at 2, 3, 4 and 7 close the range from date 2 to date 4
			    // when sample 7 arrives and open a new one at date 7.
			    if(lastIndex + 1 < i || -1 == lastIndex) {
			    	if(0.0 < prevDate) {
			    		// A range of one date is shown with just that date and its percentage.
			    		if(!strPeriod.equals(TalnoLor.getCorrectDate(prevDate))) {
			    			strPeriod += " - " + TalnoLor.getCorrectDate(prevDate);

			    			// The cast truncates, so 72.6 and 72.9 both become 72 and the range
			    			// shows a single (72%).
			    			int min = (int)prsMin;
			    			int max = (int)prsMax;
			    			
			    			if(min < max) strPeriod += " (" + min+"-"+max + "%)";
			    			else strPeriod += " (" + min + "%)";
			    		}
			    		else {
			    			strPeriod += " (" + (int)prsMin + "%)";
			    		}
			    
			    		if(!child.contains(strPeriod)) {
			    			child.add(strPeriod);
			    		}
			    	}
			    	
			    	strPeriod = TalnoLor.getCorrectDate(date);
			    	// Each range takes its own minimum and maximum.
			    	prsMin = prs;
			    	prsMax = prs;
				}

			    if(prs < prsMin) {
			    	prsMin = prs;
			    }
			    
			    if(prs > prsMax) {
			    	prsMax = prs;
			    }
			    
			    if(prs > optimalPrs) {
			    	optimal = date;
				    optimalPrs = prs;
			    }
	   	 			    
			    prevDate = date;
			    lastIndex = i;
			}
			else if(gender == dates[2][i]) {
				if(optimalPrs < prs) {
					optimalPrs = prs;
	    	 		optimal = date;
				}
			}
	    }
	    
		// The range still open when the loop ends is closed here in the same way.
		if(0.0 < prevDate && strPeriod.length() > 0) {
		   	if(!strPeriod.equals(TalnoLor.getCorrectDate(prevDate))) {
		    	strPeriod += " - " + TalnoLor.getCorrectDate(prevDate);
		    			
				int min = (int)prsMin;
				int max = (int)prsMax;
			    			
		        if(min < max) strPeriod += " (" + min+"-"+max + "%)";    			
	   			else strPeriod += " (" + min + "%)";
		    }
		    else {
		    	strPeriod += " (" + (int)prsMin + "%)";
		    }
		    
	    	if(!child.contains(strPeriod)) {
	    		child.add(strPeriod);
	    	}
	    }
	    
	    // The optimal fields change only when a sample of this gender was found; otherwise the
	    // date stays at the 0 set above.
	    if(0.0 < optimal) {
	    	if (TalnoLor.boy == gender) {
	    		optimalBoyDate = optimal;
	    		optimalBoyPrs = optimalPrs;
	    	}
	    	else if (TalnoLor.girl == gender) {
	    		optimalGirlDate = optimal;
	    		optimalGirlPrs = optimalPrs;
	    	}
	    }
	    
		return child;
	}
}
