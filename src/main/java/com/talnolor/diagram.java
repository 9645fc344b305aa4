/*
 * Draws percentage curves for male and female series in a custom Android view, with the Y axis
 * labelled 10% to 90%. TalnoLor.modeGraphics chooses the data source: ovulationFragment,
 * fertilityFragment or renewalFragment. Each series has rows for date, percentage and a sex code;
 * samples coded for the other sex move the pen along x without being drawn. The marker
 * reconciliation matches dia_blood; values at needDate are then read with
 * fertilityFragment.getReduceFactorValue, the static makePunktir draws the dotted marker, and
 * legends plus the current-date and NOW lines follow.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class diagram extends View {
        
	public static  double[][] diaMale=null;
	public static  double[][] diaFemale=null;
	/**
	 * Public static, so the latest draw's chosen series is visible to every instance.
	 */
	public static double[][] dia=null;
	double start=0,finish=100;
	private double reper=0;
	
	Context contextDia;
	public diagram(Context context, double start, double finish, double reper ) {
        super(context);
        contextDia=context;
        this.start=start;
        this.finish=finish;
        this.reper=reper;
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
     	 paint.setColor(dialogs.getColor(contextDia, R.color.myColorYellow));
     	 
         canvas.drawPaint(paint);
         
         /**
          * for  quickly painting
           * input parameters for graphics functions
          */
         float xShift=90;
         float yShift=130;
         float yBottom=canvas.getHeight()-70;
         float xStart=xShift;
         float yStart=yBottom;
         paint.setColor(dialogs.getColor(contextDia, R.color.myColorBlue));
        
         
         float passX=(float) (finish-start)/(canvas.getWidth()-xShift);
         // Pixels per percentage point, the reverse of passX; for example, yBottom 930 and yShift
         // 130 give 8 px per percent, so 50% sits 400 px above the baseline.
         float passY=(yBottom-yShift)/100;
         
         int points;
         // Fertility mode always requests 20 samples; the other modes cap the count by
         // periodBloodRenewal and the span.
         if (TalnoLor.modeGraphics==TalnoLor.iMode_fertility)
        	 points=20;
         	 else
                 points=(int) Math.min(TalnoLor.periodBloodRenewal,finish-start);
        	 
         /**
    	  * paint Y-axis
    	  */
    	 paint.setColor(dialogs.getColor(contextDia, R.color.myColorVioletDark));
    	 paint.setStyle(Paint.Style.FILL);	  
    	 
    	 if (dialogs.isTablet(contextDia))
    		 setPaintTextSize(paint,22);
    	 else
    		 setPaintTextSize(paint,17);
    	 	 
    	 float plus=(yBottom-yShift)/100;
    	 for (int i=10; 100>i; i+=10){
    		 float prob=yStart-i*plus;
    		 canvas.drawCircle(4, prob, 4, paint);
    		 canvas.drawText(i+"%", 10, prob, paint);
    	}
    	 
    	 /**
         * you need to get a diagram
         */
        
        if (TalnoLor.iMode_ovulation==TalnoLor.modeGraphics){ 
        	// Ovulation mode fetches both sexes whatever modeParent says; only fertility mode
        	// honours the parent filter.
        	diaMale=ovulationFragment.getDiagramOvulation(contextDia, start,finish,points,TalnoLor.boy);
        	diaFemale=ovulationFragment.getDiagramOvulation(contextDia, start,finish,points,TalnoLor.girl);
          }
          else{
            if (TalnoLor.iMode_fertility==TalnoLor.modeGraphics){
                if (TalnoLor.iMotherOnly!=TalnoLor.modeParent)
        	       diaMale=fertilityFragment.getDiagramAge(contextDia, start,finish,points,TalnoLor.boy);
                else 
                   diaMale=null;
               if (TalnoLor.iFatherOnly!=TalnoLor.modeParent){
                        diaFemale=fertilityFragment.getDiagramAge(contextDia, start,finish,points,TalnoLor.girl);   
               }
                else 
                    diaFemale=null;
            }
        	else{
        		diaMale=renewalFragment.getCommonDiagram(contextDia,start, finish,points, TalnoLor.boy);
        		diaFemale=renewalFragment.getCommonDiagram(contextDia,start, finish,points, TalnoLor.girl);
        	}
        }
        
      
    	// With both series present, differing first sex codes and equal starts, the female series
    	// is chosen. If the male series starts earlier with differing codes, it is chosen. If the
    	// first codes match, the female series is chosen only when diaMale's first code is girl.
    	if (diaMale!=null && (diaFemale==null || diaFemale[0][0]>diaMale[0][0] || diaFemale[2][0]==diaMale[2][0]))
            if (diaFemale!=null && (diaMale==null || diaFemale[0][0]<=diaMale[0][0] || diaFemale[2][0]==diaMale[2][0])){
            	    if (diaMale==null || TalnoLor.girl==diaMale[2][0])
                         dia=diaFemale;
            	    else
                         dia=diaMale;
            }
            else
                dia=diaMale;
    	else
    		dia=diaFemale;

                 
        
        int numberOfDates=2;
        // Ticks step by points/2; for example, fertility's 20 points give indices 0, 10, 20 and so
        // on through the whole row, labelled by year in fertility mode and by full date otherwise.
        for (int i=0;i<dia[0].length;i+=points/numberOfDates){
            double date=dia[0][i];
            float x=(float) ((date-start) / passX)+xShift;
            canvas.drawCircle(x, yStart+4, 4, paint);
            if (TalnoLor.iMode_fertility!=TalnoLor.modeGraphics)
               canvas.drawText(TalnoLor.getCorrectDate(date),x+10,yStart+40,paint);
            else
               canvas.drawText(TalnoLor.Year(date),x+10,yStart+40,paint);
        }

         /**
          * painting of line in curve
          */
         if (null!=diaMale){
             paint.setColor(dialogs.getColor(contextDia, R.color.myColorBlue));
            
              for (int iM=0;iM<diaMale[0].length;iM++){
            	 double date=diaMale[0][iM];
            	 if (start<=date && finish>=date){
                     float xM,yM;
                     xM=(float) ((date-start)/passX)+xShift;
            		 // A male-series sample coded girl still advances xStart while yStart stays,
            		 // so the next drawn segment starts from the skipped sample's x at the
            		 // previous height.
            		 if (TalnoLor.girl!=diaMale[2][iM]){
       		            yM=(float) (yBottom-(diaMale[1][iM]*passY));
       		            canvas.drawLine(xStart, yStart, xM,yM, paint); 
       		            canvas.drawLine(xM, yM, xM+1, yBottom, paint); 
       		            yStart=yM;
            		 }
            		 xStart=xM;
            	 }
            }
         }

        xStart=xShift;
        yStart=yBottom;
         
         if (null!=diaFemale){
        	 paint.setColor(dialogs.getColor(contextDia, R.color.myColorRed));
           
             for (int iF=0;iF<diaFemale[0].length;iF++){
            	 double date=diaFemale[0][iF];
            	 if (start<=date && finish>=date){
                      float xF=(float) ((date-start)/passX)+xShift;
          		      // A female-series sample coded boy is skipped the same way, moving only the
          		      // pen's x.
          		      if (TalnoLor.boy!=diaFemale[2][iF]){
                      float yF=(float) (yBottom-(diaFemale[1][iF]*passY));
          		      canvas.drawLine(xStart, yStart,xF,yF, paint); 
        		      canvas.drawLine(xF,yF, xF-1, yBottom, paint); 
        		      yStart=yF;
          		      }
          		      xStart=xF;
            	 }
            }
          }
           
            /**
             * output marker (reper) position and date
             */
            if (0.0<reper && (start>TalnoLor.needDate || finish<TalnoLor.needDate)){
        	   // Turns the pixel back into a date; for example, reper 590, passX 0.1 and start 0
        	   // give 50.
        	   TalnoLor.needDate=(reper-xShift)*passX+start;
            }
            else if (!(start>TalnoLor.needDate) && !(finish<TalnoLor.needDate)){
    
    	         if (0.0<TalnoLor.needDate 
    			     && TalnoLor.needDate!=calendarFragment.NOW && TalnoLor.needDate!=calendarFragment.currentDate)
    				 reper= (int) (xShift+(TalnoLor.needDate-start)/passX);
    	          else
    				 reper=0;    	          
            }
            else
    	           TalnoLor.needDate=calendarFragment.currentDate;
          
            // -1 means no value was found; the legends append a percentage only when the value
            // differs from -1.
            double valueFather=-1,valueMother=-1;
         if (start<=TalnoLor.needDate 
        	 && finish>=TalnoLor.needDate 
        	     && null != dia && dia.length>0){
              for (int ii=0;ii<dia[0].length;ii++){
            	// Finds the last sample at or before needDate; the ii>=points-1 test
            	// short-circuits before ii+1 is read, and values are looked up at that sample's
            	// date rather than at needDate itself.
            	if (dia[0][ii]<=TalnoLor.needDate && (ii>=points-1 || dia[0][ii+1]>TalnoLor.needDate)){
        			  if (null != diaMale)
        			     valueFather=fertilityFragment.getReduceFactorValue(dia[0][ii], diaMale);
        			  if (null != diaFemale)
        			     valueMother=fertilityFragment.getReduceFactorValue(dia[0][ii], diaFemale);
        			  break;
            	}
              }       
    	            // The marker's x comes from reper as reconciled above, not from needDate.
    	            float need=(float) (reper);

    	            paint.setColor(dialogs.getColor(contextDia, biorhythm.colorReper));
    	            paint.setStrokeWidth(3);

                    float need_y=(float) (yBottom-(Math.max(valueMother,valueFather)*passY));
                    makePunktir(need,yBottom,need,need_y,canvas,paint);
         }
             
       
          
           /**
            * write in left corner
            */
           
           paint.setColor(dialogs.getColor(contextDia, R.color.myColorRed));
           
           // In fertility mode, str stays null when only the father is shown, which suppresses the
           // woman's legend.
           String str=null;

           if (TalnoLor.iMode_fertility==TalnoLor.modeGraphics){
        	if (TalnoLor.modeParent!=TalnoLor.iFatherOnly)
                  str=getResources().getString(R.string.woman);
           }
           else{
             // R.string.a is followed by a space only when it is non-empty, so an empty article
             // leaves just the noun.
             str=getResources().getString(R.string.a);
             if (str.length()>0)
        	    str+=" ";
        	 str+=getResources().getString(R.string.girl);
           }
           
           if (str!=null){          
        	   // The value is appended as a truncated whole percent, so 37.9 shows as 37%.
        	   if (start<=TalnoLor.needDate 
        			&& finish>=TalnoLor.needDate 
        			   && -1.0!=valueMother)
        		       str+=" "+TalnoLor.getCorrectDate(TalnoLor.needDate)+" "+(int)valueMother+"%";
           
               canvas.drawRect(20, 90, 30, 110, paint);
             
               canvas.drawText(str, 40, 110, paint);
          }
		
           
           paint.setColor(dialogs.getColor(contextDia, R.color.myColorBlue));
           
           str=null;
           if (TalnoLor.iMode_fertility==TalnoLor.modeGraphics){
        	 if (TalnoLor.modeParent!=TalnoLor.iMotherOnly)
                  str=getResources().getString(R.string.man);
           }
           else{
              str=getResources().getString(R.string.a);
              if (str.length()>0)
        	     str+=" ";
              str+=getResources().getString(R.string.boy);
           }
           
           if (str!=null){
            	       
        	   if (start<=TalnoLor.needDate 
        			&& finish>=TalnoLor.needDate 
        			   && -1.0!=valueFather)
        		       str+=" "+TalnoLor.getCorrectDate(TalnoLor.needDate)+" "+(int)valueFather+"%";
           
               // The man's swatch sits at y 30 to 50, above the woman's at 90 to 110.
               canvas.drawRect(20, 30, 30, 50, paint);
            
               canvas.drawText(str, 40, 50, paint);
          }

        /**
         * painting vertical current date
         */ 
        paint.setColor(dialogs.getColor(contextDia, R.color.myColorVioletDark));
        
        if (null != dia)
    	 if (start<=calendarFragment.currentDate && finish>=calendarFragment.currentDate){
        	float startCalendar=(float) ((calendarFragment.currentDate-start)/passX)+xShift;
            paint.setColor(dialogs.getColor(contextDia, R.color.myColorGreenDark));
            paint.setStrokeWidth(3);
            canvas.drawLine(startCalendar, yBottom, startCalendar, yShift, paint); 
        }
    
        if (null != dia){

        	/**
             * painting vertical NOW current time 
             */ 	 
        
        	if (!(start<=calendarFragment.NOW && finish>=calendarFragment.NOW))
        		return;
        	else{
        	    for (int ii=0;ii<dia[0].length;ii++){
        	    	 // NOW is marked only when it equals a sample date or lies strictly between
        	    	 // two neighbouring samples; the first match draws the line and returns.
        	    	 if (dia[0][ii]==calendarFragment.NOW || ((dia[0][ii]<calendarFragment.NOW && ii<points-1) && (dia[0][ii+1]>calendarFragment.NOW))){
        	    	    float xNow=(float) ((calendarFragment.NOW-start)/passX)+xShift;
        	            paint.setColor(dialogs.getColor(contextDia, biorhythm.colorNOW));
        	            paint.setStrokeWidth(3);
        	            canvas.drawLine(xNow, yBottom, xNow, yShift, paint); 
        	            return;
        	    	 }
               }
            }
        }
 }
      
      
      
     private void setPaintTextSize(Paint paint, int sp) {
 		// Converts sp to pixels through scaledDensity, so 22 sp at 1.5 becomes 33 px.
 		float textSizeInPx = sp * getResources().getDisplayMetrics().scaledDensity;
 		paint.setTextSize(textSizeInPx);
 	}
     
     
     /**
      * <p>draw lines like punktir</p>
     */
    
    public static void makePunktir(float x1,float y1,float x2,float y2,Canvas canvas,Paint paint){
		boolean goLeft,goDown;
		float passX,passY;
		float xFrom=x1,yFrom=y1;
		
		// Each step is 1/40 of the span; a dash one step long is drawn, then the start moves two
		// steps, leaving an equal gap.
		passX=(x2-x1)/40;
		
		passY=(y2-y1)/40;
		
		// A zero-length segment draws nothing.
		if (0.0f==passX && 0.0f==passY)
			return;
		
		do{
			
		   goLeft=false;
		   
		   goDown=false;
		
		   /**
		    * stop once neither coordinate is still inside its segment
		    */
	       if (((yFrom<=Math.max(y1, y2) && yFrom>=Math.min(y1, y2)) && y1!=y2)
   		       || ((xFrom<=Math.max(x1, x2) && xFrom>=Math.min(x1, x2)) && x1!=x2))
   		     ;else return;

			
			// Clamps the dash end to the segment so the last dash never overshoots either
			// endpoint.
			float xTo=xFrom+passX;

			if ((x1<x2 && xTo<x1) || ((x1>x2 && xTo>x1)))
				xTo=x1;
			else
				if ((x1<x2 && xTo>x2) || ((x1>x2 && xTo<x2)))
					xTo=x2;

			// The same clamp is applied on the y axis.
			float yTo=yFrom+passY;
			
			if ((y1<y2 && yTo<y1) || ((y1>y2 && yTo>y1)))
				yTo=y1;
			else
				if ((y1<y2 && yTo>y2) || ((y1>y2 && yTo<y2)))
					yTo=y2;
		
			canvas.drawLine(xFrom, yFrom, xTo, yTo, paint);
			
			// A line drawn upward (negative passY) starts at its maximum and steps on too; it ends
			// only through the range check at the top of the loop.
			if (yFrom<Math.max(y1, y2) || 0>passY)
                   goDown=true;
    		
    		if (goDown)                   
	      	      yFrom+=2*passY;
    					
    			
    		
  		    // On a vertical line passX is 0, so x never moves and only the y range check can end
  		    // the loop.
  		    if (xFrom<Math.max(x1, x2) || 0>passX)
		             goLeft=true;

		     if (goLeft)
		            xFrom+=2*passX;
			

		}
		while (yFrom<Math.max(y1, y2) || xFrom<Math.max(x1, x2));
	}

 }
