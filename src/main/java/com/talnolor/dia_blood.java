/*
 * Draws one parent's or both parents' blood-age curves as a custom Android view, repainting
 * everything on each onDraw call. The x scale is date units per pixel after a 90 px left margin,
 * and the y scale spreads TalnoLor.fatherSeasonLong over the plot height. Each allowed parent's
 * series comes from renewalFragment.getDiagramTime, and the earlier-starting series supplies the
 * date ticks and the NOW search. The pixel field reper is then reconciled with the shared static
 * TalnoLor.needDate before the dotted marker and legend are drawn. The series arrays and iMode are
 * static, so every instance shares the values from the latest constructor or draw.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/**
 * Plots the man's and woman's blood-age curves over the dates start..finish, with a Y axis in
 * years, date ticks, a dashed marker at TalnoLor.needDate, and lines for currentDate and
 * NOW.
 */
public class dia_blood extends View {
        
	/**
	 * Row 0 holds sample dates and row 1 holds blood-age values; it is set to null when the mother
	 * is excluded, and null skips her curve and label.
	 */
	public static double[][] diaFemale;
	public static  double[][] diaMale;
	/**
	 * The series chosen for the date ticks and the NOW search, whichever of the two starts
	 * earlier.
	 */
	double[][] dia;
	
	double start=0,finish=100;
	/**
	 * The marker's x position in pixels; 0 means no marker position is known yet.
	 */
	private double reper=0;
	/**
	 * Static, so each new instance overwrites the mode for every existing dia_blood view.
	 */
	private static int iMode;
	
	Context contextDia_blood;
	public dia_blood(Context context, double start, double finish, double reper, int mode) {
        super(context);
        contextDia_blood=context;
        this.start=start;
        this.finish=finish;
        this.reper=reper;
        iMode=mode;
      }
      
      @SuppressLint("DrawAllocation")
	  @Override
      protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         
         Paint paint = new Paint();
         paint.setStyle(Paint.Style.FILL);
     	 paint.setTypeface(Typeface.SERIF);
     	 
     	 /**
     	  * for the beauty of design painting
     	  */
     	 paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorYellow));
         canvas.drawPaint(paint);
         
         /**
          * for  quickly painting
           * input parameters for graphics functions
          */
         float xShift=90;
         float yShift=90;
         // Keeps 70 px under the baseline, where date labels are drawn 40 px below it.
         float yBottom=canvas.getHeight()-70;
         float xStart=xShift;
         float yStart=yBottom; 
         
         paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorBlue));
         
         // Date units per pixel; for example, width 1090 and range 0..100 give 100/1000 = 0.1, so
         // a date maps to (date-start)/0.1+90.
         double passX= (finish-start)/(canvas.getWidth()-xShift);
         // Value units per pixel; a sample is drawn value/passY pixels above yBottom.
         double passY= TalnoLor.fatherSeasonLong/(yBottom-yShift);
         
         
         // The sample count is capped by both periodBloodRenewal and the span, then truncated to
         // int.
         int points=(int) Math.min(TalnoLor.periodBloodRenewal,finish-start);  

         paint.setStyle(Paint.Style.FILL);	  
    	 
    	 if (dialogs.isTablet(contextDia_blood))
    		 setPaintTextSize(paint,22);
    	 else
    		 setPaintTextSize(paint,17);
    	 
    	 /**
    	  * paint Y-axis
    	  */
    	 paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorVioletDark));
    	 int Year=0;
    	 // Labels 0 to 4 start at yBottom-yShift and step up by a quarter of that span; for
    	 // example, with height 1000 the span is 840, giving y = 840, 630, 420, 210 and 0.
    	 for (double realY=yBottom-yShift;  0.0<=realY;realY-=(yBottom-yShift)/4.0f,Year++){
    	 	if (4==Year){
    	 	    paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorVioletDark));
    	 	    canvas.drawText(contextDia_blood.getString(R.string.year_plural_s), 4, 0+90, paint);
    	 	}
    		if (4>=Year)
    		   	canvas.drawText(Year+"", 10, (float) realY, paint);
    	}	
    	 paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorVioletDark));
    	 
         
    	 
    	// The mother's series is built only when her motherCD setting is positive and the mode is
    	// not father-only.
    	if (0.0<settingsFragment.motherCD && TalnoLor.iFatherOnly!=iMode)
    		diaFemale=renewalFragment.getDiagramTime(contextDia_blood,start, finish,points, TalnoLor.girl);
    	else 
    		diaFemale=null;
    	
    	if (0.0<settingsFragment.fatherCD && TalnoLor.iMotherOnly!=iMode)
    		diaMale=renewalFragment.getDiagramTime(contextDia_blood,start, finish,points, TalnoLor.boy);
    	else 
    		diaMale=null;
    	    
    	// The male series wins only when it starts strictly earlier or the female one is absent;
    	// for example, female start 10 and male start 5 picks male, and equal starts pick female.
    	if (diaMale!=null && (diaFemale==null || diaFemale[0][0]>diaMale[0][0]))
                dia=diaMale;
    	else
    		    dia=diaFemale;
    	
        if (null!=dia){
             
            	 
            	    int numberOfDates=2;
                    // Ticks every points/2 samples, at least 1; e.g. points 100 gives indices 0 and
                    // 50, points 7 gives 0, 3 and 6.
                    for (int i=0;i<points;i+=Math.max(1, points/numberOfDates)){
                    	// Reads dia[0][i] for every i below points, so the series must hold at
                    	// least points samples.
                    	double Date=dia[0][i];
                    	float x=(float) ((Date-start)/passX+xShift);
                    	canvas.drawCircle(x, yStart+4, 4, paint);
                    	canvas.drawText(TalnoLor.getCorrectDate(Date),x+10,yStart+40,paint);
                    }



             /**
           * painting of line in curve
           */
             
             if (null!=diaMale ){
            	 paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorBlue));
            
              	
            	  // Each in-range sample is joined to the previous pen point, which starts at the
            	  // baseline origin, and gets a drop line to yBottom; out-of-range samples leave
            	  // the pen where it was.
            	  for (int iM=0;iM<points;iM++){
            		    double date=diaMale[0][iM];
                    	if (start<=date && finish>=date){
            	            float xM=(float) ((date-start)/passX)+xShift;
            		        float yM=(float) (yBottom-(diaMale[1][iM]/passY));
            		        canvas.drawLine(xStart, yStart, xM, yM, paint); 
            		        canvas.drawLine(xM, yM, xM-1, yBottom, paint); 
            		        xStart=xM;
            		        yStart=yM;
                    	}
            	  }
             }

        	  // Resets the pen so the female curve starts from the origin and not from the male
        	  // curve's last point.
        	  xStart=xShift;
              yStart=yBottom; 
            
            
            if (null!=diaFemale){
               
               	 paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorRed));
               
                 for (int iF=0;iF<points;iF++){
                	 double date=diaFemale[0][iF];
                	 if (start<=date && finish>=date){
           		        float xF=(float) ((date-start)/passX)+xShift;
           		        float yF=(float) (yBottom-(diaFemale[1][iF]/passY));
           		        canvas.drawLine(xStart, yStart, xF,yF, paint); 
        		        // The female drop line leans one pixel right while the male one leans one
        		        // pixel left.
        		        canvas.drawLine(xF,yF, xF+1, yBottom, paint);
        		        xStart=xF;
        		        yStart=yF;
                	 }
                 }
             }
               
             // When a marker pixel exists but needDate lies outside the range, needDate is taken
             // from the pixel; for example, reper 590, passX 0.1 and start 0 give (590-90)*0.1+0 =
             // 50.
             if (0.0<reper && (start>TalnoLor.needDate || finish<TalnoLor.needDate)){

          	   TalnoLor.needDate=((float)reper-xShift)*passX+start;
             }
             else if (!(start>TalnoLor.needDate) && !(finish<TalnoLor.needDate)){

    	         // When needDate is in range, reper follows it, except that a non-positive
    	         // needDate or one equal to NOW or currentDate clears reper; with no marker and
    	         // needDate out of range, needDate snaps to currentDate.
    	         if (0.0<TalnoLor.needDate && TalnoLor.needDate!=calendarFragment.NOW && TalnoLor.needDate!=calendarFragment.currentDate)
    	             reper= (int) (xShift+(TalnoLor.needDate-start)/passX);
    	         else
    	            reper=0;    	          
             }
             else
    		     TalnoLor.needDate=calendarFragment.currentDate;
             
             if (0.0<TalnoLor.needDate){
            	 double mother,father;
            	 float need=(float) (xShift+(TalnoLor.needDate-start)/passX);
                 paint.setColor(dialogs.getColor(contextDia_blood, biorhythm.colorReper));
                
                 // -1.0 marks a parent excluded by the mode; the label checks below test -1.0 <
                 // value.
                 if (TalnoLor.iMotherOnly==iMode)
            	     father=-1.0;
                 else
            	     father=renewalFragment.getBloodAge(TalnoLor.boy,settingsFragment.fatherCD,TalnoLor.needDate);
                
                 if (TalnoLor.iFatherOnly==iMode)
            	     mother=-1.0;
                 else
            	     mother=renewalFragment.getBloodAge(TalnoLor.girl,settingsFragment.motherCD,TalnoLor.needDate);
            	
                 // The dotted marker rises from the baseline to the taller of the two parents'
                 // values.
                 float need_y=(float) (yBottom-(Math.max(father, mother)/passY));
                 diagram.makePunktir(need,yBottom,need,need_y,canvas,paint);
               
                 /**
                  * write in left corner
                  */
                 
                 if (-1.0<mother){
                	 // Converts the age to years with yearLong; the rounded text then decides
                	 // singular or plural.
                	 String year=TalnoLor.rounding((float) (mother/TalnoLor.yearLong));

                	 String str=TalnoLor.getCorrectDate(TalnoLor.needDate)+" - "+year+" ";
            	   
                	 str+="1".equals(year)?contextDia_blood.getString(R.string.year):contextDia_blood.getString(R.string.year_plural_s);
               	 
                	 paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorRed));

                	 // The woman's swatch and text sit at y 60 to 90, below the man's at 20 to 50.
                	 canvas.drawRect(20, 60, 30, 90, paint);
                 
                	 canvas.drawText(getResources().getString(R.string.woman)+" "+str, 40, 90, paint);
            	     
                 }
                 
            	 if (-1.0<father){
            	 	
            	 	String year=TalnoLor.rounding((float) (father/TalnoLor.yearLong));
                             
                 	String str=TalnoLor.getCorrectDate(TalnoLor.needDate)+" - "+year+" ";
        	   
                 	str+="1".equals(year)?contextDia_blood.getString(R.string.year):contextDia_blood.getString(R.string.year_plural_s);
           	 
                 	paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorBlue));
           
                 	canvas.drawRect(20, 20, 30, 50, paint);
               
                 	canvas.drawText(getResources().getString(R.string.man)+" "+str, 40, 50, paint);

                }
             }
       }
    
       /**
       * painting vertical current date
       */
      if (null != dia){
    	 // The current-date line is 3 px wide and green, running from the baseline up to yShift.
    	 if (start<=calendarFragment.currentDate && finish>=calendarFragment.currentDate){
	    	float startCalendar=(float) ((calendarFragment.currentDate-start)/passX)+xShift;
	        paint.setColor(dialogs.getColor(contextDia_blood, R.color.myColorGreenDark));
	        paint.setStrokeWidth(3);
	        canvas.drawLine(startCalendar, yBottom, startCalendar, yShift, paint); 
    	 }
      }

      if (null != dia){
         
    	 /**
         * painting vertical NOW current time 
         */ 
 
    	 if (!(start<=calendarFragment.NOW && finish>=calendarFragment.NOW))
    		 return;
    	 else
    	     for (int ii=0;ii<dia[0].length;ii++){
    	    	 // Draws NOW only if a sample equals it or it falls strictly between two
    	    	 // neighbouring samples; ii<points-1 guards the ii+1 read, and the first match
    	    	 // returns.
    	    	 if (dia[0][ii]==calendarFragment.NOW || ((dia[0][ii]<calendarFragment.NOW && ii<points-1) && (dia[0][ii+1]>calendarFragment.NOW))){
    	    	    float xNow=(float) ((calendarFragment.NOW-start)/passX)+xShift;
      	            paint.setColor(dialogs.getColor(contextDia_blood, biorhythm.colorNOW));
      	            paint.setStrokeWidth(3);
      	            canvas.drawLine(xNow, yBottom, xNow, yShift, paint); 
      	            return;
    	    	 }
    	    }
      }
 }
      
      
      
      private void setPaintTextSize(Paint paint, int sp) {
  		// Scales sp by scaledDensity, so 17 sp at density 2.0 becomes 34 px.
  		float textSizeInPx = sp * getResources().getDisplayMetrics().scaledDensity;
  		paint.setTextSize(textSizeInPx);
  	}
}
