/*
 * Opens a date-picker dialog when one of the parent date fields is clicked, and writes the chosen
 * date back into that field. onClick loads the field's current text, or a default taken from
 * settingsFragment, into the static day/month/year. It then takes a min/max range for the field's
 * id from getPeriod, styles the dialog and shows it. onDateSet checks the pick against the other
 * parent's birth date or the current moment, and either puts an error on the field or stores the
 * text and calls settingsFragment.setDates and setData. All fields are static, so every instance
 * shares the last clicked field and its date, and onDateSet depends on onClick having set
 * mainEditText first.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class QuiDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener 
{
	/**
	 * The field whose click opened the dialog; setDateFromEditText sets it, and the dialog
	 * callbacks and getTitle read it.
	 */
	private static EditText mainEditText = null; 
	/**
	 * Numeric form of the field's date from TalnoLor.getDate. It is reset to 0 before each parse
	 * and overwritten by each confirmed pick.
	 */
	public static double date = 0.0;
	/**
	 * month is zero-based, as Calendar and DatePicker expect, so it holds the text month minus
	 * one.
	 */
	private static int day, month, year = 0;
	public static View mainView = null; 
	private static Context datePickerContext = null;
	
    /**
     * Range bounds in the same numeric date units as the settingsFragment dates; the default
     * branch of getPeriod reuses the previous pair for ids it does not list.
     */
    private static double start = -1.0;
    private static double finish = -1.0;
    
	/**
	 * The context goes into a static field, so the most recently constructed picker's context
	 * serves all dialog code, including the cancel listener.
	 */
	public QuiDatePicker(Context context)
	{
    	datePickerContext = context;
	}
		
	@Override
	@SuppressLint({ "InflateParams", "NewApi" })
	public void onClick(View v)
	{
		// Must run before the colour check and getTitle, because both read mainEditText, which
		// this call sets.
		setDateFromEditText(v);
    	
    	double[] period = getPeriod(v.getId());
    	start = period[0];finish = period[1];
		DatePickerDialog dpd = new DatePickerDialog(datePickerContext, 3, this, year, month, day);
		
    	// поля матери красные, остальные фиолетовые
    	int color = R.color.violet_light;
    	// The mother's fields and last menstruation get pastel red, all others violet; the same
    	// colour is reused for the dialog buttons after show.
    	if( !(R.id.etMotherBirthDay == mainEditText.getId() || R.id.etMotherHemorr == mainEditText.getId() || R.id.etLastMenstruation == mainEditText.getId()) )
    	{
    		color = R.color.violet_light;
    	}
    	else
    	{	
    		color = R.color.pastel_red;
    	}
    	
    	dpd.getDatePicker().setBackgroundResource(color);
   
    	// скрываю календарь
    	dpd.getDatePicker().setCalendarViewShown(false);
    	// сразу кликнем первый элемент пикера
    	if(R.id.etLastMenstruation != mainEditText.getId()) 
    	dpd.getDatePicker().getTouchables().get(0).performClick();
    	
	    // Custom title taken from getTitle; for ids that getTitle does not list, the text is null.
	    TextView tvTitle = new TextView(datePickerContext);
	    tvTitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	    
	    tvTitle.setPadding(10, 10, 10, 10);     
	    tvTitle.setGravity(Gravity.CENTER);
	    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
	    tvTitle.setText(getTitle());
	    tvTitle.setBackgroundResource(R.color.myColorBlueBlue);
	
	    dpd.setCustomTitle(tvTitle);
        
        // finish is turned into a d/m/y string and split back into Calendar fields, with the month
        // reduced by one because Calendar months start at 0. set(y, m, d) leaves the time of day
        // from getInstance in place.
        String sDate = TalnoLor.getCorrectDate(finish);
		final Calendar calendar = Calendar.getInstance(); 
		// установим верхнюю границу календаря
        calendar.set((int)TalnoLor.getYear(sDate), (int)TalnoLor.getMonth(sDate)-1, (int)TalnoLor.getDay(sDate));
		
    	// If setMaxDate throws IllegalArgumentException, the exception is swallowed and the picker
    	// simply has no upper bound.
    	try
    	{
	        dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
    	}
    	catch(IllegalArgumentException e){}
    	
        // The same Calendar is reused for the lower bound, so it keeps the time of day from
        // getInstance.
        sDate = TalnoLor.getCorrectDate(start);
		// установим нижнюю границу календаря
        calendar.set((int)TalnoLor.getYear(sDate), (int)TalnoLor.getMonth(sDate)-1, (int)TalnoLor.getDay(sDate));
    	try 
    	{
    		// Blocks focus for the picker's child views, so their text fields cannot take keyboard
    		// focus and the value changes only by scrolling.
    		dpd.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            dpd.getDatePicker().setMinDate(calendar.getTimeInMillis()); 
    	}
    	catch(IllegalArgumentException e){}
    	// On cancel, the field's text is re-read to restore the static date. For a hemorrhage
    	// field, that parent's value is cleared and its CD date becomes birth date plus the
    	// minimum age. Settings are then recomputed and the field is re-enabled.
    	dpd.setOnCancelListener(
            new DialogInterface.OnCancelListener() 
            {
                @Override
                public void onCancel(DialogInterface dialog) 
                {
					dpd.dismiss();

					setDateFromEditText(mainEditText);

	            	int nId = mainEditText.getId();
	            	if( R.id.etMotherHemorr == nId ) 
	            	{
						// если не определились с кровотечением матери
						settingsFragment.motherHemorr = 0.0;
						settingsFragment.motherCD = settingsFragment.motherBD + TalnoLor.minMotherAge;
	            	}
	            	else if( R.id.etFatherHemorr == nId ) 
	            	{
	            		// если не определились с кровотечением отца
	            		settingsFragment.fatherHemorr = 0.0;
	            		settingsFragment.fatherCD = settingsFragment.fatherBD + TalnoLor.minFatherAge;
	            	}
            		// setDates for the field runs before setData gathers all values, the same
            		// order onDateSet uses.
            		settingsFragment.setDates(datePickerContext,mainEditText);
    				// собираем все данные
    				settingsFragment.setData(datePickerContext);

    				// Both ways out of the dialog, cancel and date set, end by re-enabling the
    				// field.
    				mainEditText.setEnabled(true);  
                }
            }
        );
    	// AlertDialog buttons exist only once the dialog is shown, so they are coloured after
    	// show().
    	dpd.show();
    	dpd.getButton(DatePickerDialog.BUTTON_POSITIVE).setBackgroundResource(color);
    	dpd.getButton(DatePickerDialog.BUTTON_NEGATIVE).setBackgroundResource(color);
	}
	
	/**
	 * Empty text or the hint text falls back to a per-field default. For example, etMotherBirthDay
	 * with motherBD 0 gets "1/1/1990", which gives day 1, month 0, year 1990.
	 */
	private void setDateFromEditText(View v)
	{
		mainEditText = (EditText) v; 
		// A parse that does not give a positive date leaves date at 0 and keeps the previous
		// day/month/year.
		date = 0;
		String sDate = mainEditText.getText().toString();
		// убедимся что дата есть иначе присвоем умолчание
		if(sDate == null || sDate.length() <= 0 || sDate.equals(datePickerContext.getString(R.string.date_hint))) 
		{
			switch(mainEditText.getId())
			{
				case R.id.etFatherHemorr: 	if(0. < settingsFragment.fatherCD) sDate = TalnoLor.getCorrectDate(settingsFragment.fatherCD);
											else sDate = "1/1/1990"; 
											break;
				case R.id.etFatherBirthDay: if(0. < settingsFragment.fatherBD) sDate = TalnoLor.getCorrectDate(settingsFragment.fatherBD);
											else sDate = "1/1/1990"; 
											break;
				case R.id.etMotherHemorr: 	if(0. < settingsFragment.motherCD) sDate = TalnoLor.getCorrectDate(settingsFragment.motherCD);
											else sDate = "1/1/1990"; 
											break;
				case R.id.etMotherBirthDay: if(0. < settingsFragment.motherBD) sDate = TalnoLor.getCorrectDate(settingsFragment.motherBD);
											else sDate = "1/1/1990"; 
											break;
				// Both branches use currentDate, so the last-menstruation default is always the
				// current date.
				case R.id.etLastMenstruation: 	if(0. < settingsFragment.lastMenstruation && 0. < settingsFragment.currentDate) sDate = TalnoLor.getCorrectDate(settingsFragment.currentDate);
												else sDate = TalnoLor.getCorrectDate(settingsFragment.currentDate);
												break;
				default: sDate = TalnoLor.getCorrectDate(settingsFragment.currentDate); break;
			}
		}

		date = TalnoLor.getDate(sDate);
		if( 0.0 < date )
		{
			day = (int)TalnoLor.getDay(sDate);
			month = (int)TalnoLor.getMonth(sDate) - 1;
			year = (int)TalnoLor.getYear(sDate);
		}
	}
	
	/**
	 * Returns {min, max} for the field id. For example, the mother's birth date is capped at
	 * currentDate - minMotherAge, so a mother younger than the minimum cannot be picked, and its
	 * lower bound is -1.0.
	 */
	private double[] getPeriod(int id)
	{
		double[] period = null;
		switch(id)
		{
			    case R.id.etMotherBirthDay: period = new double[]{-1.0, settingsFragment.currentDate - TalnoLor.minMotherAge}; break;
			    case R.id.etLastMenstruation:
			    								period = new double[]{settingsFragment.motherBD + TalnoLor.minMotherAge, settingsFragment.currentDate}; break;
			    case R.id.etMotherHemorr: 	period = new double[]{settingsFragment.motherBD + TalnoLor.minMotherAge, settingsFragment.currentDate}; break;
			    case R.id.etFatherBirthDay: period = new double[]{-1.0, settingsFragment.currentDate - TalnoLor.minFatherAge}; break;
			    case R.id.etFatherHemorr: 	period = new double[]{settingsFragment.fatherBD + TalnoLor.minFatherAge, settingsFragment.currentDate}; break;
			    default: period = new double[]{start, finish}; break;
		}
		
		return period;
	}
	
	/**
	 * Returns null when no field has been clicked or the id is not one of the five date fields.
	 */
	private static String getTitle()
	{
		String title = null;
    	if (null != mainEditText)
    	{
    		if(R.id.etMotherBirthDay == mainEditText.getId())
    			{title = datePickerContext.getString(R.string.motherBirthDay);}
    		else if(R.id.etFatherBirthDay == mainEditText.getId())
    			{title = datePickerContext.getString(R.string.fatherBirthDay);}
    		else if(R.id.etMotherHemorr == mainEditText.getId())
    			{title = datePickerContext.getString(R.string.hemorrhage_m);}
    		else if(R.id.etFatherHemorr == mainEditText.getId())
    			{title = datePickerContext.getString(R.string.hemorrhage_f);}
    		else if(R.id.etLastMenstruation == mainEditText.getId()) 
    			{title = datePickerContext.getString(R.string.lastMenstruation);}
    	}
    	
    	return title;
	}

    // проверяем выбранную дату и записываем её в поле
	@SuppressLint("NewApi")
	@Override
	public void onDateSet(DatePicker view, int ayear, int amonth, int adayOfMonth)
	{
       // onDateSet has nothing to write into until onClick has set a field.
       if(null == mainEditText) return;
       
		year = ayear; month = amonth; day = adayOfMonth;
		// amonth is zero-based, so month + 1 is written; amonth 2 with day 5 gives text starting
		// "5/3/".
		String sDate = day + "/" + (month + 1) + "/" + year;

		double calcDate = TalnoLor.getDate(sDate);
		date = calcDate;
        String sError = null;
        // && binds tighter than ||. The gap check runs when the mother's date is picked and the
        // father's is known, or the other way round. calcDate goes into the argument slot of the
        // parent being edited.
        if(settingsFragment.etMotherBirthDay == mainEditText && 0. < settingsFragment.fatherBD || settingsFragment.etFatherBirthDay == mainEditText && 0. < settingsFragment.motherBD) 
        {
        	sError = alertKeyboard.getDisparityInDates(datePickerContext,settingsFragment.etMotherBirthDay == mainEditText ? calcDate : settingsFragment.motherBD, settingsFragment.etMotherBirthDay == mainEditText ? settingsFragment.fatherBD : calcDate);
        }
        else if(settingsFragment.etLastMenstruation == mainEditText) 
        {
        	// A last-menstruation date later than calendarFragment.NOW is rejected.
        	if(calendarFragment.NOW < calcDate) sError = datePickerContext.getString(R.string.notForFuture);
        	else sError = null;
        }

        if(null == sError) 
        {    	
            String sDoubt = null;
            // If the picked birth date makes the parent younger than the minimum age, the message
            // gives that minimum in whole years (minAge / yearLong, rounded). The date then
            // appears only as an error and is not written to the field.
            if(settingsFragment.etMotherBirthDay == mainEditText && TalnoLor.minMotherAge > settingsFragment.currentDate - calcDate)
            sDoubt = datePickerContext.getString(R.string.minAge) + " " + Math.round((TalnoLor.minMotherAge) / TalnoLor.yearLong);
            if(settingsFragment.etFatherBirthDay == mainEditText && TalnoLor.minFatherAge > settingsFragment.currentDate - calcDate) 
            {
                if(null != sDoubt) sDoubt += "\n"; else sDoubt = "";
            	sDoubt += datePickerContext.getString(R.string.minAge) + " " + Math.round((TalnoLor.minFatherAge) / TalnoLor.yearLong);
            }

            if(null != sDoubt)
            {
		        TabsPager.messageAbout(datePickerContext, null, sDoubt);   
			    mainEditText.setError(sDoubt);
            }
            else
	        {
			    mainEditText.setError(null);
			    mainEditText.setText(sDate);
			    settingsFragment.setDates(datePickerContext,mainEditText);
	    	    // собираем все данные
		        settingsFragment.setData(datePickerContext);
		    }

    	    // On first run, once the mother's birth date is set and no last menstruation is
    	    // stored, its field is clicked so that picker opens next.
    	    if(TabsPager.bFirstTime && R.id.etMotherBirthDay == mainEditText.getId() && 0. >= settingsFragment.lastMenstruation) if(null != settingsFragment.etLastMenstruation) settingsFragment.etLastMenstruation.performClick(); // если задана дата рождения матери, но не введена дата последней менструации, то кликаем её чтобы начать ввод
        }
        else
        {
        	// On an error the field's text is left unchanged; the message is shown on the field
        	// and as a toast anchored to it.
        	mainEditText.setError(sError);
			new MyToast(datePickerContext, sError, Toast.LENGTH_LONG).MakeToast(mainEditText);
        }
			
    	mainEditText.setEnabled(true);	
    }
}
