/*
 * Keeps the parents' birth dates, other dates, blood groups, Rh factors, cycle data and chosen
 * device calendar in static fields, and runs the settings screen that edits them. onCreateView
 * binds the widgets into static references and fills them through setData. When a date field
 * changes, setDates parses it and recomputes the derived dates, the parent mode and other
 * fragments' cached periods and diagrams, then calls saveSettings. saveSettings writes the state
 * as "key//value" lines to the settings file, but only once the mother's birthday is set, and may
 * offer a snackbar leading on to the calendar tab. setData does nothing until onCreateView has
 * bound the widgets; setDates uses them directly, so it needs onCreateView to have run first.
 */
package com.talnolor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Nearly all state is static, so it outlives any single fragment instance and is read and written
 * directly by other classes such as the calendar, renewal and fertility fragments.
 */
public class settingsFragment extends Fragment {
  /**
   * Taken from the container in onCreateView; the listeners below use it for strings, saving and
   * reloading the calendar.
   */
  public static Context settingsContext = null;
  public static EditText etFatherBirthDay, etFatherHemorr, etMotherBirthDay, etMotherHemorr, etLastMenstruation;
  public static NumberPicker npFatherBloodGroup, npMotherBloodGroup;
  public static EditText editCalendar = null;
  public static TextView tvFatherBirthDay, tvMotherBirthDay;

  public static TextView tvFatherHemorr, tvMotherHemorr, tvLastMenstruation;
  private static CheckBox checkBoxShow = null;
  /**
   * Set in setDates when the derived date equals the hemorr date, meaning the hemorr date came no
   * earlier than birthday plus minimum age.
   */
  protected static boolean bPreciseMother=false, bPreciseFather=false;
  private static TextView tvFatherBloodGroup, tvMotherBloodGroup;
  public static boolean bShow = false;
  public static String calendarName = null, calendarId=null;
  public static NumberPicker npDuration=null, npPeriod=null;
  /**
   * Dates are doubles on the scale yearLong*year + monthLong*month + day, and 0 means unset. Each
   * CD value is the later of the hemorr date and the birthday plus the minimum age for that
   * parent.
   */
  public static double motherBD = 0d, motherCD = 0d;
  public static double fatherBD = 0d, fatherCD = 0d;
  /**
   * Codes come from blood_group; groupIII is shown at picker index 7 and stored back as groupIII
   * by the listeners.
   */
  public static int motherBloodGroup = blood_group.groupI, fatherBloodGroup = blood_group.groupI;
  public static double motherHemorr = 0d, fatherHemorr = 0d;
  protected static double lastMenstruation = 0d;
  /**
   * Default cycle is 4 days of bleeding in 28 days; the next two lines give the picker ranges
   * 1..14 and 20..50.
   */
  public static int menstrualDuration = 4, menstrualPeriod = 28;
  public static int minQuantityMDays = 1, maxQuantityMDays = 14;
  public static int minPeriod = 20, maxPeriod = 50;
  //data of previous cycle
  public static double prevMDate=0d;
  public static int prevMDuration=0;
  public static int prevMPeriod=0;
  /**
   * Today on the same double date scale, set in onCreateView through TalnoLor.getDate; checkData
   * and setData measure against it.
   */
  public static double currentDate = 0d;
  // Rh factor: 1 positive, 0 negative, -1 unknown
  protected static int motherRh = 1, fatherRh = 1;
  static Activity activity;
  /**
   * keyboardView is bound in onCreateView; keyboardAlert is shared by both touch listeners at the
   * end of the class.
   */
  private static KeyboardView keyboardView = null;
  private static cryptoKeyboard keyboardAlert = null;
  /**
   * Eight labels in picker order, so a picker's index 0..7 shows the matching group name; index 7
   * holds groupIII.
   */
  String blood_group_values[] = new String[]{
      blood_group.bloodGroup(blood_group.groupI),
      blood_group.bloodGroup(blood_group.groupA0),
      blood_group.bloodGroup(blood_group.groupAA),
      blood_group.bloodGroup(blood_group.groupII),
      blood_group.bloodGroup(blood_group.groupB0),
      blood_group.bloodGroup(blood_group.groupBB),
      blood_group.bloodGroup(blood_group.groupAB),
      blood_group.bloodGroup(blood_group.groupIII),
  };
  /**
   * Remembers the last clicked view so its description toast appears only on the first of repeated
   * clicks.
   */
  private View lastFocus = null;
  /**
   * Stores the new duration and saves at once; it does no cycle check because checkData does not
   * depend on duration.
   */
  NumberPicker.OnValueChangeListener onValueChangedDurationListener = new NumberPicker.OnValueChangeListener() {
    @Override
    public void onValueChange(final NumberPicker picker,
                              int oldVal, int newVal) {
      menstrualDuration = picker.getValue();
      final Context picContext = picker.getContext();
      saveSettings(picContext);
      // The calendar is reloaded only when a parent's birthday is known and the calendar fragment
      // already exists.
      if(0d<motherBD || 0d<fatherBD){
        final calendarFragment cFragment = (calendarFragment)TabsPager.getExistFragment("calendarFragment");
        if(cFragment!=null)
          calendarFragment.load(picContext);
      }
    }
  };
  /**
   * The new period is stored before checking, so on an error it stays in menstrualPeriod but is
   * not saved. A nonzero checkData result means the last menstruation date no longer falls on a
   * cycle start, and a snackbar reports it.
   */
  NumberPicker.OnValueChangeListener onValueChangedPeriodListener = new NumberPicker.OnValueChangeListener() {
    @Override
    public void onValueChange(final NumberPicker picker,
                              int oldVal, int newVal) {
      menstrualPeriod = picker.getValue();
      final Context picContext = picker.getContext();
      if (checkData(picContext) > 0) {
        TabsPager.initializeOfSnackbar(picContext, TabsPager.tabsViewPager,
            picContext.getString(R.string.errorData),
            picContext.getString(R.string.normalize), TabsPager.settingsTab.getIcon());
      }else{
        saveSettings(picContext);
        if(0d<motherBD || 0d<fatherBD){
          final calendarFragment cFragment = (calendarFragment)TabsPager.getExistFragment("calendarFragment");
          if(cFragment!=null)
            calendarFragment.load(picContext);
        }
      }
    }
  };
  /**
   * Picker indexes above groupAB are stored as groupIII, which undoes the index-7 mapping used in
   * onCreateView; the value is saved right away.
   */
  NumberPicker.OnValueChangeListener onValueChangedMotherBloodGroupListener = new NumberPicker.OnValueChangeListener() {
    @Override
    public void onValueChange(final NumberPicker picker, int oldVal, int newVal) {
      int iNewValue = picker.getValue();
      if (iNewValue>blood_group.groupAB) iNewValue=blood_group.groupIII;
      motherBloodGroup = iNewValue;
      saveSettings(picker.getContext());
    }
  };
  NumberPicker.OnValueChangeListener onValueChangedFatherBloodGroupListener = new NumberPicker.OnValueChangeListener() {
    @Override
    public void onValueChange(final NumberPicker picker, int oldVal, int newVal) {
      int iNewValue = picker.getValue();
      if (iNewValue>blood_group.groupAB) iNewValue=blood_group.groupIII;
      fatherBloodGroup = iNewValue;
      saveSettings(picker.getContext());
    }
  };
  /**
   * Labels picker indexes by blood group name; setDisplayedValues in onCreateView supplies the
   * same names.
   */
  NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
    @Override
    public String format(int value) {
      return blood_group.bloodGroup(value);
    }
  };

  /**
   * All binding happens only when a container is given; with a null container the inflated view
   * comes back unbound, and the static widget fields keep whatever they held before.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.settings, container, false);
      if(container!=null){
        settingsContext = container.getContext();
        // The unwrapped activity is needed later to keep the soft keyboard hidden for the whole
        // window.
        activity = dialogs.unwrap(settingsContext);
        settingsContext = container.getContext();
        // Builds today as a "day/month/year" string for TalnoLor.getDate; Calendar.MONTH counts
        // from 0, so month index 2 is written as "3".
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day);
        currentDate = TalnoLor.getDate(settingsContext, null,
            day+"/"+(month+1)+"/"+year);
        CardView cardViewMan = (CardView) view.findViewById(R.id.cardViewMan);
        if (null != cardViewMan) cardViewMan.setVisibility(View.VISIBLE);
        tvFatherBirthDay = (TextView) view.findViewById(R.id.tvFatherBirthDay);
        etFatherBirthDay = (EditText) view.findViewById(R.id.etFatherBirthDay);
        InputMethodManager imm = (InputMethodManager)settingsContext.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etFatherBirthDay.getWindowToken(), 0); // Hide the keyboard
        etFatherBirthDay.setOnClickListener(new QuiDatePicker(settingsContext));
        tvMotherBirthDay = (TextView) view.findViewById(R.id.tvMotherBirthDay);
        etMotherBirthDay = (EditText) view.findViewById(R.id.etMotherBirthDay);
        imm = (InputMethodManager)settingsContext.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMotherBirthDay.getWindowToken(), 0); // Hide the keyboard
        etMotherBirthDay.setOnClickListener(new QuiDatePicker(settingsContext));
        tvFatherHemorr = (TextView) view.findViewById(R.id.tvFatherHemorr);
        etFatherHemorr = (EditText) view.findViewById(R.id.etFatherHemorr);
        imm = (InputMethodManager)settingsContext.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etFatherHemorr.getWindowToken(), 0); // Hide the keyboard
        // Visibility here follows bShow, but the setData call near the end of this method sets it
        // again from fatherBD.
        view.findViewById(R.id.tvFatherHemorr).setVisibility(bShow ? View.VISIBLE : View.GONE);
        etFatherHemorr.setVisibility(bShow ? View.VISIBLE : View.GONE);
        // The hemorr field stays disabled until a birthday has produced a positive derived date;
        // setDates enables it.
        etFatherHemorr.setEnabled(0d<fatherCD);
        etFatherHemorr.setOnClickListener(new QuiDatePicker(settingsContext));
        tvMotherHemorr = (TextView) view.findViewById(R.id.tvMotherHemorr);
        etMotherHemorr = (EditText) view.findViewById(R.id.etMotherHemorr);
        imm = (InputMethodManager)settingsContext.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMotherHemorr.getWindowToken(), 0); // Hide the keyboard
        view.findViewById(R.id.tvMotherHemorr).setVisibility(View.VISIBLE);
        etMotherHemorr.setVisibility(View.VISIBLE);
        etMotherHemorr.setEnabled(0d<motherCD);
        etMotherHemorr.setOnClickListener(new QuiDatePicker(settingsContext));
        tvLastMenstruation = (TextView) view.findViewById(R.id.tvLastMenstruation);
        etLastMenstruation = (EditText) view.findViewById(R.id.etLastMenstruation);
        imm = (InputMethodManager)settingsContext.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etLastMenstruation.getWindowToken(), 0); // Hide the keyboard
        etLastMenstruation.setEnabled(0d<motherCD);
        etLastMenstruation.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            if (lastFocus != view) {
              lastFocus = view;
              new MyToast(view.getContext(), view.getContentDescription().toString())
                  .MakeToast(view);
            }
            //Non keyboard (IME)) (InputMethod)
            dialogs.dialogTimePicker(settingsContext, etLastMenstruation,
                settingsContext.getString(R.string.lastMenstruation), null);
          }
        });
        etLastMenstruation.setOnClickListener(new QuiDatePicker(settingsContext));
        tvFatherBloodGroup = (TextView) view.findViewById(R.id.tvFatherBloodGroup);
        npFatherBloodGroup = (NumberPicker) view.findViewById(R.id.numberPickerFatherBloodGroup);
        npFatherBloodGroup.setOnValueChangedListener(onValueChangedFatherBloodGroupListener);
        // Range 0..7 matches the eight entries of blood_group_values; setValue maps groupIII to
        // index 7 because its code is not a picker index.
        npFatherBloodGroup.setMinValue(0);
        npFatherBloodGroup.setMaxValue(7);
        npFatherBloodGroup.setFormatter(formatter);
        npFatherBloodGroup.setDisplayedValues(blood_group_values);
        npFatherBloodGroup.setValue(blood_group.groupIII == fatherBloodGroup ?
            7 : fatherBloodGroup);

        tvMotherBloodGroup = (TextView) view.findViewById(R.id.tvMotherBloodGroup);
        npMotherBloodGroup = (NumberPicker) view.findViewById(R.id.numberPickerMotherBloodGroup);
        npMotherBloodGroup.setOnValueChangedListener(onValueChangedMotherBloodGroupListener);
        npMotherBloodGroup.setMinValue(0);
        npMotherBloodGroup.setMaxValue(7);
        npMotherBloodGroup.setFormatter(formatter);
        npMotherBloodGroup.setDisplayedValues(blood_group_values);
        npMotherBloodGroup.setValue(blood_group.groupIII == motherBloodGroup ?
            7 : motherBloodGroup);
        // Rh choices only update the static field here; they reach the file on the next
        // saveSettings call.
        RadioGroup rgMotherFactor = (RadioGroup) view.findViewById(R.id.rgMotherFactor);
        rgMotherFactor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(final RadioGroup radioGroup, final int iButton) {
            switch (iButton) {
              case R.id.rbPlus:
                motherRh = 1;
                break;
              case R.id.rbMinus:
                motherRh = 0;
                break;
              case R.id.rbUnknown:
                motherRh = -1;
                break;
            }
          }
        });
        // check() also fires the listener above, so restoring the stored choice rewrites the same
        // value.
        rgMotherFactor.check(1 == motherRh ? R.id.rbPlus :
            (motherRh == 0 ? R.id.rbMinus : R.id.rbUnknown));
        final RadioGroup rgFatherFactor = (RadioGroup) view.findViewById(R.id.rgFatherFactor);
        rgFatherFactor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(final RadioGroup radioGroup, final int iButton) {
            switch (iButton) {
              case R.id.rbFatherPlus:
                fatherRh = 1;
                break;
              case R.id.rbFatherMinus:
                fatherRh = 0;
                break;
              case R.id.rbFatherUnknown:
                fatherRh = -1;
                break;
            }
        }
        });
        rgFatherFactor.check(1 == fatherRh ? R.id.rbFatherPlus :
            (fatherRh == 0 ? R.id.rbFatherMinus : R.id.rbFatherUnknown));
        // Duration and period pickers stay hidden until a last menstruation date exists; setDates
        // shows them once that date is entered.
        npDuration = (NumberPicker)view.findViewById(R.id.numberPickerDuration);
        npDuration.setVisibility(0d < lastMenstruation ? View.VISIBLE : View.GONE);
        npDuration.setOnValueChangedListener(onValueChangedDurationListener);
        npDuration.setMaxValue(maxQuantityMDays);
        npDuration.setMinValue(minQuantityMDays);
        npDuration.setValue(menstrualDuration);
        npPeriod = (NumberPicker) view.findViewById(R.id.numberPickerPeriod);
        npPeriod.setVisibility(0d < lastMenstruation ? View.VISIBLE : View.GONE);
        npPeriod.setOnValueChangedListener(onValueChangedPeriodListener);
        npPeriod.setMaxValue(maxPeriod);
        npPeriod.setMinValue(minPeriod);
        npPeriod.setValue(menstrualPeriod);
        checkBoxShow = (CheckBox) view.findViewById(R.id.manShow);
        checkBoxShow.setChecked(bShow);
        // Flips bShow, updates and toasts the description, reloads the calendar when a birthday is
        // known, saves, then refreshes all widgets through setData.
        checkBoxShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                bShow = !bShow;
                view.setContentDescription(!bShow ?
                    settingsContext.getString(R.string.not_showMan) :
                    settingsContext.getString(R.string.showMan));
                new MyToast(view.getContext(), view.getContentDescription().toString()).MakeToast(view);
                if (0d < motherBD || 0d < fatherBD) {
                  final calendarFragment cFragment = (calendarFragment) TabsPager.getExistFragment("calendarFragment");
                  if (cFragment != null)
                    calendarFragment.load(settingsContext);
                }
                saveSettings(settingsContext);
                setData(settingsContext);
            }
        });
        editCalendar = (EditText)view.findViewById(R.id.calendarChoice);
        // Opens the calendar chooser, using the field's content description as the dialog title.
        editCalendar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            if (lastFocus != view) {
              lastFocus = view;
              new MyToast(view.getContext(), view.getContentDescription().toString())
                  .MakeToast(view);
            }
            whatCalendar(settingsContext, view.getContentDescription().toString(), null, editCalendar);
          }
        });

        // Fills the widgets from the static fields; with no mother birthday yet, the click on her
        // field opens its date entry straight away.
        setData(settingsContext);
        if(0d>=motherBD && etMotherBirthDay!=null) etMotherBirthDay.performClick();
        keyboardView = (KeyboardView)view.findViewById(R.id.keyboardview);
        // The soft keyboard stays hidden for the whole window, since the date fields take their
        // input from pickers and dialogs.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      }
      return view;
    }
  @Override
  protected void finalize()
    throws Throwable
  {
    System.gc();
    super.finalize();
  }
  @Override
  public void onResume(){
    super.onResume();
  }
  /**
   * Does nothing until onCreateView has bound checkBoxShow, which also guards the other widget
   * fields it uses.
   */
  public static void setData(Context settingsContext){
    if(null!=checkBoxShow){
      checkBoxShow.setVisibility(View.VISIBLE);
      checkBoxShow.setChecked(bShow);
      tvFatherBirthDay.setVisibility(View.VISIBLE);
      etFatherBirthDay.setVisibility(View.VISIBLE);
      if(0d<fatherBD){
        etFatherBirthDay.setText(TalnoLor.getCorrectDate(fatherBD));
        // A father's derived date later than today is capped at today.
        if(fatherCD>currentDate) fatherCD=currentDate;
      }else{
        etFatherBirthDay.setHint(settingsContext.getString(R.string.date_hint));
      }
      if(0d<motherBD){
        etMotherBirthDay.setText(TalnoLor.getCorrectDate(motherBD));
        // A mother's derived date later than today is replaced by the last menstruation date, but
        // only when that date is known.
        if(motherCD>currentDate && 0d<lastMenstruation) motherCD=lastMenstruation;
      }else{
        etMotherBirthDay.setHint(settingsContext.getString(R.string.date_hint));
      }
      // The hemorr and last-menstruation rows appear only once the matching birthday is known;
      // unknown dates show the date hint.
      tvFatherHemorr.setVisibility(0d < fatherBD ? View.VISIBLE : View.GONE);
      etFatherHemorr.setVisibility(0d < fatherBD ? View.VISIBLE : View.GONE);
      if(0d<fatherHemorr){
        etFatherHemorr.setText(TalnoLor.getCorrectDate(fatherHemorr));
      }else{
        etFatherHemorr.setHint(settingsContext.getString(R.string.date_hint));
      }
      etFatherHemorr.setEnabled(0d<fatherCD);
      tvFatherBloodGroup.setVisibility(View.VISIBLE);
      tvMotherHemorr.setVisibility(0d < motherBD ? View.VISIBLE : View.GONE);
      etMotherHemorr.setVisibility(0d < motherBD ? View.VISIBLE : View.GONE);
      if(0d<motherHemorr){
        etMotherHemorr.setText(TalnoLor.getCorrectDate(motherHemorr));
      }else{
        etMotherHemorr.setHint(settingsContext.getString(R.string.date_hint));
      }
      etMotherHemorr.setEnabled(0d < motherCD);
      tvLastMenstruation.setVisibility(0d < motherBD ? View.VISIBLE : View.GONE);
      etLastMenstruation.setVisibility(0d < motherBD ? View.VISIBLE : View.GONE);
      if(0d<lastMenstruation){
        etLastMenstruation.setText(TalnoLor.getCorrectDate(lastMenstruation));
      }else{
        etLastMenstruation.setHint(settingsContext.getString(R.string.date_hint));
      }
      tvMotherBloodGroup.setVisibility(View.VISIBLE);
      // Only positive cycle values are pushed; NumberPicker clamps them into the ranges set in
      // onCreateView.
      if(menstrualDuration>0) npDuration.setValue(menstrualDuration);
      if(menstrualPeriod>0) npPeriod.setValue(menstrualPeriod);
      if(null!=calendarName && calendarName.length()>0){
        editCalendar.setText(calendarName);
      }
    }
  }
  /**
   * Parses the edited field into a double date, updates the fields that depend on it according to
   * which view it is, then saves and reloads the calendar. A text without '/' is read as a plain
   * number, and text that fails to parse gives 0, which the rest of the code treats as unset.
   */
  public static void setDates(final Context settingsContext, EditText etDate) {
    if (null != etDate) {
      final int intIdDate = etDate.getId();
      final String strDate = etDate.getText().toString();
      double doubleDate=0d;
      if (-1 != strDate.indexOf('/')) {
        final double day = TalnoLor.getDay(strDate);
        final double month = TalnoLor.getMonth(strDate);
        final double year = TalnoLor.getYear(strDate);
        // Same scale as getDate: yearLong*year + monthLong*month + day.
        doubleDate = TalnoLor.yearLong * year + TalnoLor.monthLong * month + day;
      } else if (null != strDate) {
        try {
          doubleDate = Double.parseDouble(strDate);
        } catch (NumberFormatException nfe) {
          // not a number: the date stays 0
        }
      }
      switch (intIdDate) {
        case R.id.etMotherBirthDay:
          motherBD = doubleDate;
        // With no hemorr date (0), the derived date is birthday + minMotherAge; a later hemorr
        // date replaces it.
        motherCD = Math.max(motherHemorr, TalnoLor.minMotherAge + doubleDate);
        // The mode becomes both parents if the father's birthday is already known, otherwise
        // mother only; TalnoLor and biorhythm are kept in the same mode.
        if(0d<fatherBD){
          TalnoLor.modeParent= TalnoLor.iBoth;
          biorhythm.iMode= TalnoLor.iBoth;
        }else{
          TalnoLor.modeParent= TalnoLor.iMotherOnly;
          biorhythm.iMode= TalnoLor.iMotherOnly;
        }
        // Cached periods are recomputed for the mother, and the shared equal-probability periods
        // only when both parents are set.
        renewalFragment.mother= renewalFragment.getPeriods(TalnoLor.girl);
        if( TalnoLor.iBoth== TalnoLor.modeParent)
          renewalFragment.equalProb= renewalFragment.getPeriods(0);
        // The age diagram runs from the mother's derived date to her birthday + maxMotherAge.
        fertilityFragment.diaMotherAge= fertilityFragment.getDiagramAge(settingsContext, motherCD,
            motherBD+ TalnoLor.maxMotherAge, 20, TalnoLor.girl);
        etMotherHemorr.setEnabled(0d<motherCD);
        etLastMenstruation.setEnabled(0d<motherCD);
          break;
        case R.id.etMotherHemorr:
          motherHemorr = doubleDate;
        motherCD = Math.max(motherHemorr, TalnoLor.minMotherAge + motherBD);
        // Periods are recomputed only when the hemorr date actually set the derived date; an
        // earlier hemorr date leaves them unchanged.
        bPreciseMother=motherCD==motherHemorr;
        if (bPreciseMother) {
          renewalFragment.mother= renewalFragment.getPeriods(TalnoLor.girl);
          if( TalnoLor.iBoth== TalnoLor.modeParent)
            renewalFragment.equalProb= renewalFragment.getPeriods(0);
        }
          break;
        case R.id.etLastMenstruation:
          lastMenstruation = doubleDate;
        // The pickers appear once a last menstruation date is known and hide again if the date is
        // cleared to 0.
        npDuration.setVisibility(0d < lastMenstruation ? View.VISIBLE : View.GONE);
        npPeriod.setVisibility(0d < lastMenstruation ? View.VISIBLE : View.GONE);
        final int correctPeriod = checkData(settingsContext);
        // Any result above maxPeriod is reported as an error and the field is highlighted. A
        // result above the current period becomes the new period and the new minimum of the period
        // picker. Otherwise the normal minimum comes back.
        if (correctPeriod > maxPeriod) {
          TabsPager.messageAbout(settingsContext, null,
              settingsContext.getString(R.string.errorData));
          dialogs.activeHint(settingsContext, etLastMenstruation);
        } else if (correctPeriod > 0 && menstrualPeriod < correctPeriod) {
          TabsPager.messageAbout(settingsContext, null,
              correctPeriod + " " + settingsContext.getString(R.string.in_days) + " " +
                  settingsContext.getString(R.string.change_period));
          menstrualPeriod = correctPeriod;
          npPeriod.setMinValue(correctPeriod);
          npPeriod.setValue(correctPeriod);
          dialogs.activeHint(settingsContext, etLastMenstruation);
        } else {
          npPeriod.setMinValue(minPeriod);
          npPeriod.setValue(menstrualPeriod);
        }
          break;
        case R.id.etFatherBirthDay:
          fatherBD = doubleDate;
        // Same derivation as the mother's, with minFatherAge and the father-only mode.
        fatherCD = Math.max(fatherHemorr, TalnoLor.minFatherAge + doubleDate);
        if(0d<motherBD){
          TalnoLor.modeParent= TalnoLor.iBoth;
          biorhythm.iMode  = TalnoLor.iBoth;
        }else{
          TalnoLor.modeParent= TalnoLor.iFatherOnly;
          biorhythm.iMode = TalnoLor.iFatherOnly;
        }
        renewalFragment.father= renewalFragment.getPeriods(TalnoLor.boy);
        if( TalnoLor.iBoth== TalnoLor.modeParent)
          renewalFragment.equalProb= renewalFragment.getPeriods(0);
        fertilityFragment.diaFatherAge= fertilityFragment.getDiagramAge(settingsContext, fatherCD,
            fatherBD+ TalnoLor.maxFatherAge, 20, TalnoLor.boy);
        etFatherHemorr.setEnabled(0d<fatherCD);
          break;
        case R.id.etFatherHemorr:
          fatherHemorr = doubleDate;
        fatherCD = Math.max(fatherHemorr, TalnoLor.minFatherAge + fatherBD);
        bPreciseFather=fatherCD==fatherHemorr;
        if(bPreciseFather){
          renewalFragment.father= renewalFragment.getPeriods(TalnoLor.boy);
          if( TalnoLor.iBoth== TalnoLor.modeParent)
            renewalFragment.equalProb= renewalFragment.getPeriods(0);
        }
          break;
        default:
      }
      // Every case, including an unknown field id, ends by saving and reloading the calendar.
      saveSettings(settingsContext);
      if (0d < motherBD || 0d < fatherBD) {
          final calendarFragment cFragment = (calendarFragment) TabsPager.getExistFragment("calendarFragment");
          if (cFragment != null)
            calendarFragment.load(settingsContext);
      }
    }
  }
  /**
   * Writes the file only when the mother's birthday is known. Each value goes on its own
   * "key//value" line, dates through getCorrectDate, and Rh as "+", "-" or "?" for 1, 0 and the
   * unknown value.
   */
  public static void saveSettings(final Context settingsContext){
    if(0d<motherBD){
      String strFile = "";
      if (0d < fatherBD) {
        strFile += "fbd//" + TalnoLor.getCorrectDate(fatherBD) + "\n";
      }
      if (0d < fatherHemorr) {
        strFile += "fh//" + TalnoLor.getCorrectDate(fatherHemorr) + "\n";
      }
      // A negative blood group code is left out of the file.
      if(0<=fatherBloodGroup){
        strFile += "fbg//" + fatherBloodGroup + "\n";
      }
      strFile+="frh//"+(1==fatherRh? "+" :
          (fatherRh==0 ? "-" : "?"))+"\n";
      if (0d<motherBD) {
        strFile += "mbd//" + TalnoLor.getCorrectDate(motherBD) + "\n";
      }
      if (0d < motherHemorr) {
        strFile += "mh//" + TalnoLor.getCorrectDate(motherHemorr) + "\n";
      }
      if(0<=motherBloodGroup) {
        strFile += "mbg//" + motherBloodGroup + "\n";
      }
        strFile+="mrh//"+(1==motherRh? "+" :
            (motherRh==0 ? "-" : "?"))+"\n";

      if (0d < lastMenstruation) {
        strFile += "lm//" + TalnoLor.getCorrectDate(lastMenstruation) + "\n";
      }
      if (menstrualDuration>0) {
        strFile += "md//" + menstrualDuration + "\n";
      }
      if (menstrualPeriod>0) {
        strFile += "mp//" + menstrualPeriod + "\n";
      }
    //data of previous cycle
    if (0d < prevMDate) {
      strFile += "plm//" + TalnoLor.getCorrectDate(prevMDate) + "\n";
    }
    if (prevMDuration>0) {
      strFile += "pmd//" + prevMDuration + "\n";
    }
    if (prevMPeriod>0) {
      strFile += "pmp//" + prevMPeriod + "\n";
    }

      if(null!=calendarName  && calendarName.length()>0){
        strFile += "cN//" + calendarName + "\n";
      }
      if(null!=calendarId  && calendarId.length()>0){
        strFile += "cId//" + calendarId + "\n";
      }
      if(bShow){
        strFile+="show//"+calendarId+"\n";
      }
      if(strFile.length()>0){
        TalnoLor.createAndSaveInNewFile(settingsContext,
            TalnoLor.FILE_SETTINGS, strFile);
      }
    }
      // Runs whether or not the file was written. On the settings page, once the mother's birthday
      // and last menstruation are known, it offers a snackbar to go on to the calendar tab, but
      // not on large-screen layouts or while another snackbar is shown.
      if("settingsFragment".equals(TabsPager.currentFragment.getClass().getSimpleName())){
        if( 0d<motherBD && 0d< lastMenstruation) {
          if((TabsPager.snackbar == null || !TabsPager.snackbar.isShown())){
            if(!tabsAdapter.bModeLargeScreen && TabsPager.calendarTab != null)
              TabsPager.initializeOfSnackbar(settingsContext, TabsPager.tabsViewPager,
                  settingsContext.getString(R.string.work_to_continue),
                  settingsContext.getString(R.string.next), TabsPager.calendarTab.getIcon());
          }
        }
      }
  }

  /**
   * Finds the cycle start that falls within one period before today and compares it with the
   * stored last menstruation date. It returns 0 when they match, otherwise the days since that
   * date. Example: today 100, last 60, period 28 gives start 60 then 88, which differs, so it
   * returns 40. A last date after today gives a negative result, which the callers' "> 0" tests
   * accept.
   */
  private static int checkData(Context settingsContext) {
    int wrongPeriod = 0;
    if (0d < lastMenstruation) {
      //date of last menstruation
      double startCycle = lastMenstruation;
      // Steps back by whole periods until the start is not after today.
      while (currentDate < startCycle) {
        startCycle -= menstrualPeriod;
      }
      // Steps forward while more than one full period lies between the start and today.
      while (menstrualPeriod < currentDate - startCycle) {
        startCycle += menstrualPeriod;
      }
      if (lastMenstruation != startCycle) {
        wrongPeriod = (int) (currentDate - lastMenstruation);
      }
    }
    return wrongPeriod;
  }

  /**
   * Converts a "day/month/year" string to the double date scale without checking that the text has
   * the '/' form.
   */
  public static double getDate(final String strDate){
    final double year = TalnoLor.getYear(strDate);
    final double month = TalnoLor.getMonth(strDate);
    final double day = TalnoLor.getDay(strDate);
  return TalnoLor.yearLong*year + TalnoLor.monthLong*month + day;
  }
  /**
   * Inflates the alert title layout and sets its title text from the given strings.
   */
  @SuppressLint("InflateParams")
  public static View setView(final Context context, final String strError,
                                final String strInsert){
    final View layout = dialogs.unwrap(context).getLayoutInflater().inflate(
        R.layout.alert_title, null);
    SpannableStringBuilder strSpan = new SpannableStringBuilder();
    if(null!=strError && strError.length()>0){
      // strError is shown in red after strInsert and a space. Without strError, only strInsert is shown.
      SpannableStringBuilder spanStr = new SpannableStringBuilder(strError);
      spanStr.setSpan(new ForegroundColorSpan(Color.RED),
          0, strError.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      if(null!=strInsert){
        strSpan.append(strInsert+" ");
      }
      strSpan.append(spanStr);
    }else{
      if(null!=strInsert) strSpan.append(strInsert);
    }
    //noinspection AndroidLintInflateParams
    ((TextView)layout.findViewById(R.id.title)).setText(strSpan);
    return layout;
  }
  /**
   * Without READ_CALENDAR it only requests the permission and returns, so a later call is needed
   * to show the chooser. Otherwise it preselects a calendar and opens a dialog; OK writes the
   * chosen name into editText and saves, and Cancel restores the earlier choice.
   */
  public static void whatCalendar(final Context context, final String strTitle,
                                  final String strMessage, final EditText editText) {
    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)) {
      TabsPager.requestMultiplePermissions(context,
          new String[]{Manifest.permission.READ_CALENDAR});
    }else{
      // Each entry holds a calendar id at index 0 and its name at index 1.
      final ArrayList<String[]> listCalendars = calendarFragment.getCalendar(context);
      // Kept so the Cancel button can restore them.
      final String oldCalendarId = calendarId, oldCalendarName = calendarName;
      AlertDialog.Builder builder;
      // With several calendars a single-choice list opens with the first one preselected, which
      // matches item 0 being checked below.
      if (null != listCalendars && 1 < listCalendars.size()) {
        ArrayList<String> items = new ArrayList<>();
        for (final String[] itemCalendar : listCalendars) {
          items.add(itemCalendar[1]);
        }
        calendarId=listCalendars.get(0)[0];
        calendarName=listCalendars.get(0)[1];
        builder = dialogs.singleChoice(context,
            alertKeyboard.cases(items), null,
            strTitle, null);
      }else{
        String strMsg = strTitle;
        if(null==strMsg) strMsg="";
        // A single calendar with a non-empty id is chosen directly and its name is added to the
        // message. No calendars, or one with an empty id, shows a notice and returns without a
        // dialog.
        if(null!=listCalendars && 1==listCalendars.size() &&
            0<listCalendars.get(0)[0].length()) {
          strMsg += " (" + listCalendars.get(0)[1] + ")";
          calendarId=listCalendars.get(0)[0];
          calendarName=listCalendars.get(0)[1];
        } else if(null==listCalendars || listCalendars.size()<=0
            || 1==listCalendars.size() && 0>=listCalendars.get(0)[0].length()) {
          TabsPager.messageAbout(context, null, context.getString(R.string.noCalendar));
          return;
        }
        builder = dialogs.dialogCrypto(context, strMsg, strMessage);
        }
      // Not cancelable, so only the two buttons close the dialog; only OK updates the field and
      // saves.
      builder.setCancelable(false).
          setNegativeButton(context.getString(R.string.cancel),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                  // Cancel puts back the choice held before the dialog opened.
                  calendarId=oldCalendarId;
                  calendarName=oldCalendarName;
                }
              }).
          setPositiveButton(context.getString(R.string.ok),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                  editText.setText(calendarName);
                  saveSettings(context);
                }
              });
      final AlertDialog alDialog = builder.create();
      // The dialog keeps the soft keyboard hidden and clears the flags that would stop it from
      // taking focus.
      alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
          WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      alDialog.show();
      //noinspection deprecation
      Button button = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
      button.setBackgroundResource(R.drawable.button_design);
      button.setTextColor(context.getResources().getColor(R.color.myColorYellow));
      if (dialogs.isTablet(context)) button.setTextSize(35f);
      Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      buttonNegative.setBackgroundResource(R.drawable.button_design);
      buttonNegative.setTextColor(context.getResources().getColor(R.color.myColorYellow));
      if (dialogs.isTablet(context)) buttonNegative.setTextSize(35f);
      // A list exists only for the single-choice dialog; each tap on an item changes the chosen
      // calendar until OK or Cancel.
      ListView list = alDialog.getListView();
      if(null!=list){
        list.setItemsCanFocus(false);
        list.setBackgroundResource(R.drawable.radiobutton_design);
        //noinspection deprecation
        list.setBackgroundResource(R.drawable.uwood);

        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(0, true);
        list.requestFocus();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, int position, long rowId) {
              calendarId=listCalendars.get(position)[0];
              calendarName=listCalendars.get(position)[1];
            }
        });
      }
    }
  }
  /**
   * Touch handler that offers blood group genotype suggestions in a popup list instead of a
   * keyboard. Each touch puts a fresh handler on the field, and only ACTION_DOWN is consumed, so
   * other events pass through.
   */
  public static class onTouchBloodGroupSuggListener implements View.OnTouchListener {
    private Context context;

    public onTouchBloodGroupSuggListener(Context context) {
      this.context = context;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      final EditText focusEdit = (EditText) view;
      boolean bConsumed=false;
      if (null != focusEdit) {
        focusEdit.setOnTouchListener(new onTouchBloodGroupSuggListener(context));
        final int action = motionEvent.getAction();
        if(MotionEvent.ACTION_DOWN==action){
          // A new keyboard helper is built on each press and hidden at once, so only the
          // suggestion window built from the six genotypes is shown.
          keyboardAlert = new cryptoKeyboard(null, keyboardView, R.xml.date);
          keyboardAlert.hideKeyboard();
          ArrayList<String> genotypes = new ArrayList<>();
          genotypes.add("00");
          genotypes.add("A0");
          genotypes.add("AA");
          genotypes.add("B0");
          genotypes.add("BB");
          genotypes.add("AB");
          keyboardAlert.showSuggWindow(dialogs.showCompleteList(
              keyboardAlert.keyContext, focusEdit, genotypes));
          bConsumed=true;
        }
      }
    return bConsumed;
    }
  }
  /**
   * Inner touch handler for date fields that uses the shared keyboard helper, creating it on the
   * first press, and consumes only ACTION_DOWN.
   */
  public class onDateTouchListener implements View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
    final EditText focusEdit = (EditText) view;
    boolean bConsumed=false;
      if (null != focusEdit) {
        focusEdit.setOnTouchListener(new onDateTouchListener());
        final int action = motionEvent.getAction();
        if(MotionEvent.ACTION_DOWN==action) {
          if (null == keyboardAlert) {
            keyboardAlert = new cryptoKeyboard(focusEdit.getContext(), keyboardView,
                R.xml.date);
          }
          // Attaches the field to the shared keyboard, then puts the cursor at the end of the text
          // so typing appends.
          keyboardAlert.registerEditText(-1, focusEdit);
          focusEdit.setSelection(focusEdit.getText().toString().length());
          focusEdit.setCursorVisible(true);
          bConsumed=true;
        }
      }
      return bConsumed;
    }
  }
}
