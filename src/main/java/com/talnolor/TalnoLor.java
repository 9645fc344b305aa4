/*
 * Holds shared constants, static settings and helpers for date arithmetic, reminder files and
 * chart values. getDate turns a date string into one day count, yearLong*year + monthLong*month +
 * day, and Year, Month, Day and getCorrectDate turn it back. Reminder notes are blocks in private
 * app files that start a line with a date plus calendarFragment.strMarker and end at
 * calendarFragment.strEndRemind. openFile finds a block, getRemindFromFile cuts out its text and
 * delRemindFromFile rewrites the file without it; smoothExp and Gauss produce percent values.
 */
package com.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class TalnoLor {
	// стандарты счёта времени
	static public double yearLong = 365.25; // in days
	/**
	 * 30.4375 days, so twelve months make exactly one yearLong; motherSeasonLong is then 1095.75
	 * days and fatherSeasonLong 1461.
	 */
	static public double monthLong = yearLong / 12; // in days
	static public double motherSeasonLong = monthLong * 12 * 3; // in days
	static public double fatherSeasonLong = monthLong * 12 * 4; // in days
	/**
	 * 12 years in days (4383) less settingsFragment.motherCD; the next three bounds use 72, 16 and
	 * 92 years the same way. As static initialisers they read motherCD and fatherCD once, when the
	 * class loads.
	 */
	static public double minMotherAge = yearLong * 12 - settingsFragment.motherCD; // min
																// conception
																// age
																// of
																// mother
																// 12
																// y.o.
	static public double maxMotherAge = yearLong * 72 - settingsFragment.motherCD; // max
																	// conception
																	// age
																	// of
																	// mother
																	// 72
																	// y.o.
	static public double minFatherAge = yearLong * 16 - settingsFragment.fatherCD; // min
																// conception
																// age
																// of father
																// 16
																// y.o.
	static public double maxFatherAge = yearLong * 92 - settingsFragment.fatherCD; // max
																	// conception
																	// age
																	// of father
																	// 92
																	// y.o.
	static public double needDate = 0; // needed date
	static public double defaultPlustStart = yearLong * 20; // start of
															// plustingsin
															// days
	static public int probability = 0; // probability to having fullfilled
										// hypothesis (yes
										// "1", no "0")
	static public double periodMain = monthLong * 3; // the main period
														// (in sum with
														// "periodBio",
														// first
														// exam)
	static public double periodBio = monthLong * 2; // the biorhytmes
													// period
	static public double periodLong = monthLong * 10; // the longer period
														// thanperiodMain
	static public double periodBloodRenewal = fatherSeasonLong; // regeneration period of blood
	public static double period = periodMain; // how long period (for
												// chart and
												// biorhytmes)
	public static double reper = 0; // setting today's date as start (for
									// chart, probability)
	// имена файлов
	public static String FILE_TODAY = "today";
	public static int FILE_TODAY_VERSION = 1;

	/**
	 * No mode constant uses 4 to 6, the values that iMotherOnly, iFatherOnly and iBoth take for
	 * whatData.
	 */
	public static final int iMode_nothing = 0;
	public static final int iMode_probability = 1;
	public static final int iMode_blood_age = 2;
	public static final int iMode_biorhythm = 3;
	public static final int iMode_fertility = 7;
	public static final int iMode_ovulation = 8;

	public static int modeGraphics = 0;// choise display of probability:

	// "0"
	// table,
	// "1"
	// graphic
	public static int modeParent = 0;// each parent connected to
												// results and his
												// data;
												// "0"
	// - mother,
	// "1"
	// - father

	public static int boy = 1;
	/**
	 * Gender codes stored in row 2 of the chart arrays. smoothExp treats any other value there as
	 * unknown.
	 */
	public static int girl = 2;
	public static int bloodGroupOfChild = -1;
	protected static boolean bModeContextPopup = false;

	protected int iMode = iMode_nothing; // what to calculate: the probability
											// of having a boy, appropriate
											// blood group age, biorhythm or
											// fertility
	protected int whatData = iBoth; // what data to use for blood group
	static public int timeToSleep = 2000; // time until child be
											// added
	static public int requestCode = 0;// request code for starting activities
	static public String FILENAME = "smth";
	static public String FILE_REMIND = "remind";
	static public String FILE_SETTINGS = "settings";

	static public int iMotherOnly = 4;
	static public int iFatherOnly = 5;
	static public int iBoth = 6;


	/**
	 * Compares the input exactly with the localized strings R.string.jan to R.string.dec and
	 * returns the month number as text, so the April string gives "4". Any other input comes back
	 * unchanged.
	 */
	public static String convertMonth(Context context, String strMon) {
		
		if (strMon.equals(context.getString(R.string.jan))) {
			strMon = "1";
		} else if (strMon.equals(context.getString(R.string.feb))) {
			strMon = "2";
		} else if (strMon.equals(context.getString(R.string.marth))) {
			strMon = "3";
		} else if (strMon.equals(context.getString(R.string.apr))) {
			strMon = "4";
		} else if (strMon.equals(context.getString(R.string.may))) {
			strMon = "5";
		} else if (strMon.equals(context.getString(R.string.jun))) {
			strMon = "6";
		} else if (strMon.equals(context.getString(R.string.jul))) {
			strMon = "7";
		} else if (strMon.equals(context.getString(R.string.aug))) {
			strMon = "8";
		} else if (strMon.equals(context.getString(R.string.sept))) {
			strMon = "9";
		} else if (strMon.equals(context.getString(R.string.oct))) {
			strMon = "10";
		} else if (strMon.equals(context.getString(R.string.nov))) {
			strMon = "11";
		} else if (strMon.equals(context.getString(R.string.dec))) {
			strMon = "12";
		}

		return strMon;
	}

	/**
	 * With an EditText given, a zero month or day marks the field with R.string.errorDate and
	 * returns 0; without one, the count is built even from zeros. Example: "15/3/2000" gives
	 * 365.25*2000 + 30.4375*3 + 15 = 730606.3125.
	 */
	public static double getDate(Context context, EditText ed, String strDate) {
		double dDate = 0;
		double dYear = getYear(strDate);
		double dMonth = getMonth(strDate);
		double dDay = getDay(strDate);

		if (null != ed && (0 == dMonth || 0 == dDay)) {
			ed.setError(context.getString(R.string.errorDate));
		} else {
			dDate = yearLong * dYear + monthLong * dMonth + dDay;
		}
		return dDate;
	}

	public static double getDate(String strDate) {

		double dYear = getYear(strDate);
		double dMonth = getMonth(strDate);
		double dDay = getDay(strDate);

		return yearLong * dYear + monthLong * dMonth + dDay;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public static double getYear(String strDate){
		double dDate = 0;
		
		// Needs two different slashes, otherwise the year is 0. The year is everything after the
		// last slash; non-numeric text there makes parseDouble throw NumberFormatException.
		if( strDate.indexOf('/') == -1 || strDate.indexOf('/') == strDate.lastIndexOf('/') ){
		} else {
			String strYear = strDate.substring(strDate.lastIndexOf('/')+ 1);
			if( strYear != null && strYear.length()>0 ){
				dDate = Double.parseDouble(strYear);
			}
		}			 	
		return dDate;
		
	}
	
	/**
	 * Whole years in a day count: 730606.3125 / 365.25 = 2000.29, giving "2000".
	 */
	public static String Year(double date) {
		int iYears = (int) (date / yearLong);

		return "" + iYears;
	}
	
	public static double getMonth(String strDate){
		double dDate = 0;
		
		// The month is the text between the first and second slash; a missing value or one outside
		// 1 to 12 yields 0.
		if( strDate.indexOf('/') == -1 || strDate.indexOf('/') == strDate.lastIndexOf('/') ){
		}  else {
			String strMonthYear = strDate.substring(strDate.indexOf('/') + 1);
			String strMonth =  strMonthYear.substring( 0,  strMonthYear.indexOf('/'));
			if( strMonth!= null && strMonth.length()>0 ){
				dDate = Double.parseDouble(strMonth);
			}
			if( 0 >= dDate || 12 < dDate){
				dDate = 0;
			}
		}			 	
		return dDate;
		
	}
	
	/**
	 * Whole months left after the years: for 730606.3125 the rest is 106.3125, and 106.3125 /
	 * 30.4375 = 3.49 gives "3".
	 */
	public static String Month(double date) {
		double dYears = Double.parseDouble(Year(date));
		int iMonths = (int) ((date - dYears * yearLong) / monthLong);

		return "" + iMonths;
	}
	
	/**
	 * A missing or invalid month reads as 0 and falls through to 31 days. The leap test receives
	 * the year as double text, such as "2000.0".
	 */
	public static double getDaysInMonth(String strDate)
	{
		double nDays = 30;
		
		double dMonthNow = getMonth(strDate);
		double dYearNow = getYear(strDate);
		
		if(2 == dMonthNow){
			if( alertKeyboard.isLeapYear(dYearNow + "")) { 
				nDays = 29;
			} else {
				nDays = 28;
			}
			
		} else if(4 == dMonthNow || 6 == dMonthNow|| 9 == dMonthNow || 11 == dMonthNow) {
			nDays = 30;
		} else {
			nDays = 31;
		}
		
		return nDays;
	}
	
	/**
	 * The day is the text before the first slash; values outside 1 to 31 become 0, and text with
	 * fewer than two slashes gives 0.
	 */
	public static double getDay(String strDate){
		double dDate = 0;
		
		if( strDate.indexOf('/') == -1 || strDate.indexOf('/') == strDate.lastIndexOf('/') ){
		}  else {
			String strDay =  strDate.substring( 0,  strDate.indexOf('/'));
			if( strDay!= null && strDay.length()>0 ){
				dDate = Double.parseDouble(strDay);
			}
			if( 0 >= dDate || 31 < dDate){
				dDate = 0;
			}
		}			 	
		return dDate;
		
	}


	/**
	 * Truncated remainder after whole years and months: 730606.3125 - 730500 - 91.3125 = 15,
	 * giving "15", so this date round-trips with getDate.
	 */
	public static String Day(double date) {
		double dYears = Double.parseDouble(Year(date));
		double dMonths = Double.parseDouble(Month(date));
		int iDays = (int) (date - yearLong * dYears - monthLong * dMonths);

		return "" + iDays;
	}

	/**
	 * A remainder under one day means the last day of the previous month: the day becomes 31 and
	 * the month drops by one, wrapping from 0 to 12 of the year before. Example: 31/12/2000
	 * encodes to 730896.25, which splits into year 2001, month 1 and 0.5625 days, and comes back
	 * as "31/12/2000".
	 */
	public static String getCorrectDate(double dDate) { 
		double dYears = Double.parseDouble(Year(dDate));
		double dMonths = Double.parseDouble(Month(dDate));
		double dDays = (dDate - yearLong * dYears - monthLong * dMonths );
		int idDays = (int)dDays;
		
		if(0 == idDays) {
			dDays = 31;		
			dMonths--;
		} else {
			dDays = idDays;
		}
		
		if(0 >= (int)Math.round(dMonths)) {								
			dMonths += 12;			
			dYears--;
		}
		
		// Clamps the provisional 31 to 30 for April, June, September and November, and to 28 or 29
		// for February via alertKeyboard.isLeapYear; a 30 in February is clamped the same way.
		if (31 == dDays) {
			if( 2 == dMonths) {
				if (alertKeyboard.isLeapYear((int) dYears + "")) {
					dDays = 29;
				} else {
					dDays = 28;
				}
			} else if(4 == dMonths || 6 == dMonths || 9 == dMonths || 11 == dMonths) {
				dDays = 30;
			}
			
		} else if (30 == dDays && 2 == dMonths) {
			if (alertKeyboard.isLeapYear((int) dYears + "")) {
				dDays = 29;
			} else {
				dDays = 28;
			}
		}
		
		return (int) dDays + "/" + (int) Math.round(dMonths) + "/"
				+ (int) Math.round(dYears);
	}

	/**
	 * Same month lengths as getDaysInMonth, but from a numeric year and month.
	 */
	public static int getNumberOfDaysInMonth(double dYear, double dMonthNow) {
		int nDays = 30;
		
		if(2 == dMonthNow){
			if( alertKeyboard.isLeapYear(dYear + "")) {
				nDays = 29;
			} else {
				nDays = 28;			
			}
		} else if(4 == dMonthNow || 6 == dMonthNow|| 9 == dMonthNow || 11 == dMonthNow) {
			nDays = 30;
		} else {
			nDays = 31;
		}
		
		return nDays;
	}

	public static double getConceptionDate(double dDatBirth) {
		double dDateConception = dDatBirth;

		dDateConception = dDateConception - monthLong * 9;

		return dDateConception;
	}

	/**
	 * Inserts slashes into a partly typed date. A slash-free number above 31 is split after its
	 * first character, and a single-slash text whose month part exceeds 12 is split one character
	 * after the slash. Example: "115" becomes "1/15", then month 15 gives "1/1/5". Non-numeric
	 * text throws NumberFormatException; null or empty input returns null.
	 */
	public static String stringToWholeDateTransformer(String strLine) {
		String strResult = null;
		if(strLine != null && strLine.length() > 0){
			int iEnd;
			int iDay;
			int iMonth;
			strResult = strLine;
			if( - 1 == strResult.indexOf('/')){
				iDay = Integer.parseInt(strResult); 
				if(31 < iDay){
					String strEnd;
					iEnd = strResult.substring(0, 1).length();
					strEnd = strResult.substring(iEnd);
					strResult = strResult.substring(0, 1);
					strResult = strResult + "/" + strEnd;
				}
			}

			if( - 1 != strResult.indexOf('/') &&  strResult.indexOf('/') == strResult.lastIndexOf('/') && strResult.indexOf('/') < strResult.length() - 2){
				String strEnd;
				iMonth = Integer.parseInt(strResult.substring(strResult.indexOf('/') + 1)); 
				if( 12 < iMonth){
					iEnd = strResult.substring(0, strResult.indexOf('/') + 2).length();
					strEnd = strResult.substring(iEnd);
					strResult = strResult.substring(0, strResult.indexOf('/') + 2);
					strResult = strResult + "/" + strEnd;
				}
			}
		}
		return strResult;
	}

	/**
	 * Returns the text with each line ending in "\n", or "" if reading fails; a null strReper
	 * returns the whole file. Otherwise only a line starting with strReper opens a block: readLine
	 * strips line breaks, so the "\n" test passes only when the marker is at index 0.
	 */
	public static String openFile(Context importContext, String strFileParam, String strReper){					
		String strFile = "";
		boolean bNext = false;

		// Читаем ресурс
		try {
			InputStream inputstream = importContext.openFileInput(strFileParam);
			if (inputstream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
				StringBuffer buffer = new StringBuffer();
				String strLine;
				while ((strLine = reader.readLine()) != null) {
					int indexOfReper = -1;
					if(null != strReper){
						if((-1 ==(indexOfReper = strLine.indexOf(strReper))) || strLine.indexOf("\n" + strReper) != indexOfReper - 1){
							if(!bNext){
								continue;
							}
						} 				
					}
						
					// A line with strEndRemind after the marker, or any such line once bNext is
					// set, ends the read, and a marker line is cut through the end tag. Without an
					// end tag, bNext keeps later lines appended.
					if(null != strReper){
						int iEnd = -1;
						if(-1 != (iEnd = strLine.indexOf(calendarFragment.strEndRemind)) && (iEnd > strLine.indexOf(strReper)  || -1 == strLine.indexOf(strReper))){
							if(-1 != strLine.indexOf(strReper)){
								strLine = strLine.substring(strLine.indexOf(strReper), iEnd + calendarFragment.strEndRemind.length());
							}				
							bNext = false;
						} else {
							bNext = true;
						}
					}			
				    
				    buffer.append(strLine + "\n");
				    
				    if(null != strReper && !bNext){
				    	break;
				    }
				}
				inputstream.close();
				strFile = buffer.toString();
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		return strFile;
	}
	
	/**
	 * When the path is missing it falls back to openFile, and empty content or an exception counts
	 * as absent. A path that exists reports true even for an empty file.
	 */
	public static boolean isExistFile(Context importContext, String strFileParam) throws IOException{
		boolean bExist = true;
		
		File myFile = importContext.getFileStreamPath(strFileParam);
		if(!myFile.exists()){
			// the file may still be readable through openFileInput
			try{
				String str = openFile(importContext, strFileParam, null);				
				if(null == str || str.isEmpty()){					
					bExist = false;					
				} 
			} catch(Exception e){				
				bExist = false;
			}
		}
		return bExist;		
	}
	
	/**
	 * Replaces the whole file with strData in the platform default charset; returns false on
	 * IOException.
	 */
	public static boolean createAndSaveInNewFile(Context importContext, String strFile, String strData){
		FileOutputStream fos = null;
		boolean bResult = false;
		
		try {
			fos = importContext.openFileOutput(strFile, Context.MODE_PRIVATE);
			fos.write(strData.getBytes());			
			fos.close();
			bResult = true;
		} catch (IOException e) {
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * Builds the marker from getCorrectDate, e.g. "31/12/2000" plus strMarker, reads only that
	 * block and returns the text between the marker and strEndRemind, or null when no line starts
	 * with the marker.
	 */
	public static String getRemindFromFile(Context importContext, double date, String strFileParam){
		int iStart = -1;
		int iEnd = -1;
		String strNote = null;
				
		String strReper = getCorrectDate(date) + calendarFragment.strMarker;		
		String strTextFromFileDay = openFile(importContext, strFileParam, strReper);
		
		if(null != strTextFromFileDay && 0 < strTextFromFileDay.length()){
			if(strTextFromFileDay.contains(strReper) ){
				if(strTextFromFileDay.startsWith(strReper)){
					iStart = 0;
				} else {
					if(-1 != strTextFromFileDay.indexOf(("\n" + strReper))){
						iStart = strTextFromFileDay.indexOf(("\n" + strReper))+1;
					}
				}
			}
			
			if(-1 < iStart){			 
				strNote = strTextFromFileDay.substring(iStart);				
				// If nothing follows the marker, the marker itself is what gets returned.
				if(strNote.length()>strReper.length()){
					strNote= strNote.substring(strReper.length());
				}				
				if(-1 != (iEnd = strNote.indexOf(calendarFragment.strEndRemind))){					
					strNote = strNote.substring(0, iEnd);				
				}
			}
		}
		return strNote;
	}

	
	/**
	 * Reads the whole file and cuts each block whose line starts with the date marker, rejoining
	 * the text around it, and rewrites the file only when a block was found. Returns the last
	 * removed block's text up to its end tag, or null.
	 */
	public static String delRemindFromFile(Context importContext, double date, String strFileParam){		
		int iEnd = -1;
		String strNote = null;
		String strRemoved = null;
		String strReper = getCorrectDate(date) + calendarFragment.strMarker;
		String strTextFromFileDay = openFile(importContext, strFileParam, null);
		int firstIndex;
		
		if(null != strTextFromFileDay && 0 < strTextFromFileDay.length()){
			// The "\n" prefix lets a marker on the first line match, and the index found equals
			// the marker's position in the unprefixed text.
			while(-1 < (firstIndex = ("\n" + strTextFromFileDay).indexOf("\n" + strReper))){					 
				strNote = strTextFromFileDay.substring(0, firstIndex);
				strTextFromFileDay = strTextFromFileDay.substring(firstIndex);								
				if(-1 != (iEnd = strTextFromFileDay.indexOf(calendarFragment.strEndRemind))){					
					strRemoved = strTextFromFileDay.substring(0, iEnd);
					if(iEnd == strTextFromFileDay.indexOf(calendarFragment.strEndRemind + "\n")){						
						strTextFromFileDay = strTextFromFileDay.substring(iEnd + 3);				
					}					
				}
				strNote = strNote + strTextFromFileDay;				
			}
							
			if(null != strNote ){
				createAndSaveInNewFile(importContext, strFileParam, strNote);
			}
			strNote = strRemoved;
		}
		return strNote;
	}
	

	
	/**
	 * Normal density at dX with variance dDisp and mean dM, times 100, with e taken as 2.71828.
	 * Example: dX = dM and dDisp = 1 give 100 / sqrt(2π) ≈ 39.9.
	 */
	static public double Gauss(double dX, double dDisp, double dM) {
		 
		double dF = Math.pow(dX - dM, 2);
		dF = 1 / (Math.sqrt(dDisp) * Math.sqrt(2 * Math.PI)) * Math.pow(2.71828,
				-1 * (dF / (2 * dDisp)));
		return 100 * dF;
	}
	
	/**
	 * Rows of dia: 0 = x, 1 = percent, 2 = gender code. The opposite gender gets 100 - p, and an
	 * unknown code gets 50. Only gender == girl selects the girl series; any other value selects
	 * the boy series.
	 */
	static public double[][] smoothExp( double[][] dia, int gender){
		// Each smoothed point is 0.3 of the current value plus 0.7 of the previous smoothed point,
		// truncated to an int.
		final double alpha = 0.3;
		double[][] diaBoy = new double [3][dia[0].length];
		double[][] diaGirl = new double [3][dia[0].length];
		
		for(int i = 0; i < diaBoy[0].length; i++){
			diaBoy[0][i] = dia[0][i];
			diaGirl[0][i] = dia[0][i];
			diaBoy[2][i] = TalnoLor.boy;
			diaGirl[2][i] = TalnoLor.girl;					
			if(TalnoLor.boy == dia[2][i]){
				diaBoy[1][i] = dia[1][i];
				diaGirl[1][i] = 100 - dia[1][i];
				
			} else if( TalnoLor.girl == dia[2][i]){
				diaBoy[1][i] = 100 - dia[1][i];
				diaGirl[1][i] = dia[1][i];
				
			} else {				
				diaBoy[1][i] = 50;
				diaGirl[1][i] = 50;				
			}
		}
				
		double[][] diaSmooth = new double [3][dia[0].length];
		if(TalnoLor.girl != gender){
			diaGirl = diaBoy;
		}
		
		// exponential smoothing of the selected gender's values
		for(int i = 0; i < diaGirl[0].length; i++){
			diaSmooth[0][i] = diaGirl[0][i];
			diaSmooth[2][i] = diaGirl[2][i];
			// Example: inputs 100, 0, 100 smooth to 100, 70, then (int)(30 + 49) = 79; the first
			// point is copied as is.
			diaSmooth[1][i] = (0 != i) ? (int)(alpha*diaGirl[1][i] + (1 - alpha)*diaSmooth[1][i-1]) : diaGirl[1][i];
		}
		
		return diaSmooth;
	}
	
	/**
	 * Formats to at most one decimal in the default locale, then turns a comma separator into a
	 * dot: 3.14f gives "3.1" and 2.0f gives "2".
	 */
	static String rounding(float fNumber){
	    String strNumber = new DecimalFormat("#.#").format(fNumber);
	    int iDot;
	    
	    iDot = strNumber.indexOf('.');
	    if(-1 == iDot){
	    	iDot = strNumber.indexOf(',');
	    }
	    if(-1 != iDot){
	    	strNumber = strNumber.substring(0, iDot) + "." +strNumber.substring(iDot + 1);
	    }
	    
	    return strNumber;
	}
	
	protected static PopupWindow quoPopup;
}
