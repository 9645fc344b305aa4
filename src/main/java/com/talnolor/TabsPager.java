/*
 * Hosts the app's main screen: action bar tabs kept in step with an immovingViewPager whose pages
 * come from tabsAdapter, and on large screens a fixed side container that holds the calendar
 * fragment. On create it sets up ads, builds the adapter, reads the saved settings file into
 * settingsFragment's static fields, and then adds the tabs, whose labels depend on what was
 * loaded. Tab selection, page changes and resume all go through the shared static currentFragment
 * and indexFragment to keep the selected tab and the visible page matched. Tab selection is
 * refused while required dates are missing. Static helpers used elsewhere handle permission
 * requests, message dialogs, snackbars and diagram bitmaps. The back key walks fragment history,
 * returns to the first page, then counts exits in a private file to decide when to offer a rating
 * dialog.
 */
package com.talnolor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TabsPager extends ActionBarActivity implements ActionBar.TabListener {
	/**
	 * Reached from other classes through static access; setAdapter rebuilds it on each onCreate.
	 */
	public static tabsAdapter mTabsAdapter;
	public static immovingViewPager  tabsViewPager;
	public static ActionBar actionBar;
	/**
	 * False until the first tab selection after onCreate. While it is false, onTabSelected keeps
	 * an existing currentFragment instead of taking one from the adapter.
	 */
	private static boolean bLoadingFinished = false;
	private Handler handler;
	/**
	 * True while this activity has turned pager swiping off in onPageScrollStateChanged, so the
	 * re-enable branch runs only after a disable.
	 */
	private boolean pagingDisabled = false;  
	/**
	 * Adapter index of currentFragment's class among visible pages, or -1 when there is none;
	 * recomputed in onCreate, onPageScrollStateChanged and onResume.
	 */
	private int indexFragment = -1;
	static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;	
	public static ActionBar.Tab settingsTab = null; 
	public static ActionBar.Tab calendarTab = null;
	public static ActionBar.Tab generalTab = null; 
    public static ActionBar.Tab biorhythmTab = null;
    public static ActionBar.Tab ovulationTab = null;
    public static ActionBar.Tab fertilityTab = null;
    public static ActionBar.Tab statisticsTab = null;
    public static ActionBar.Tab infoTab = null;
    /**
     * Fragment of the last accepted tab selection; several handlers branch on its class simple
     * name.
     */
    public static Fragment  currentFragment;
    /**
     * True while neither parent's birth date is set. loadData clears it when a date was loaded and
     * sets it again at its end if both dates are still zero or less.
     */
    public static boolean bFirstTime = true;
    /**
     * Set when onCreate runs with saved state, so the next onPageSelected remaps the restored page
     * position once before selecting a tab.
     */
    private static boolean orientationChanged = false;
    public static final int PERMISSION_REQUEST_CODE = 0;
	public static final int REQUEST_READ_CALENDAR 	= 1;    
    /**
     * Built in onCreate when the layout has an adView; reused for interstitial loads in
     * onTabSelected.
     */
    public static AdRequest adRequest = null;
    public static AdView mAdView = null;
    public static InterstitialAd interstitial = null;
    /**
     * Calendar permission state; permission results overwrite it, and it stays true until one says
     * otherwise.
     */
    public static boolean bEnabledCalendar = true;
    public static Snackbar snackbar;
    public static View hintView = null;
    /**
     * Set by requestPermissionWithRationale to the explanation string resource for the permission,
     * or -1 when none applies; iRequestCode likewise holds the request code or -1.
     */
    public static int 	iStringNumber = -1;
    public static int 	iRequestCode  = -1;
    /**
     * Permission last handled on the rationale path, kept for the repeated request.
     */
    public static String currentPermission = null;
    /**
     * Index of the chosen entry in the exit dialog list; the default 3 is the exit entry. Being
     * static, it keeps the last tapped entry across dialogs.
     */
    static       int 	exitChoice    = 3;
    // Launch counts at which the rating proposal is shown on exit.
    private static final byte[] SALT = new byte[] 
    		{65, -54, -11, 4, 19, -70, -44, 64, 11, -87, 69, 54, -55, 17, -36, 111, 117, -32, 46, -90};	
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onTabSelected(ActionBar.Tab selectedTab, FragmentTransaction fragmentTransaction) {
		// Tab position and pager page index are used as the same number here and in setCurrentItem
		// below.
		int position 	 	= selectedTab.getPosition();
		// Before loading has finished, a non-null currentFragment is kept, so a fragment restored
		// after rotation is not replaced by the adapter item of the first auto-selected tab.
		if (bLoadingFinished || currentFragment == null)
			currentFragment = mTabsAdapter.getVisibleItem(position);
		if (!bLoadingFinished) bLoadingFinished = true;
		String strFragmentName = currentFragment.getClass().getSimpleName();
		// The selection is refused in two cases. The first is any tab but settings on a first run
		// with no birth date for either parent. The second is the ovulation tab when no last
		// menstruation date is set or only the father is entered.
		if (
				(bFirstTime && 0 >= settingsFragment.motherBD   && 
				 0 >= settingsFragment.fatherBD && !"settingsFragment".equals(strFragmentName)) ||
				("ovulationFragment".equals(strFragmentName) && 
						(0 >= settingsFragment.lastMenstruation || TalnoLor.iFatherOnly == TalnoLor.modeParent)))	
				{ 
				// Posted to the front of the message queue, so the revert runs right after this
				// callback returns and before other pending work.
				handler.postAtFrontOfQueue(new Runnable() {
	            	public void run() {
            	        // Reselects the tab of the page still shown, which undoes the refused
            	        // selection, then tells the user that data is missing.
            	        actionBar.setSelectedNavigationItem(tabsViewPager.getCurrentItem());
                	   	new MyToast(TabsPager.this, getString(R.string.dataMissing)).MakeToast();
            	    }
	            });
        	}
		else { 
					// Moves the pager to the tab's page; the pager listener then selects the same
					// position on the action bar.
					tabsViewPager.setCurrentItem(position);
					// When both birth dates exist and the general tab still has another label
					// (addTab uses blood_age unless both parents are set), the tab is relabeled
					// renewal, its icon is switched and renewalFragment is reset. The label check
					// makes this happen once.
					if (generalTab == selectedTab && 0 < settingsFragment.motherBD && 0 < settingsFragment.fatherBD &&
							generalTab != null   && !generalTab.getText().equals(getString(R.string.renewal))) {
						generalTab.setText(getString(R.string.renewal));
						generalTab.setIcon(dialogs.getDrawable(this, R.drawable.ic_diagram)); 
						renewalFragment.reset(this);
						 }
					else 	if (infoTab == selectedTab && null != adRequest){
								interstitial.loadAd(adRequest);
						}					
					// Every accepted selection requests a fresh banner ad.
					putBanner();
		}
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// An indefinite snackbar from initializeOfSnackbar would otherwise stay over the next tab.
		if (null != snackbar && snackbar.isShown()) snackbar.dismiss();
		// Leaving the settings tab saves its values before other tabs read them.
		if (settingsTab == tab) settingsFragment.saveSettings(this);
		// On large screens the calendar sits in the permanent container beside the pager, so it is
		// reloaded after settings are left, to reflect changed values.
		if (null != currentFragment && "settingsFragment".equals(currentFragment.getClass().
				getSimpleName()) &&	null != findViewById(R.id.fragment_permanent_container)) {
			Fragment fragment = getSupportFragmentManager().
					findFragmentById(R.id.fragment_permanent_container);
			if (null != fragment && "calendarFragment".equals(fragment.getClass().getSimpleName())) 
				calendarFragment.load(this);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));   // Setup handler for uncaught exceptions.
        setContentView(R.layout.tabs_view_pager);
        // The interstitial is created here but loaded only when the info tab is selected.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.new_interstitial)); 
        mAdView = (AdView) findViewById(R.id.adView);
	    if (dialogs.isGooglePlayServicesAvailable(this))
	    	MobileAds.initialize(this, getResources().getString(R.string.banner)); 		    	
	    // The layout may lack an adView; then no banner request is built here.
	    if (mAdView != null) {
         	adRequest = new AdRequest.Builder().build();   			    
  			if (adRequest != null)
  				mAdView.loadAd(adRequest);
        }
  		// Shows the interstitial as soon as a load completes.
  		interstitial.setAdListener(new AdListener() {
	  			@Override
	  			public void onAdLoaded() {
	  				displayInterstitial();
	  			}
  			}
  		);
        actionBar = getSupportActionBar();
        handler = new Handler();
        // The pager must be found before setAdapter, which attaches the adapter to it.
        tabsViewPager = (immovingViewPager) findViewById(R.id.immoPager);
        bLoadingFinished = false;
        // The adapter and handler must exist before loadData adds tabs, because adding the first
        // tab to the action bar selects it and runs onTabSelected.
        setAdapter(this);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);   
        if (tabsAdapter.bModeLargeScreen) actionBar.setDisplayShowTitleEnabled(false);   
   	 	// An IOException while reading the file skips setAllTabs, leaving the bar without tabs.
   	 	try {loadData();} catch (IOException e) {}
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // On large screens the calendar lives in the permanent container rather than as a pager
        // page.
        if (tabsAdapter.bModeLargeScreen) addFragment(new calendarFragment());
        if (null == savedInstanceState) {
        	// On a fresh start with saved birth dates, the screen opens on the general tab on
        	// large screens or on the calendar tab otherwise. On a first run the auto-selected
        	// first tab, settings, stays.
        	if (!bFirstTime) {
        		if (tabsAdapter.bModeLargeScreen) generalTab.select(); else calendarTab.select();
        	}
        }
        else {
        	// With saved state the loading phase is over, and the next page selection is treated
        	// as the post-rotation remap.
        	orientationChanged = true; bLoadingFinished = true;
        	if (null != currentFragment) 
        		indexFragment = mTabsAdapter.indexForVisibleFragment(currentFragment.
        				getClass().getSimpleName());
        }
        // Keeps tab selection in step with swiping, and turns swiping off for pages that should be
        // left only through the tab bar.
        tabsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
             @Override
             public void onPageSelected(int position) {
            	 // The restored position is remapped once. On large screens a position strictly
            	 // between 1 and the last tab moves down by one (position 3 with 7 tabs gives 2)
            	 // and is capped at the last tab. On a tablet not in large-screen mode, any
            	 // position from 1 up moves up by one.
            	 if (orientationChanged) {
            		 orientationChanged = false;
                	if (tabsAdapter.bModeLargeScreen) {
                		if (1 < position && position < actionBar.getTabCount()-1) position--;
                 	    position = Math.min(position, actionBar.getTabCount()-1);
                 	    } 
                 	else
                		if (dialogs.isTablet(TabsPager.this) && 1 <= position) position++;
                 	}
                 actionBar.setSelectedNavigationItem(position);
                 }
             
             @Override
             public void onPageScrolled(int arg0, float arg1, int arg2) {	
	         }
             
             @Override
             public void onPageScrollStateChanged(int state) {	          
            	mTabsAdapter.notifyDataSetChanged();                   // Notify otherwise won't reload items.
            	// Puts the pager back on currentFragment's page at each scroll state change, so a
            	// swipe cannot leave a page showing other than the selected tab's.
            	if (TabsPager.currentFragment != null) {
            	    indexFragment = mTabsAdapter.indexForVisibleFragment(
               				currentFragment.getClass().getSimpleName());
            		if (-1 != indexFragment)
            			tabsViewPager.setCurrentItem(indexFragment);  				    
            	// Paging is off unless the current fragment is calendar, statistics, info or
            	// settings. It is also off on settings during a first run with no birth dates. The
            	// tab bar stays usable in both cases and applies onTabSelected's checks.
            	if (!("calendarFragment".equals(currentFragment.getClass().getSimpleName())		||
                   	 "statisticsFragment".equals(currentFragment.getClass().getSimpleName())|| 
                   	 "infoFragment".equals(currentFragment.getClass().getSimpleName())		||
                   	 "settingsFragment".equals(currentFragment.getClass().getSimpleName())) 			||
                   	 ("settingsFragment".equals(currentFragment.getClass().getSimpleName())				&&
                   	  bFirstTime && 0 >= settingsFragment.motherBD  && 0 >= settingsFragment.fatherBD))
                   	    {      		
            		// pagingDisabled records that paging was turned off here, so it is turned back
            		// on only once.
            		if (!pagingDisabled) {
                   	    	pagingDisabled = true;
                   	    	tabsViewPager.setPagingEnabled(false);
                   	    }
            		}
            	else
                   	if (pagingDisabled) {
                   	    tabsViewPager.setPagingEnabled(true);
               	    	pagingDisabled = false;
               	    	tabsViewPager.setPagingEnabled(true);
               	    }
            	}
            }
         });
    	MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    	// Keeps the soft keyboard hidden when the activity window opens.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
	
    /**
     * Shows the interstitial only if a load has finished; otherwise does nothing.
     */
    public void displayInterstitial() {
  		if (interstitial.isLoaded())
    		interstitial.show();
  		}

	/**
	 * With null permissions, builds the default list and asks only for entries not yet granted;
	 * with a given array, asks for all of it. Results arrive in onRequestPermissionsResult under
	 * PERMISSION_REQUEST_CODE.
	 */
	public static void requestMultiplePermissions(Context context, String[] permissions) {
		if (permissions == null) {
			List<String> needed_permissions = new ArrayList<String>();
			needed_permissions.add(Manifest.permission.READ_CALENDAR);
			needed_permissions.add(Manifest.permission.WRITE_CALENDAR);
			needed_permissions.add(Manifest.permission.INTERNET);
			needed_permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
			needed_permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);			
			needed_permissions.add(Manifest.permission.VIBRATE);
			// After a granted entry is removed, i is decremented so the entry that shifted into
			// slot i is checked too.
			for (int i = 0; i < needed_permissions.size(); i++) {
				if (ContextCompat.checkSelfPermission(context, needed_permissions.get(i)) == 
						PackageManager.PERMISSION_GRANTED) {
					needed_permissions.remove(i); i--;
				}
			}
			// When every permission is already granted, permissions stays null and no request is
			// made.
			if (needed_permissions.size() > 0) {
				permissions = new String[needed_permissions.size()];
				for (int i = 0; i < needed_permissions.size(); i++)
					permissions[i] = needed_permissions.get(i);
			}
		}
		if (permissions != null && permissions.length > 0) {
			ActivityCompat.requestPermissions(dialogs.unwrap(context), permissions, PERMISSION_REQUEST_CODE);
		}
	}
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	// A result set shorter than the permission list is treated as incomplete, and the same
    	// permissions are asked for again.
    	if (permissions.length > grantResults.length) {
    		requestMultiplePermissions(this, permissions);
    	}
    	else {
    		switch (requestCode) {
    		case PERMISSION_REQUEST_CODE:
    			// If both calendar permissions appear, the later one in the array decides
    			// bEnabledCalendar.
    			for (int i = 0; i < grantResults.length; i++) {
    				boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
    				if (Manifest.permission.READ_CALENDAR.equals(permissions[i]) ||
    						Manifest.permission.WRITE_CALENDAR.equals(permissions[i]))
    					bEnabledCalendar = granted;
    			}
    			break;
    		case REQUEST_READ_CALENDAR:
    			// Only the first result counts, since this code is used for single-permission
    			// requests.
    			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    			{
    				bEnabledCalendar = true;
    			} else
    				bEnabledCalendar = false;
    			break;
    		}
    		// While calendar access is off, another attempt goes through the rationale path. That
    		// path either shows an explanation or points the user to system settings.
    		if (!bEnabledCalendar) {
    			try {
    				requestPermissionWithRationale(this, Manifest.permission.READ_CALENDAR);
    			} catch (IOException e) {
    			}
    		}
    	}
	}
	/**
	 * Calendar permissions map to their explanation string and REQUEST_READ_CALENDAR. Other
	 * permissions leave both fields at -1 and get no explanation.
	 */
	public static void requestPermissionWithRationale(Context context, String permission) 
			throws IOException {
		String strWarning = null;
		iStringNumber = -1;
		iRequestCode  = -1;		
		if 		(Manifest.permission.READ_CALENDAR.equals(permission) ||
				 Manifest.permission.WRITE_CALENDAR.equals(permission))
		{ 
			iStringNumber = R.string.read_calendar_permission;
			iRequestCode  = REQUEST_READ_CALENDAR;
		}
		if (-1 != iStringNumber) strWarning = context.getString(iStringNumber);
		// When the platform says a rationale is due, the explanation is shown if there is one;
		// otherwise the permission is requested again directly. This call also returns false
		// before the first request and after the user chose not to be asked again.
		if (ActivityCompat.shouldShowRequestPermissionRationale(dialogs.unwrap(context),permission)) {
			currentPermission = permission;
			if (strWarning != null && strWarning.length() > 0)
				messageAbout(context, null, strWarning);
			else { 
				// For permissions without an explanation, iRequestCode is -1 here.
				ActivityCompat.requestPermissions(dialogs.unwrap(context), new String[]{currentPermission},
					iRequestCode);
			}
		} 
		else {
			// The message ends with a line about changing the permission in settings. That line is
			// appended after the explanation, or used alone when there is none.
			String strMessage = strWarning;
			if (strMessage != null && !strMessage.isEmpty())
				strMessage += ("\n" + context.getString(R.string.changing_in_settings));
			else
				strMessage = context.getString(R.string.changing_in_settings);
			messageAbout(context, null, strMessage);
		}
	}
    /**
     * Creates one tab for the given tabsAdapter index, stores it in the matching static field and
     * adds it to the bar. An index matching no branch adds nothing. Tabs appear in call order, so
     * setAllTabs decides their positions.
     */
    public void addTab(int tabIndex) {
		 if (tabIndex == tabsAdapter.iCalendar)	
			{calendarTab = getSupportActionBar().newTab().
					setText(R.string.Calendar).setTabListener(this);
             calendarTab.setIcon(dialogs.getDrawable(this, R.drawable.ic_calendar));
			 getSupportActionBar().addTab(calendarTab);
			}
		 else if (tabIndex == tabsAdapter.iRenewal)	
	           {
			   // The general tab is labeled blood_age unless both parents are entered;
			   // onTabSelected relabels it renewal once both birth dates exist.
			   if (TalnoLor.iBoth != TalnoLor.modeParent)	{
		        	generalTab = getSupportActionBar().newTab().
		        			setText(R.string.blood_age).setTabListener(this);
		        	 generalTab.setIcon(dialogs.getDrawable(this, R.drawable.ic_blood));
		             }
		             else
		             {
		            	 generalTab = getSupportActionBar().newTab().
		            			 setText(R.string.renewal).setTabListener(this);
		            	 generalTab.setIcon(dialogs.getDrawable(this, R.drawable.ic_diagram));	            	 
		             } 
		            getSupportActionBar().addTab(generalTab);
	            }
		 else if (tabIndex == tabsAdapter.iBiorhythm) 
			{ biorhythmTab = getSupportActionBar().newTab().
					   setText(R.string.biorhythm).setTabListener(this);
	           biorhythmTab.setIcon(dialogs.getDrawable(this, R.drawable.biorhythm));
	           getSupportActionBar().addTab(biorhythmTab);
			 }
		else if (tabIndex == tabsAdapter.iOvulation)
			{ovulationTab = getSupportActionBar().newTab().
				 setText(R.string.m_cycle).setTabListener(this);
			ovulationTab.setIcon(dialogs.getDrawable(this, R.drawable.ic_ovulation));
			getSupportActionBar().addTab(ovulationTab);
			}
		else if (tabIndex == tabsAdapter.iFertility)
	    	{fertilityTab = getSupportActionBar().newTab().
	        		   setText(R.string.fertility).setTabListener(this);
	    		fertilityTab.setIcon(dialogs.getDrawable(this, R.drawable.ic_fertility));
	    		getSupportActionBar().addTab(fertilityTab);
	    	}
		else if (tabIndex == tabsAdapter.iSettings)
			{ settingsTab = getSupportActionBar().newTab().
         		   setText(R.string.action_settings).setTabListener(this);
        		settingsTab.setIcon(dialogs.getDrawable(this, R.drawable.ic_settings));
        		getSupportActionBar().addTab(settingsTab);
			}
		else if (tabIndex == tabsAdapter.iStatistics)
		{statisticsTab = getSupportActionBar().newTab().
        		   setText(R.string.statistics).setTabListener(this);
			statisticsTab.setIcon(dialogs.getDrawable(this, R.drawable.ic_statistics));
			getSupportActionBar().addTab(statisticsTab);
		}
		else if (tabIndex == tabsAdapter.iInfo)
		{infoTab = getSupportActionBar().newTab().
        		   setText(R.string.info).setTabListener(this);
			infoTab.setIcon(dialogs.getDrawable(this, R.drawable.ic_info));
			getSupportActionBar().addTab(infoTab);
		}
     }
    
    /**
     * Settings is added first and so holds position 0. The calendar tab is left out on large
     * screens, where the calendar sits in the permanent container.
     */
    public void setAllTabs() {
    	addTab(tabsAdapter.iSettings);
    	if (!tabsAdapter.bModeLargeScreen) addTab(tabsAdapter.iCalendar);
    	 addTab(tabsAdapter.iRenewal);
    	 addTab(tabsAdapter.iBiorhythm);
    	 addTab(tabsAdapter.iOvulation);
    	 addTab(tabsAdapter.iFertility);
    	 addTab(tabsAdapter.iStatistics);
    	 addTab(tabsAdapter.iInfo);
    }
    
    /**
     * On large screens a calendarFragment goes into the permanent side container; any other
     * fragment is added to the pager's view.
     */
    public  void addFragment(Fragment fragment) {
    	if (tabsAdapter.bModeLargeScreen && 
    			"calendarFragment".equals(fragment.getClass().getSimpleName()))
    		getSupportFragmentManager().beginTransaction().
    		add(R.id.fragment_permanent_container,fragment).commit();
		else
    	getSupportFragmentManager().beginTransaction().
    		add(R.id.immoPager,fragment).commit();
    }
    
    /**
     * Switches between tab navigation and a standard bar showing the title, flipping the title
     * display flag to match.
     */
    public static void toggleTabs() {
    	if (ActionBar.NAVIGATION_MODE_TABS == actionBar.getNavigationMode()) {
     		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, 
    				ActionBar.DISPLAY_SHOW_TITLE);
     	} else {
     		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
     		actionBar.setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE);
    	 }
    }

    /**
     * The large-screen mode passed to the adapter is whether the layout has a permanent container.
     * tabsViewPager must already be set, since the adapter is attached to it here.
     */
    public static void setAdapter(Context context) {
    	FragmentActivity act = (FragmentActivity) dialogs.unwrap((context));
		mTabsAdapter = new tabsAdapter(context, 
				act.getSupportFragmentManager(),
				act.findViewById(R.id.fragment_permanent_container) != null);
		tabsViewPager.setAdapter(mTabsAdapter);
		mTabsAdapter.notifyDataSetChanged();
    }

  /**
   * Returns the adapter's fragment for a visible page of that class name. Failing that, on large
   * screens, it returns the fragment in the permanent container if its class matches; otherwise
   * null.
   */
  public static Fragment getExistFragment(String strNameFragment) {
	  int index = mTabsAdapter.indexForVisibleFragment(strNameFragment);
	  Fragment fragment = null;
	  if (-1 != index)
		  fragment = mTabsAdapter.getItem(index);
	  else
		  if (tabsAdapter.bModeLargeScreen) {
			  fragment = mTabsAdapter.fragmentManager.
					  	findFragmentById(R.id.fragment_permanent_container);
				if (fragment != null &&
					fragment.getClass().getSimpleName().equals(strNameFragment)
				   )
				  	return fragment;
				fragment = null;
		  }
	  return fragment;
  }
    
	/**
	 * Parses the settings file in a fixed key order. Each block acts only when its key occurs
	 * before the first newline: it takes the text after the key up to that newline, then drops
	 * that line. An absent key leaves the first line for the next block. A line placed out of
	 * order stays at the front and blocks every later key; for example, fh// after mbd// stops
	 * everything that follows it.
	 */
	private void loadData()	throws IOException {
		if (TalnoLor.isExistFile(this, TalnoLor.FILE_SETTINGS)) {
        	String strFile = TalnoLor.openFile(this, TalnoLor.FILE_SETTINGS, null);
        	if (-1 != strFile.indexOf("fbd//") && -1 != strFile.indexOf("\n") && 
        		 	   strFile.indexOf("fbd//") < strFile.indexOf("\n")) {
        		String strDate = strFile.substring(strFile.indexOf("fbd//")+5, strFile.indexOf("\n"));
        		settingsFragment.fatherBD = settingsFragment.getDate(strDate);
        		// fatherCD is the later of the birth date shifted by minFatherAge and
        		// fatherHemorr. The fh// block recomputes it because fatherHemorr is read after
        		// this line.
        		settingsFragment.fatherCD = Math.max(settingsFragment.fatherBD + TalnoLor.minFatherAge,
				   		   					settingsFragment.fatherHemorr);
        		fertilityFragment.diaFatherAge = fertilityFragment.getDiagramAge(this, settingsFragment.fatherCD,
        				settingsFragment.fatherBD + TalnoLor.maxFatherAge, 20, TalnoLor.boy);
        		strFile = strFile.substring(strFile.indexOf("\n")+1);
        	}
        	if (-1 != strFile.indexOf("fh//") && -1 != strFile.indexOf("\n") && 
            		   strFile.indexOf("fh//") < strFile.indexOf("\n")) {
	            	String strDate = strFile.substring(strFile.indexOf("fh//")+4, strFile.indexOf("\n"));
	            	settingsFragment.fatherHemorr = settingsFragment.getDate(strDate);
	        		settingsFragment.fatherCD = Math.max(settingsFragment.fatherBD + TalnoLor.minFatherAge,
	        									settingsFragment.fatherHemorr);
	        		// Precise mode for the father is on exactly when a positive fatherHemorr date
	        		// was read.
	        		settingsFragment.bPreciseFather = (0 < settingsFragment.fatherHemorr);
	            	strFile = strFile.substring(strFile.indexOf("\n")+1);
            }
        	if (-1 != strFile.indexOf("fbg//") && -1 != strFile.indexOf("\n") && 
        			strFile.indexOf("fbg//") < strFile.indexOf("\n")) {
            	String strBloodGroup = strFile.substring(strFile.indexOf("fbg//")+5, 
            					strFile.indexOf("\n"));
            	// The stored value must be an integer code, which blood_group turns into a group.
            	settingsFragment.fatherBloodGroup = blood_group.setGroup(
            	blood_group.bloodGroup(Integer.parseInt(strBloodGroup)));
            	strFile = strFile.substring(strFile.indexOf("\n")+1);
            }
        	if (-1 != strFile.indexOf("frh//") && -1 != strFile.indexOf("\n") && 
        			strFile.indexOf("frh//") < strFile.indexOf("\n")) {
            	String rh = strFile.substring(strFile.indexOf("frh//")+5, strFile.indexOf("\n"));
        		// '+' maps to 1, '-' to 0 and anything else to -1; the mrh// block uses the same
        		// rule.
        		settingsFragment.fatherRh = "+".equals(rh) ? 1 : "-".equals(rh) ? 0 : -1;
            	strFile = strFile.substring(strFile.indexOf("\n")+1);
            }
        	if (-1 != strFile.indexOf("mbd//") && -1 != strFile.indexOf("\n") && 
        		 	   strFile.indexOf("mbd//") < strFile.indexOf("\n")) {
        		String strDate = strFile.substring(strFile.indexOf("mbd//")+5, strFile.indexOf("\n"));
        		settingsFragment.motherBD = settingsFragment.getDate(strDate);
        		settingsFragment.motherCD = Math.max(settingsFragment.motherBD + TalnoLor.minMotherAge,
				   		   					settingsFragment.motherHemorr);
        		fertilityFragment.diaMotherAge = fertilityFragment.getDiagramAge(this, settingsFragment.motherCD,
        				settingsFragment.motherBD + TalnoLor.maxMotherAge, 20, TalnoLor.girl);
        		strFile = strFile.substring(strFile.indexOf("\n")+1);
        	}
          	if (-1 != strFile.indexOf("mh//") && -1 != strFile.indexOf("\n") && 
        		strFile.indexOf("mh//") < strFile.indexOf("\n")) {
        		String strDate = strFile.substring(strFile.indexOf("mh//")+4, strFile.indexOf("\n"));
        		settingsFragment.motherHemorr = settingsFragment.getDate(strDate);
        		settingsFragment.motherCD = Math.max(settingsFragment.motherBD + TalnoLor.minMotherAge,
						   	   				settingsFragment.motherHemorr);
        		settingsFragment.bPreciseMother = (0 < settingsFragment.motherCD);
        		strFile = strFile.substring(strFile.indexOf("\n")+1);
        	}
        	if (-1 != strFile.indexOf("mbg//") && -1 != strFile.indexOf("\n") && 
        			strFile.indexOf("mbg//") < strFile.indexOf("\n")) {
        		String strBloodGroup = strFile.substring(strFile.indexOf("mbg//")+5, 
        					strFile.indexOf("\n"));
        		settingsFragment.motherBloodGroup = blood_group.setGroup(
        		blood_group.bloodGroup(Integer.parseInt(strBloodGroup)));
        		strFile = strFile.substring(strFile.indexOf("\n")+1);
        	}
        	if (-1 != strFile.indexOf("mrh//") && -1 != strFile.indexOf("\n") && 
        			strFile.indexOf("mrh//") < strFile.indexOf("\n")) {
            	String rh = strFile.substring(strFile.indexOf("mrh//")+5, strFile.indexOf("\n"));
        		settingsFragment.motherRh = "+".equals(rh) ? 1 : "-".equals(rh) ? 0 : -1;
            	strFile = strFile.substring(strFile.indexOf("\n")+1);
            }
		    if (-1 != strFile.indexOf("lm//") && -1 != strFile.indexOf("\n") && 
		    	strFile.indexOf("lm//") < strFile.indexOf("\n")) {
		        String strDate = strFile.substring(strFile.indexOf("lm//")+4, strFile.indexOf("\n"));
		        settingsFragment.lastMenstruation = settingsFragment.getDate(strDate);
		        strFile = strFile.substring(strFile.indexOf("\n")+1);
		    }
		    if (-1 != strFile.indexOf("md//") && -1 != strFile.indexOf("\n") && 
		    	strFile.indexOf("md//") < strFile.indexOf("\n")) {
		        String mDuration = strFile.substring(strFile.indexOf("md//")+4, strFile.indexOf("\n"));
		        // The value is parsed as a double and truncated, so '28.0' and '28.9' both give
		        // 28.
		        settingsFragment.menstrualDuration = (int)Double.parseDouble(mDuration);
		        strFile = strFile.substring(strFile.indexOf("\n")+1);
		    }
		    if (-1 != strFile.indexOf("mp//") && -1 != strFile.indexOf("\n") && 
		    		strFile.indexOf("mp//") < strFile.indexOf("\n")) {
			    	String mPeriod = strFile.substring(strFile.indexOf("mp//")+4, strFile.indexOf("\n"));
			    	settingsFragment.menstrualPeriod = (int)Double.parseDouble(mPeriod);
		    	    strFile = strFile.substring(strFile.indexOf("\n")+1);
		    }
		    if (-1 != strFile.indexOf("plm//") && -1 != strFile.indexOf("\n") && 
		    		strFile.indexOf("plm//") < strFile.indexOf("\n")) {
		        String strDate = strFile.substring(strFile.indexOf("plm//")+5, strFile.indexOf("\n"));
		        settingsFragment.prevMDate = settingsFragment.getDate(strDate);
		        strFile = strFile.substring(strFile.indexOf("\n")+1);
		    }
		    if (-1 != strFile.indexOf("pmd//") && -1 != strFile.indexOf("\n") && 
		    	strFile.indexOf("pmd//") < strFile.indexOf("\n")) {
		   	    String mDuration = strFile.substring(strFile.indexOf("pmd//")+5, strFile.indexOf("\n"));
		        settingsFragment.prevMDuration = (int)Double.parseDouble(mDuration);
		        strFile = strFile.substring(strFile.indexOf("\n")+1);
		    }
		    if (-1 != strFile.indexOf("pmp//") && -1 != strFile.indexOf("\n") && 
		    		strFile.indexOf("pmp//") < strFile.indexOf("\n")) {
		   	    String mPeriod = strFile.substring(strFile.indexOf("pmp//")+5, strFile.indexOf("\n"));
		        settingsFragment.prevMPeriod = (int)Double.parseDouble(mPeriod);
		        strFile = strFile.substring(strFile.indexOf("\n")+1);
		    }
		    if (-1 != strFile.indexOf("cN//") && -1 != strFile.indexOf("\n") && 
		    		strFile.indexOf("cN//") < strFile.indexOf("\n")) {
		   	    // Calendar name and, in the next block, calendar id are kept as raw text.
		   	    settingsFragment.calendarName = strFile.substring(strFile.indexOf("cN//")+4, strFile.indexOf("\n"));
		        strFile = strFile.substring(strFile.indexOf("\n")+1);
		    }		    
		    if (-1 != strFile.indexOf("cId//") && -1 != strFile.indexOf("\n") && 
		    		strFile.indexOf("cId//") < strFile.indexOf("\n")) {
			   	    settingsFragment.calendarId = strFile.substring(strFile.indexOf("cId//")+5, strFile.indexOf("\n"));
			        strFile = strFile.substring(strFile.indexOf("\n")+1);
			    }
		    if (-1 != strFile.indexOf("show//") && -1 != strFile.indexOf("\n") && 
		    		strFile.indexOf("show//") < strFile.indexOf("\n")) {
		   	    // The presence of the show// key alone sets bShow; the rest of its line is not
		   	    // used.
		   	    settingsFragment.bShow = true;
		        strFile.substring(strFile.indexOf("\n")+1);
		    }		    
		    // Any loaded birth date ends first-run mode. Both dates select both-parents mode, and
		    // a mother date alone selects mother-only; with only a father date, modeParent keeps
		    // its prior value.
		    if (0 < settingsFragment.motherBD || 0 < settingsFragment.fatherBD)
		    	bFirstTime = false;
		    if (0 < settingsFragment.motherBD && 0 < settingsFragment.fatherBD)
		    	TalnoLor.modeParent = TalnoLor.iBoth;
		    else if (0 < settingsFragment.motherBD)
		    	TalnoLor.modeParent = TalnoLor.iMotherOnly;
			}
		// Tabs are added after parsing because the general tab's label depends on modeParent; this
		// also runs when no settings file exists.
		setAllTabs();
		if (0 >= settingsFragment.motherBD   && 0 >= settingsFragment.fatherBD) bFirstTime = true;
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
        // Releases the banner ad view together with the activity.
        if (null != mAdView) mAdView.destroy();
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button toggles the overlay list of tab shortcuts; false is returned for
            // every item.
            case android.R.id.home:
            	putMenuToLeftTop(null);
                break;
            default:
            	break;
        }
		return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Finds the page for currentFragment, which must be set by now, selects the matching tab,
        // and sets the pager to that page after 100 ms. An index of -1, or one not below the
        // adapter's count, skips both.
        indexFragment = mTabsAdapter.indexForVisibleFragment(currentFragment.
        		getClass().getSimpleName());
    	mTabsAdapter.notifyDataSetChanged();
    	if (indexFragment >= 0 && mTabsAdapter.getCount() > indexFragment)
    	actionBar.getTabAt(indexFragment).select();
    	if (indexFragment >= 0 && mTabsAdapter.getCount() > indexFragment)
    	tabsViewPager.postDelayed(new Runnable() {
            public void run() {tabsViewPager.setCurrentItem(indexFragment);}
        }, 100);  }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
     }
    @Override
    public void onBackPressed() {
    	// Back first goes to fragment-level history. A false result from renewalFragment.goBack or
    	// calendarFragment.goBack ends handling here.
    	if (null != currentFragment) {
    		boolean bBye = false;
      	   	if (currentFragment.getClass().getSimpleName().equals("renewalFragment"))
    		   try {
    			bBye =renewalFragment.goBack(this);
   	   	   		}
    		   catch (Throwable e) {
    		   }
       	   	else
       	   		bBye = true;
      	   	// The calendar check also runs on large screens whenever the permanent container
      	   	// exists, since the calendar is shown there beside any tab.
      	   	if (bBye && (currentFragment.getClass().getSimpleName().equals("calendarFragment")
     			|| (tabsAdapter.bModeLargeScreen && null != findViewById(R.id.fragment_permanent_container)))
       	   			)
       	        try {
	 	    			bBye =calendarFragment.goBack(this);
	 	   	   		}
	 	    		 catch (Throwable e) {
	 	    		 }
      	   	if (!bBye) return;
       	}
    	// From any page past the first, back returns to page 0 instead of leaving.
    	if (1 <= tabsViewPager.getCurrentItem()) 
    		tabsViewPager.setCurrentItem(0);
    	else             
    		if (dialogs.isNetworkConnectionEnabled(this)) {
    			// Reads the stored exit count and writes it back incremented: stored 5 returns 5
    			// and leaves 6.
    			byte byteCheck = getSetNumber(null);
    			// Counts of 1 or less, including the -1 error value, finish without more writes. A
    			// count of Byte.MAX_VALUE resets the file to 1 and finishes.
    			if (-1 != byteCheck && 1 < byteCheck) {
        			if (Byte.MAX_VALUE > byteCheck)
        			{ byte byteMatch = -1;
        				boolean rewrite = true; 
        				// Scans SALT in order for the count. rewrite ends true only if no entry
        				// scanned, up to a match or through the whole table, is greater than the
        				// count.
        				for (byte b : SALT) {
        					if (byteCheck == b) {
        						byteMatch = b;
        						break;
        					}
        					else if (byteCheck < b) rewrite = false;
        				}
        				// A matching count opens the rating dialog. Otherwise the activity
        				// finishes, first resetting the count to 0 when rewrite is true, meaning
        				// the count is past every table entry.
        				if (byteMatch == byteCheck) {
        					// List entries by index: 0 and 1 have empty text, with two drawables
        					// passed alongside; 2 is neverAgain and 3 is exit. exitChoice indexes
        					// this list.
        					ArrayList<String> items = new ArrayList<String>();
        				    items.add(""); items.add(""); items.add(getString(R.string.neverAgain));
        				    items.add(getString(R.string.exit));
        					Drawable[] images = new Drawable[2];  
        				    images[0] = dialogs.getDrawable(this, R.drawable.like);
        				    images[1] = dialogs.getDrawable(this, R.drawable.unlike);
        				    AlertDialog.Builder builder = dialogs.singleChoice(this, alertKeyboard.cases(items),
		        					images, "\n" +getString(R.string.proposition), null);
		        			// Not cancelable, so the dialog closes only through the OK button.
		        			builder.setCancelable(false);
		        			builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		        				@Override	        			
		    			    	public void onClick(DialogInterface dialog, int which) {
		        					// Cases 0 and 2 have no break. Choice 0 opens the app's store
		        					// listing, then, like choice 2, writes -1 to the counter,
		        					// then, like the default, cancels the dialog and finishes.
		        					// Choice 1 instead starts an email to the support address and
		        					// leaves the activity open.
		        					switch (exitChoice) {
		        					case 0:
		        							startActivity(new Intent(Intent.ACTION_VIEW,
		        									Uri.parse("http://market.android.com/details?id=" + getPackageName().toString())));
		        					case 2: getSetNumber("-1");
		       					        default:
	        					        		dialog.cancel();
	        					        		TabsPager.this.finish();
	        					        		break;
		       					        case 1:
		        								dialog.cancel();
		        								Intent intent = new Intent(Intent.ACTION_SENDTO);
		           				   	       	    intent.setData(Uri.parse("mailto:" + getString(R.string.companyMail)));
		           			    	       	    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.theme));
		           			     	       	    intent.putExtra(Intent.EXTRA_EMAIL,new String[]{getString(R.string.companyMail)});
		           			    		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		           			    		        // If starting the direct intent throws, a chooser is
		           			    		        // started with the same intent.
		           			    		        try {
		           			    		        	startActivity(intent);
		           			    		        } 
			    		        				catch (Exception e) {
			    		        				    startActivity(Intent.createChooser(intent,getString(R.string.send)+":"));
			    		        					}
		        					}
		        			    	}
		        				});	        					
		                   AlertDialog alDialog = builder.create();
		        		   // Keeps the keyboard hidden and clears the focus flags so the list and
		        		   // button can take focus.
		        		   alDialog.getWindow().setSoftInputMode(
		        				   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		        		   alDialog.getWindow().clearFlags(
		        				   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		        				   WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		        			alDialog.show();
		        			// The dialog's buttons exist only after show(), so the styling follows
		        			// it.
		        			Button button = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        			if (button != null) {	    		   	   	    	    					
		    		   	   	   button.setBackgroundResource(R.drawable.button_design);
	    		   	        	   button.setTextColor(dialogs.getColor(this, R.color.myColorYellow));
		    				  	   if (dialogs.isTablet(this))
		    				  	       button.setTextSize(35.0f);
		    		   	   	       button.requestFocus();
		       					}	
		       					ListView list = alDialog.getListView();
		       					if (null != list) {
			       					list.setItemsCanFocus(false);
			       					list.setBackgroundResource(R.drawable.uwood);
	    		   	   	   			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	   	   	   			    		// Pre-checks the last choice (exit by default), so pressing OK
	   	   	   			    		// at once just exits.
	   	   	   			    		list.setItemChecked(exitChoice, true);
	   	   	   			    		list.requestFocus();
				            		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
											// Tapping an entry only records it; the action runs on
											// OK.
											exitChoice = position;
							
										}
	    		   	   				});
                        	   } 
		        			} 
	        				else {if (rewrite) byteCheck = getSetNumber("0"); finish();}
	        		} else  {byteCheck = getSetNumber("1"); finish();}
    		 }
        		 else finish();
    	  }
         else finish();
    }	

    /**
     * Reads or writes the exit counter file. With null, it reads the stored byte, writes it back
     * plus one and returns the value read. Stored 5 returns 5 and stores 6; no file returns 1 and
     * stores 1; an empty file returns -1 and stores 1; unparsable text returns -1 and stores 0.
     * With a string, it stores that text and returns its byte value, or -1 if it is not one. A
     * failed write returns -1.
     */
    private byte getSetNumber(String strWrite) {
    	String strFile = "";
		byte result = -1;
		File file = getFileStreamPath(TalnoLor.FILENAME);
		if (file.exists()) {
			if (strWrite == null) 
				try {InputStream inputstream = openFileInput(TalnoLor.FILENAME);
				if (inputstream != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
					StringBuffer buffer = new StringBuffer();
					String line;              
					while ((line = reader.readLine()) != null)				
						buffer.append(line + "\n");
					inputstream.close();
					strFile = buffer.toString();
					// Strips the newline appended after each line so the text parses as a byte.
					while ('\n' == strFile.charAt(strFile.length()-1)) strFile = strFile.
							substring(0,strFile.length()-1);	
					}
				}catch (Throwable e) {	
				    }
			if (null != strFile && 0 < strFile.length()) {
				try{result = Byte.parseByte(strFile);} catch (Exception e) {}
				// result+1 is computed as an int, so 127 is written as 128, which the next read
				// cannot parse as a byte.
				strFile = new String(""+(result+1));
				}
			else { strFile = "1"; }
			}
		else {
			if (strWrite == null) {strFile = "1"; result = 1;
			}
			}
		if (strWrite != null) {strFile = strWrite; result = -1;
			try { result = Byte.parseByte(strFile);
			} catch (Exception e) {
			}
		}
		try {FileOutputStream fos = openFileOutput(TalnoLor.FILENAME, Context.MODE_PRIVATE);
			fos.write(strFile.getBytes());
			fos.close();
		} catch (IOException exception) {
			result = -1;
		}
		return result;
    }    
    @SuppressLint({ "WrongCall", "NewApi" })
	public static synchronized Bitmap makeGraphics(Context context,final double yearStart, final double history,int mode) {    	
    	Bitmap bitmap = null;
    	if (context != null) {
    			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				int width = windowManager.getDefaultDisplay().getWidth();
				if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation &&
						dialogs.isTablet(context))
					width = width / 2 - 5;
				int height = windowManager.getDefaultDisplay().getHeight();
				if (width > 0 && height > 0) {
					try {
    					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    				} catch (OutOfMemoryError e) {
    				}
    				if (bitmap == null) return bitmap;
    				Canvas canvas = new Canvas(bitmap); 
    				TalnoLor.modeGraphics = mode;
					if (TalnoLor.iMode_biorhythm == mode) {
						biorhythm diagramBio = new biorhythm(context, yearStart, history, TalnoLor.reper, 
								biorhythm.iMode);		
						diagramBio.onDraw(canvas);
					} 
					else if (TalnoLor.iMode_blood_age == mode) {
						 dia_blood diagramBlood = new dia_blood(context, yearStart, history, TalnoLor.reper, 
								 TalnoLor.modeParent);		
						 diagramBlood.onDraw(canvas);
					}
					else {
						diagram diagramProb = new diagram(context, yearStart, history, TalnoLor.reper);		
						diagramProb.onDraw(canvas);
					}					
					canvas.save();
			}
		}
    		return bitmap;
    	}    
    /**
     * Euclidean distance in pixels converted to dp: points (0,0) and (3,4) are 5 px apart, which
     * is 2.5 dp at density 2.
     */
    public static float distance(Context context,float x1, float y1, float x2, float y2) {
        float  x = x1 - x2;
        float  y = y1 - y2;
        float distanceInPx = (float)Math.sqrt(x * x + y * y);
       	return pxToDp(context,distanceInPx);
      }
    /**
     * Divides by the display density, so 300 px at density 1.5 is 200 dp.
     */
    public static float pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
       }
    @SuppressLint("RtlHardcoded")
    public static void putTemporalText(Context context,RelativeLayout rl,String strText ) {
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(context);
        tv.setId(100);
        tv.setBackgroundResource(R.drawable.custom_help_design);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tv.setLayoutParams(params);
        tv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        tv.setMaxLines(20);
        tv.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        tv.setTextAppearance(context, R.style.QuoTextInverse);
        tv.setGravity(Gravity.RIGHT);
        tv.setText(strText);         
        tv.setClickable(true);
        tv.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				    rl.removeView(v);
			}
		});
        rl.addView(tv);
    }
    
	/**
	 * Shows a non-cancelable dialog built by dialogs.dialogCrypto with one OK button that closes
	 * it. That button is styled after show(), since it exists only from then on.
	 */
	public static void  messageAbout(Context context,final String strTitle,final String strMessage) 	{
 	   AlertDialog.Builder builder = dialogs.dialogCrypto(context, strTitle, strMessage);
 	   builder.setCancelable(false)
	   	.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) {
    		    		dialog.cancel();
    		    		}
    		    	});
 	   	   				AlertDialog alDialog = builder.create();
 	   	   			    alDialog.getWindow().setSoftInputMode(
 	   	   			    		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
 	   	   			    alDialog.getWindow().clearFlags(
 	   	   			    		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
 	   	   			    		WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
 	   	   				alDialog.show();
 	   	   				Button button = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
 				  	   	button.setBackgroundResource(R.drawable.button_design);
 				  	   	button.setTextColor(dialogs.getColor(context, R.color.myColorYellow));
 				  	    if (dialogs.isTablet(context))
 				  	    	button.setTextSize(35.0f);	    		    	    	    	    					
 	  }
	/**
	 * Toggles an overlay list of tab shortcuts at the top left. If a view with id 501 exists, the
	 * list is removed. Otherwise one entry per fragment name is added with ids 501, 502 and so on,
	 * each below the previous, and a null list means every tab's fragment. The selected tab gets
	 * no entry, and the first name with no adapter index ends the list.
	 */
	private void putMenuToLeftTop(List<String> listFragments) {
		final int[] idTextView = { 501 };
		int idCheck = idTextView[0];
		ViewGroup vg = (ViewGroup) findViewById(R.id.rlPager);
		if (null != vg.findViewById(idTextView[0])) 	{
			clearMenu();
	     	}
		else {
		   List<String> needFragments = new ArrayList<String>();
		   if (listFragments != null) {
			   for (String strFragmentName : listFragments)
				   needFragments.add(strFragmentName);
		   } 
		   else {
			   for (int i = 0; i < actionBar.getTabCount(); i++)
				   needFragments.add(mTabsAdapter.getItem(i).getClass().getSimpleName());
		   }
		   if (null != needFragments && 0 < needFragments.size()) {
			   for (int i = 0; i < needFragments.size(); i++) {
				    String strFragmentName = needFragments.get(i);
				    int indexFragment = mTabsAdapter.indexForFragment(strFragmentName);   
				    if (-1 == indexFragment)  break;
					final ActionBar.Tab aTab = actionBar.getTabAt(indexFragment);
					if (aTab != actionBar.getSelectedTab()) {
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.custom_help_design);
					tv.setText(aTab.getText());
					tv.setTextColor(dialogs.getColor(this, R.color.myColorBrown));
					tv.setCompoundDrawables(aTab.getIcon(), null, null, null);
					tv.setId(idTextView[0]); 
					tv.setClickable(true);
					tv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							clearMenu();
							aTab.select();
						}
					});
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// Only the first entry is pinned to the top; later ones go below the entry
					// with the previous id.
					if (idCheck == idTextView[0]) {
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					} else {
						params.addRule(RelativeLayout.BELOW, idTextView[0] - 1);
					}
					vg.addView(tv, params);
					idTextView[0]++;
				}
				}
		   }
		}
	}
	/**
	 * Removes views with consecutive ids from 501 up, stopping at the first id not found.
	 * putMenuToLeftTop assigns ids without gaps, so this clears the whole list.
	 */
	private void clearMenu() {
		ViewGroup vg = (ViewGroup) findViewById(R.id.rlPager);
		int idToRemove = 501;
		while (null != vg.findViewById(idToRemove)) {
			vg.removeView(vg.findViewById(idToRemove));
			idToRemove++;
		}
	}
	/**
	 * Requests a new banner on each call; mAdView must be non-null here.
	 */
	private void putBanner() {  
			mAdView.loadAd(new AdRequest.Builder().build());	
	}
	
	/**
	 * Replaces any shown snackbar with an indefinite one on viewGroup, whose action
	 * snackbarOnClickListener handles; nothing is shown when viewGroup is null. The message text
	 * is multi-line and scrollable, with the optional drawable on its end side.
	 */
	@SuppressLint("NewApi")
	public static void initializeOfSnackbar(Context context,ViewGroup viewGroup, final String strText, 
			final String strAction, Drawable drawable) {
	  	 if (null != snackbar && snackbar.isShown())
	  		snackbar.dismiss(); 
	     if (null != viewGroup) {
	    	 	snackbar = Snackbar.make(viewGroup, strText,Snackbar.LENGTH_INDEFINITE)
			  	     	.setAction(strAction, new TabsPager.snackbarOnClickListener());
	    	 	View snackbarView = snackbar.getView();			  	     // Whole snackbar view.
			  	snackbarView.setBackgroundColor(dialogs.getColor(context,
	   	   				R.color.myColorBlueLight));			  	     // Default background color.
			  	if (null != strText) {
			  		TextView tvSnackbar = (TextView) snackbarView.findViewById
			  						(android.support.design.R.id.snackbar_text); 
			  		tvSnackbar.setSingleLine(false);
			  		tvSnackbar.setTextColor(dialogs.getColor(context, 
			  				R.color.myColorVioletDark));
			  		tvSnackbar.setMovementMethod(new ScrollingMovementMethod());
			  		if (null != drawable)
			  			tvSnackbar.setCompoundDrawablesRelativeWithIntrinsicBounds(
				   					null,null, drawable, null);			  		
			  	}
			  	if (null != strAction) {
			  		TextView tvButton = (TextView) snackbarView
			  				.findViewById(android.support.design.R.id.snackbar_action);
			  		tvButton.setBackgroundColor(dialogs.getColor(context, 
	   	   				R.color.myColorBlueBlue));
			  		tvButton.setTextColor(Color.WHITE);
			  	}
				snackbar.show(); 
			}
	     }	
	
	/**
	 * Handles the snackbar action by its button text. It vibrates 50 ms, plays a click and
	 * dismisses the shared snackbar. The next text then selects the calendar tab, and the
	 * normalize text activates the hint on the last-menstruation field; other texts do nothing
	 * more.
	 */
	protected static class snackbarOnClickListener implements View.OnClickListener {
        @SuppressLint("HandlerLeak")
		@Override
        public void onClick(View view) {
        	Context context = view.getContext();
            AudioManager am = (AudioManager) 
            		context.getSystemService(Context.AUDIO_SERVICE);
            Vibrator vibrator = (Vibrator) context.getSystemService(
                	Context.VIBRATOR_SERVICE);
     	    vibrator.vibrate(50);
     		am.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
     		TabsPager.snackbar.dismiss();
     		// The clicked view is the action button itself, and findViewById checks the view's own
     		// id first, so this returns that button.
     		TextView tvSnackBarButton = (TextView) view.findViewById(
     				android.support.design.R.id.snackbar_action);
            String strReaction = tvSnackBarButton.getText().toString();
            if (          strReaction.equals(context.getString(R.string.next))) {
            	              	   calendarTab.select();
            } else if (   strReaction.equals(context.getString(R.string.normalize))) {
            	  dialogs.activeHint(context, settingsFragment.etLastMenstruation);
            }
        }
    }	
}
