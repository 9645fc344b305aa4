/*
 * Static helpers for the app's on-screen keyboard and for date checks. editViewKeyboard builds a
 * cryptoKeyboard for an EditText, choosing the layout from the mode and the locale. The other
 * methods convert lists, test leap years, check day-month ranges and build age messages from the
 * settingsFragment birth dates. Each check returns a localized message, or null when it finds no
 * problem.
 */
package com.talnolor;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Locale;

public class alertKeyboard 
{
	@Override
	protected void finalize() throws Throwable 
	{
	     System.gc();
	     super.finalize();
	}
	
    /**
     * Mode values compared against iMode; of these, only iText changes the layout chosen in
     * editViewKeyboard.
     */
    public static int iDay = 0;
    public static int iMonth = 1;
    public static int iYear = 2;
    public static int iDate = 3+1;
    public static int iPrs = 4+1;
    public static int iText = 5+1;		
    public static int iMode = -1;	

    private static cryptoKeyboard keyboard = null;
    
    /**
     * iText mode uses total_keyboard and every other mode uses the date layout. Multi-line fields
     * and text mode get multi-line preparation, a Russian locale switches to the cyrillic layout,
     * and each call replaces the static keyboard.
     */
    public static cryptoKeyboard editViewKeyboard(Context context, View v, KeyboardView keyboardView, int mode) 
    {
    	iMode = mode;
       
    	int nXml = R.xml.total_keyboard;
    	if(iText != iMode)
    	{
    		nXml = R.xml.date;
    	}
    	
    	keyboard = new cryptoKeyboard(context, keyboardView, nXml );
    	
    	if(0 != (InputType.TYPE_TEXT_FLAG_MULTI_LINE & ((EditText)v).getInputType()) || iText == iMode) // если длинный текст
    	{
    		keyboard.prepareKeyboardToMultiLine();
    	}
    	
    	String language = Locale.getDefault().getLanguage();
    	if("ru".equals(language)) // если русский язык
    	{
    		keyboard.keyboardUpdate(R.xml.cyrillic,v);
    	}
    	    	
    	keyboard.registerEditText(-1, (EditText) v);
    	return keyboard;
    }
    
    /**
     * Returns null, not an empty array, for a null or empty list.
     */
    public static String[] cases(ArrayList<String> arrayList)
    {
    	String[] sAr = null;
    	if(arrayList != null && !arrayList.isEmpty())
    	{
	        sAr = new String[arrayList.size()];
	
	        for(int i = 0; i < arrayList.size(); ++i) 
	        {
	        	sAr[i] = arrayList.get(i);
	        } 
    	}

        return sAr;
    }
    
    /**
     * Two-digit years map to 2000–2019 below 20 and to 1920–1999 otherwise, and 100–199 maps to
     * 2000–2099 (116 → 2016). Divisibility is tested through the fractional part of the quotient:
     * 1900 → false, 2000 → true, non-numeric → false.
     */
    public static boolean isLeapYear(String syear)
    {
    	boolean bRst;
		try
        {
			double year = 0.0;
			try
            {
				year = Double.parseDouble(syear);
            }
			catch(NumberFormatException e) 
			{
				return false;
            }
			if(100. > year)
			{
				if(20. > year) year += 2000;
				else year += 1900;
			}
			else if(200. > year)
			{
				year -= 100;
				year += 2000; 
			}

			double k = year / 4. - (int)(year / 4.);
	        if(k != 0.) return false;
	        else
	        {
		        bRst = true;
        		k = year / 100. - (int)(year / 100.);
		        if(0 == k)
		        {
		        	bRst = false;
	        		k = year / 400. - (int)(year / 400.);
	        		if(0 == k) bRst = true;
		        }	        	
	        }
        
			return bRst;		
        } 
		catch (final Throwable e)
		{
			bRst = false;
		}
		
		return bRst;
    }
    
    /**
     * month is 1-based. February accepts up to 29 in any year, months above 12 take the 31-day
     * branch, and day is not bounded from below.
     */
    public static String getError(Context context, int day, int month)
    {
    	String error = context.getString(R.string.errorDate); 
		if(month > 0 && 31 >= day)
		{
			if(2 == month) // февраль 
			{
				if(29 >= day) error = null;
			}
			else if(4 == month || 6 == month || 9 == month || 11 == month)
			{
				if(30 >= day) error = null;
			}
			else //  1 3 5 7 8 10 12
			{
				if(31 >= day) error = null;
			}
		}	
		
		return error;
    }
    
    /**
     * The father is checked first. Whoever is under 18 years at date gets a message with their age
     * in whole years, and null means both parents are at least 18.
     */
    public static String checkAge(Context context, double date)
    {
        String error = null;
        if(TalnoLor.yearLong * 18. > date - settingsFragment.fatherBD)
        {
        	error = context.getString(R.string.errorAge) + " ";
        	error += context.getString(R.string.of) + " " + context.getString(R.string.parent);
        	error += ", " + context.getString(R.string.man) + " ";
        	error += (long)((date - settingsFragment.fatherBD) / TalnoLor.yearLong);
        	error += "?";
        }
        else if(TalnoLor.yearLong * 18. > date - settingsFragment.motherBD)
        {
        	error = context.getString(R.string.errorAge) + " ";
        	error += context.getString(R.string.of) + " " + context.getString(R.string.parent);
        	error += ", " + context.getString(R.string.woman) + " ";
        	error += (long)((date - settingsFragment.motherBD) / TalnoLor.yearLong);
        	error += "?";
        }
		return error;
    }
    
    
	/**
	 * No message unless both dates are positive. A younger father may be at most maxMotherAge -
	 * minFatherAge younger, a younger mother at most maxFatherAge - minMotherAge, and equal dates
	 * pass.
	 */
	public static String getDisparityInDates(Context context,double motherBD, double fatherBD)
	{
		String sRst = null;
		if(0. < motherBD && 0. < fatherBD)
		{
			if(fatherBD > motherBD)
			{
				if(fatherBD - motherBD > TalnoLor.maxMotherAge - TalnoLor.minFatherAge)
				{
					sRst = context.getString(R.string.errorAge) + " " + context.getString(R.string.of) + " " + context.getString(R.string.parents); 
				}
			}
			else if(fatherBD < motherBD)
			{
				if(motherBD - fatherBD > TalnoLor.maxFatherAge - TalnoLor.minMotherAge)
				{
					sRst = context.getString(R.string.errorAge) + " " + context.getString(R.string.of) + " " + context.getString(R.string.parents); 
				}
			}
		}
		
		return sRst;
	}
}
