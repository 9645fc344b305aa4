/*
 * Computes sine-wave biorhythm values from a stored birth date and draws them as a chart on an
 * Android View. getBiorhythmDiagram samples the days from start to finish into a six-row table,
 * which onDraw keeps in the static diaBiorhythm. onDraw then paints the percent scale and date
 * labels. It draws either three cycle curves or two complementary boy/girl curves, chosen by
 * iMode, followed by a dashed marker at TalnoLor.needDate, the legend, and vertical lines for
 * calendarFragment.currentDate and NOW. iMode is static: the constructor overwrites it, and every
 * static calculation reads it to pick fatherBD or motherBD, so creating another view changes the
 * results of all of them.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class biorhythm extends View
{
	/**
	 * Cycle lengths in days, passed as cycleDays to the phase and percent methods.
	 */
	public static int physical = 23;
	public static int emotional = 28;
	public static int intellectual = 33;
	/**
	 * Shared mode: compared with TalnoLor.iFatherOnly to choose the birth date, and with
	 * TalnoLor.iBoth to choose between the three-curve chart and the boy/girl chart.
	 */
	public static int iMode = 0;
	public static int colorIdPhysical = R.color.myColorGreenDark;
	public static int colorIdEmotional = R.color.myColorYellowDark;
	public static int colorIdIntellectual = R.color.myColorMagentaDark;
	public static int colorReper = R.color.myColorBrown;
	public static int colorNOW = R.color.myColorRed;
    /**
     * Rows: 0 date, 1 physical, 2 emotional, 3 TalnoLor.boy or girl, 4 magnitude of the boy/girl
     * difference, 5 intellectual; one column per sample.
     */
    public static double[][]diaBiorhythm = null;
    double start = 0;
    double finish = 0;
    /**
     * X pixel of a touched position, with 0 meaning none; onDraw converts it to a date and back.
     */
    private double reper = 0;
	private Context context_bio = null;
	
	public biorhythm(Context context, double start, double finish, double reper, int mode) {
		super(context);
		context_bio = context;
		this.start = start;
		this.finish = finish;
		this.reper = reper;
		iMode = mode;
	}

	// return the day inside the biorhythm cycle for the given date
	public static int getBiorhythmDay(double passDay, int cycleDays) 
	{
		// sDay - means summary all the days that have passed since the birth...

		double sDay = passDay - (TalnoLor.iFatherOnly == iMode ? 
			settingsFragment.fatherBD : settingsFragment.motherBD);

		// The "biorhythm" means 'biological rhythm'. Biological rhythm is just a day
		// in the cycle of 23, 28 or 33 days. 

		int fullCycleDays = ((int) (sDay / cycleDays)) * cycleDays;

		// For example, sDay 100 in a 23-day cycle gives fullCycleDays 92 and returns 8. A negative
		// sDay truncates toward zero, so -5 returns -5.
		return (int)(sDay - fullCycleDays);

	}

	// Any biorhythm is expressed by a sine wave; this returns its phase in radians.
	public static double getPhaseBiorhythm(double passDay, int cycleDays) 
	{
		// sDay - means summary all the days that have passed since the birth...
		
		double sDay = passDay -
			(TalnoLor.iFatherOnly == iMode ? 
				settingsFragment.fatherBD : settingsFragment.motherBD);

		// The "biorhythm" means 'biological rhythm'. Biological rhythm is just a day
		// in the cycle of 23, 28 or 33 days. 

		return 6.28318530718 * sDay / cycleDays;
	}

	/**
	 * Maps the sine from -1..1 onto 0..100. Phase 0 gives 50, and sDay 5.75 in a 23-day cycle
	 * gives phase π/2 and so 100.
	 */
	public static double getPrsForDate(int cycleDays, double passDay){

		return 50 + 50 * Math.sin(biorhythm.getPhaseBiorhythm(passDay, cycleDays));
		
	} 
	
	/**
	 * Averages the current mode's physical value with the father's, then compares it with the
	 * current mode's emotional value. A boy gets average minus emotional, a girl the reverse, and
	 * any other sexType gets 0, so the result lies in -100..100.
	 */
	public static double getPrsForDateAndGender(int sexType, double passDay){
		
		double physMother = getPrsForDate(physical, passDay);
		double emoMother = getPrsForDate(emotional, passDay);

		// the father's physical value is always taken into account
		int iOldMode = iMode;
		// Switching iMode makes getPhaseBiorhythm subtract fatherBD; restoring it afterwards keeps
		// later calls in the caller's mode.
		iMode = TalnoLor.iFatherOnly;
		double physFather = getPrsForDate(physical, passDay);
		iMode = iOldMode;
 		
 		physMother += physFather;
 		physMother /= 2.0;

 		return (sexType == TalnoLor.boy ?
 				physMother - emoMother :
 				sexType == TalnoLor.girl ?
 				emoMother - physMother : 0
 				);
	} 

	public static double[][] getBiorhythmDiagram(Context cx, double start, double stop, int quantityPoints){
		
		// Six rows as listed at diaBiorhythm. Columns past a reduced quantityPoints keep their
		// default 0.
		double[][] dia = new double[5 + 1][quantityPoints];
		
		// Days per sample. For example, 100 days over 50 points gives a step of 2.
		double pass = (stop - start) / quantityPoints;
		
		// A step under one day becomes exactly one day, and the count drops to whole days: 30 days
		// over 60 points gives 30 one-day samples.
		if(1 > pass) {
			pass = 1;
			quantityPoints = (int)(stop - start);
		}
		
		double passDay = start;

		for(int i = 0; i < quantityPoints; passDay += pass, i++){
			
			dia[0][i] = passDay;
			
			dia[1][i] = getPrsForDate(physical, passDay);
			dia[2][i] = getPrsForDate(emotional, passDay);
			dia[5][i] = getPrsForDate(intellectual, passDay);

			// Only the boy value is computed, because the girl value is its negation; the sign
			// goes to row 3 and the magnitude to row 4.
			dia[4][i] = getPrsForDateAndGender(TalnoLor.boy, passDay);

			// Zero counts as boy, so the last branch is reached only for NaN. For example, -30
			// stores girl in row 3 and 30 in row 4.
			if(0 <= dia[4][i]){
				dia[3][i] = TalnoLor.boy;
			}else if(0 > (dia[4][i])){
				dia[3][i] = TalnoLor.girl;
				dia[4][i] *= -1;
			}else{
				dia[3][i] = 0;
			}
		}
		
	
		return dia;
	}

	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTypeface(Typeface.SERIF);

		mPaint.setColor(dialogs.getColor(context_bio, R.color.myColorYellow));
		canvas.drawPaint(mPaint);

		// The plot area runs from x 90 to the view width and from y 130 down to 70 pixels above
		// the bottom, which is the 0% baseline.
		float startFloatX = 90;
		float startFloatY = 130;

		float finishFloatY = canvas.getHeight() - 70;

		// Days per pixel: a 100-day range on a 1090-pixel-wide view gives 0.1, so a date maps to x
		// = (date - start) / 0.1 + 90.
		double passDaysX = (finish-start)/(canvas.getWidth()-startFloatX);
		double pixelsPerPercent = (finishFloatY-startFloatY)/(100);

		float x = startFloatX;
		float y = finishFloatY;

		// Sample count: the whole-day length of the range, capped by TalnoLor.periodBloodRenewal,
		// so each sample step is at least one day.
		int passDays = (int)Math.min(TalnoLor.periodBloodRenewal, finish - start);
		
		mPaint.setColor(dialogs.getColor(context_bio, R.color.myColorVioletDark));

		mPaint.setStyle(Paint.Style.FILL);

		// Tablets get larger text, scaled from sp by setPaintTextSize.
		if(dialogs.isTablet(this.context_bio))
			setPaintTextSize(mPaint, 22);
		else
			setPaintTextSize(mPaint, 17);

		float plus = (finishFloatY - startFloatY) / 100;

		// Ticks at 10%..90%. Outside iBoth mode they are labelled as deviation from the midline,
		// so tick 70 reads 40% and tick 10 reads -80%.
		for (int percent = 10; percent < 100; percent += 10)
		{
			float yPercent = y - percent * plus;
			canvas.drawCircle(4, yPercent, 4, mPaint);
			canvas.drawText((TalnoLor.iBoth != iMode ? 
					(percent - 50) * 2:
						percent)+"%", 10, yPercent, mPaint);
		}  

		//building main diagram
		diaBiorhythm = getBiorhythmDiagram(context_bio, start, finish, passDays);

		int numberOfDates = 2;
		
		// The step is half the column count, at least 1. Seven columns give labels at 0, 3 and 6,
		// and eight columns give 0 and 4.
		for (int j=0; j<diaBiorhythm[0].length; j+=Math.max(1, diaBiorhythm[0].length / numberOfDates)) 
		{	
			double date = diaBiorhythm[0][j];

			// The date-to-pixel conversion, the inverse of the formula in the touch handling
			// below.
			x = (float)((date - start) / passDaysX) + startFloatX;
			y = finishFloatY;

			canvas.drawCircle(x, y+4, 4, mPaint);
			canvas.drawText(TalnoLor.getCorrectDate(date), x+10, y+ 40, mPaint);
		}

		float startX = startFloatX;         
		float startY = finishFloatY;

		if(TalnoLor.iBoth != iMode){

			mPaint.setColor(dialogs.getColor(context_bio, colorIdPhysical));

			// Each curve starts at the bottom-left corner and joins successive in-range samples.
			// The extra vertical line from each point to the baseline shades the area under the
			// curve.
			for (int d=0; d<diaBiorhythm[0].length; d++) 
			{
				double date = diaBiorhythm[0][d];
				if(
						   start <= date
						   && finish >= date
						   ){

					x = (float) ((date - start) / passDaysX) + startFloatX;
					// Higher percentages sit higher, because y grows downward from the baseline.
					y = (float) ( finishFloatY - diaBiorhythm[1][d] * pixelsPerPercent);

					canvas.drawLine(startX, startY, x, y, mPaint);
					canvas.drawLine(x, y, x - 1, finishFloatY, mPaint);

					startX = x;
					startY = y;
				}
			}

			mPaint.setColor(dialogs.getColor(context_bio, colorIdEmotional));

			startX = startFloatX;
			startY = finishFloatY;

			for (int f=0; f<diaBiorhythm[0].length; f++) 
			{
				double date = diaBiorhythm[0][f];
				if(
						   start <= date
						   && finish >= date 
						   ){

					x = (float) ((date - start) / passDaysX) + startFloatX;
					y = (float) ( finishFloatY - diaBiorhythm[2][f] * pixelsPerPercent);

					canvas.drawLine(startX, startY, x, y, mPaint);
					canvas.drawLine(x, y, x - 1, finishFloatY, mPaint);

					startX = x;
					startY = y;
				}        
			}

			mPaint.setColor(dialogs.getColor(context_bio, colorIdIntellectual));

			startX = startFloatX;
			startY = finishFloatY;        
			x = startX;

			for (int g=0; g<diaBiorhythm[0].length; g++) 
			{
				double date = diaBiorhythm[0][g];
				if(
						   start <= date
						   && finish >= date 
						   ){

					x = (float) ((date - start) / passDaysX) + startFloatX;
					y = (float) ( finishFloatY - diaBiorhythm[5][g] * pixelsPerPercent);

					canvas.drawLine(startX, startY, x, y, mPaint);
					canvas.drawLine(x, y, x - 1, finishFloatY, mPaint);

					startX = x;
					startY = y;
				}        
			}
		} else {
			//both parents
			mPaint.setColor(dialogs.getColor(context_bio, R.color.myColorRed));

			for (int e=0; e<diaBiorhythm[0].length; e++) 
			{
				double date = diaBiorhythm[0][e];
				if(
						   start <= date
						   && finish >= date 
						   ){

					x = (float) ((date - start) / passDaysX) + startFloatX;
					// The red (girl) curve uses the magnitude when the column favours girl and 100
					// minus it otherwise. A boy column with 30 puts red at 70 and blue at 30, so
					// the two curves always sum to 100.
					y = (float) (TalnoLor.girl != (diaBiorhythm[3][e]) ? 
							finishFloatY - (100 - diaBiorhythm[4][e]) * pixelsPerPercent :
								finishFloatY - diaBiorhythm[4][e] * pixelsPerPercent);

					canvas.drawLine(startX, startY, x, y, mPaint);
					canvas.drawLine(x, y, x - 1, finishFloatY, mPaint);

					startX = x;
					startY = y;
				}        
			}

			mPaint.setColor(dialogs.getColor(context_bio, R.color.myColorBlue));

			startX = startFloatX;
			startY = finishFloatY;
			x = startX;

			for (int a=0; a<diaBiorhythm[0].length; a++) 
			{
				double date = diaBiorhythm[0][a];
				if(
						   start <= date
						   && finish >= date 
						   ){

					x = (float) ((date - start) / passDaysX) + startFloatX;
					y = (float) (TalnoLor.boy != diaBiorhythm[3][a] ? 
								finishFloatY - (100 - diaBiorhythm[4][a]) * pixelsPerPercent :
								finishFloatY - diaBiorhythm[4][a] * pixelsPerPercent);

					canvas.drawLine(startX, startY, x, y, mPaint);
					canvas.drawLine(x, y, x + 1, finishFloatY, mPaint);

					startX = x;
					startY = y;
				}     
			}
		} 

		// a touched position outside the selected date picks a new date,
		// otherwise the marker follows the selected date
		if (0 < reper && (start > TalnoLor.needDate || finish < TalnoLor.needDate)) {
			// Turns the touched pixel back into a date, the inverse of the date-to-pixel formula.
			TalnoLor.needDate = (reper - startFloatX) * passDaysX + start;
		} else if (!(start > TalnoLor.needDate) && !(finish < TalnoLor.needDate)) {
			if (0 < TalnoLor.needDate && TalnoLor.needDate != calendarFragment.NOW
					&& TalnoLor.needDate != calendarFragment.currentDate) {
				// A selected date other than NOW or currentDate is remembered as its pixel, while
				// those two clear reper.
				reper = (int) ((TalnoLor.needDate - start) / passDaysX + startFloatX);
			} else {
				reper = 0;
			}
		} else {
			// With no touch and the selection off the chart, the selection falls back to the
			// calendar's current date.
			TalnoLor.needDate = calendarFragment.currentDate;
		}
		
		// -1 marks a value that no column supplied.
		double prsGirl = -1, prsBoy = -1, prsPhys = -1, prsEmo = -1, prsIntel = -1;

		if (0 < TalnoLor.needDate) {

			x = (float) ((TalnoLor.needDate - start) / passDaysX) + startFloatX;

			for (int i=0; i<diaBiorhythm[0].length; i++) 
			{
				// This picks the column equal to needDate or the one just before it; the last
				// column takes every later date. If no column matches, the percentages stay -1.
				if(diaBiorhythm[0][i] == TalnoLor.needDate || 
				  ((diaBiorhythm[0][i] < TalnoLor.needDate) &&
				  (i == passDays - 1 ||
				  diaBiorhythm[0][i + 1] > TalnoLor.needDate))){
					
					// In iBoth mode only boy and girl are filled, and in the other modes only the
					// three cycles; the legend reads only the matching set.
					if(TalnoLor.iBoth != iMode){
						prsPhys = diaBiorhythm[1][i];
						prsEmo = diaBiorhythm[2][i];
						prsIntel= diaBiorhythm[5][i];
					} else if(diaBiorhythm[3][i] == TalnoLor.boy){
						prsBoy = diaBiorhythm[4][i];
						// The two shares add up to 100, as the curves are drawn.
						prsGirl = 100 - prsBoy;
					}else if(diaBiorhythm[3][i] == TalnoLor.girl){
						prsGirl = diaBiorhythm[4][i];
						prsBoy = 100 - prsGirl;
					} else {
						prsBoy = prsGirl = 50;
					}
					
					break; 
				}
			}

			mPaint.setColor(dialogs.getColor(context_bio, colorReper));
			mPaint.setStrokeWidth(3);
			
			float startYDown = finishFloatY;
			// The marker reaches up to the highest value shown at that date.
			float startYUp = 
					(TalnoLor.iBoth == iMode ? 
					(float)(finishFloatY - Math.max(prsGirl, prsBoy) * pixelsPerPercent) :
					(float)(finishFloatY - Math.max(prsIntel, Math.max(prsPhys, prsEmo)) * pixelsPerPercent)
					);
			
			// A dashed vertical line from the baseline at the selected date.
			diagram.makePunktir(x, startYDown, x, startYUp, canvas, mPaint);
		}


		if(TalnoLor.iBoth == iMode){
			mPaint.setColor(dialogs.getColor(context_bio, R.color.myColorRed));

			// The optional prefix string is joined with a space only when it is non-empty.
			String girl = getResources().getString(R.string.a);
			if(0 < girl.length()) 
				girl += " ";    		
			girl += getResources().getString(R.string.girl) +
					(start <= TalnoLor.needDate && finish >= TalnoLor.needDate ? 
					" "+TalnoLor.getCorrectDate(TalnoLor.needDate)+
					" "+(int)prsGirl+"%" : ""
					);
			// Fixed legend rows: blue swatch at y 30-50, red at 70-90, and in three-curve mode the
			// third row at 110-130.
			canvas.drawRect(20, 70, 30, 90, mPaint);
			canvas.drawText(girl, 40, 90, mPaint);

			mPaint.setColor(dialogs.getColor(context_bio, R.color.myColorBlue));

			String boy = getResources().getString(R.string.a);
			if(0 < boy.length()) 
				boy += " ";    		
			boy +=  getResources().getString(R.string.boy) +
					(start <= TalnoLor.needDate && finish >= TalnoLor.needDate ? 
					" "+TalnoLor.getCorrectDate(TalnoLor.needDate)+
					" "+(int)prsBoy+"%" : ""
					);
			canvas.drawRect(20, 30, 30, 50, mPaint);
			canvas.drawText(boy, 40, 50, mPaint);
		} else {
			mPaint.setColor(dialogs.getColor(context_bio, colorIdPhysical));
			// Keeps the label up to its last space, so "A B" becomes "A"; a label without spaces
			// is kept whole.
			String phys = getResources().getString(R.string.physical);
			if (-1 != phys.lastIndexOf(' '))
				phys = phys.substring(0, phys.lastIndexOf(' '));
			
			phys += (start <= TalnoLor.needDate && finish >= TalnoLor.needDate ? 
					(" "+ (int)(prsPhys - 50) * 2 +"%") : "");    		
			canvas.drawRect(20, 30, 30, 50, mPaint);
			canvas.drawText(phys, 40, 50, mPaint);
			
			mPaint.setColor(dialogs.getColor(context_bio, colorIdEmotional));
			String emo = getResources().getString(R.string.emotional);
			if(-1 != emo.lastIndexOf(' '))
				emo	= emo.substring(0, emo.lastIndexOf(' '));
			
			emo += (start <= TalnoLor.needDate && finish >= TalnoLor.needDate ? 
					(" "+ (int)(prsEmo - 50) * 2+"%") : "");    		
			canvas.drawRect(20, 70, 30, 90, mPaint);
			canvas.drawText(emo, 40, 90, mPaint);

			mPaint.setColor(dialogs.getColor(context_bio, colorIdIntellectual));

			String intel = getResources().getString(R.string.intellectual);
			if(-1 != intel.lastIndexOf(' '))
				intel = intel.substring(0, intel.lastIndexOf(' '));

			intel += (start <= TalnoLor.needDate && finish >= TalnoLor.needDate ? 
					(" "+ (int)(prsIntel - 50) * 2+"%" ) : "");    		
			canvas.drawRect(20, 110, 30, 130, mPaint);
			canvas.drawText(intel, 40, 130, mPaint);
		}


		// The date text sits just above the baseline, right of the marker's x.
		if(start <= TalnoLor.needDate && finish >= TalnoLor.needDate)
			canvas.drawText(TalnoLor.getCorrectDate(TalnoLor.needDate), x + 10, finishFloatY - 10, mPaint);

		// A solid dark-green line marks calendarFragment.currentDate when it falls within the
		// range.
		if (null != diaBiorhythm && start <= calendarFragment.currentDate && finish >= calendarFragment.currentDate){
			float cDate;

			cDate = (float) ((calendarFragment.currentDate - start) / passDaysX) + startFloatX;

			mPaint.setColor(dialogs.getColor(context_bio, R.color.myColorGreenDark));
			mPaint.setStrokeWidth(3);

			canvas.drawLine(cDate, finishFloatY, cDate, startFloatY, mPaint);
		}

		
		if (null != diaBiorhythm && start <= calendarFragment.NOW && finish >= calendarFragment.NOW)
		{
			float cDate;

			for (int i = 0; i < diaBiorhythm[0].length; i++)
			{
				// The NOW line is drawn only when a column equals or brackets NOW, or is the last
				// column before it.
				if(diaBiorhythm[0][i] == calendarFragment.NOW ||
				  ((diaBiorhythm[0][i] < calendarFragment.NOW) &&
				  (i == passDays - 1 ||
				  diaBiorhythm[0][i + 1] > calendarFragment.NOW))
				  ){

					// The NOW line is placed at its exact date, not at the matched column's date.
					cDate = (float) ((calendarFragment.NOW - start) / passDaysX) + startFloatX;
					mPaint.setColor(dialogs.getColor(context_bio, colorNOW));
					
					mPaint.setStrokeWidth(3);
					canvas.drawLine(cDate, finishFloatY, cDate, startFloatY, mPaint);

					break; 
				}
			}
		}

	}
	
	/**
	 * Converts sp to pixels with the display's scaledDensity, so the user's font scale applies: 17
	 * sp at scaledDensity 2 gives 34 px.
	 */
	private void setPaintTextSize(Paint paint, int sp){
		
		float scaledSizeInPixels = sp
				* getResources().getDisplayMetrics().scaledDensity;
	
		paint.setTextSize(scaledSizeInPixels);		
	}

}
