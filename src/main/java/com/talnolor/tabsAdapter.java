/*
 * Keeps a fixed, ordered list of eight tab fragments, each with an enabled flag at the same index,
 * and shows only the enabled ones to a pager. getCount, getItemPosition and instantiateItem work
 * in visible positions. getItem and the flags work in full-list positions, and instantiateItem
 * maps between the two. setEnabled changes one flag and refreshes the pager, which then asks
 * getItemPosition where each shown page now belongs. The fragments list is static, so each new
 * adapter replaces the list that all instances read.
 */
package com.talnolor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Manages fragments and their enabled (visible) state
 */
public class tabsAdapter extends FragmentPagerAdapter {
    /**
     * Set by the constructor; when true, the calendar tab starts disabled.
     */
    public static boolean bModeLargeScreen = false;

    private static List<Fragment> fragments;
    private Context context;
    public FragmentManager fragmentManager;

    /**
     * These indices match the order of the addFragment calls in the constructor.
     */
    public static int iSettings = 0;
    public static int iCalendar = 1;
    public static int iRenewal = 2;
    public static int iBiorhythm = 3;
    public static int iOvulation = 4;
    public static int iFertility = 5;
    public static int iStatistics = 6;
    public static int iInfo = 7;

    /**
     * Runs parallel to fragments: flags.get(i) is the enabled state of fragments.get(i).
     */
    private List<AtomicBoolean> flags = null;

    public tabsAdapter(Context context, FragmentManager fm, boolean bLargeScreen) {
        super(fm);

        fragmentManager = fm;

        this.context = context;
        fragments = new ArrayList<Fragment>();
        bModeLargeScreen = bLargeScreen;
        flags = new ArrayList<AtomicBoolean>();

        // N.B. fragments order
        addFragment(settingsFragment.class, null, true);
        addFragment(calendarFragment.class, null, !bModeLargeScreen);
        addFragment(renewalFragment.class, null, true);
        addFragment(biorhythmFragment.class, null, true);
        addFragment(ovulationFragment.class, null, true);
        addFragment(fertilityFragment.class, null, true);
        addFragment(statisticsFragment.class, null, true);
        addFragment(infoFragment.class, null, true);

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    public void addFragment(Class<?> clazz, Bundle args, boolean enabled) {
        // A fragment left in the manager under this class-name tag is removed first. The removal
        // is executed at once, before the replacement is built. Either way a new instance is
        // appended, built with args, which may be null.
        Fragment old = fragmentManager.findFragmentByTag(clazz.getName());
        if (old != null) {
            fragmentManager.beginTransaction().remove(old).commit();
            fragmentManager.executePendingTransactions();
            fragments.add(Fragment.instantiate(context, old.getClass().getName(), args));
        } else {
            fragments.add(Fragment.instantiate(context, clazz.getName(), args));
        }

        // The flag is appended right after its fragment, so both lists keep the same index.
        flags.add(new AtomicBoolean(enabled));
    }

    public boolean isEnabled(int position) {
        return flags.get(position).get();
    }

    /**
     * The position is a full-list index, not a visible one.
     */
    public void setEnabled(int position, boolean enabled) {
        flags.get(position).set(enabled);
        notifyDataSetChanged();
    }

    /**
     * Matches on simple class name and counts every fragment, enabled or not. It returns -1 when
     * no name matches.
     */
    public int indexForFragment(String strFragmentName) {
        int index = -1;
        for (Fragment f : fragments) {
            index++;
            if (f.getClass().getSimpleName().equals(strFragmentName)) {
                return index; // Fragment was found
            }
        }
        return -1; // No fragment found
    }

    /**
     * Counts only enabled fragments. With the calendar disabled, renewalFragment is at 1 here but
     * at 2 in indexForFragment.
     */
    public int indexForVisibleFragment(String strFragmentName) {
        List<Fragment> visibleFragments;
        int index = -1;
        visibleFragments = getEnabledFragments();
        for (Fragment f : visibleFragments) {
            index++;
            if (f.getClass().getSimpleName().equals(strFragmentName)) {
                return index;   // Fragment was found
            }
        }
        return -1; // No fragment found
    }

    public Fragment getVisibleItem(int index) {
        return getEnabledFragments().get(index);
    }

    private List<Fragment> getEnabledFragments() {
        List<Fragment> resultList = new ArrayList<Fragment>();

        // Builds a fresh list on each call, so visible positions always reflect the current flags.
        for (int i = 0; i < fragments.size(); i++)
            if (flags.get(i).get())
                resultList.add(fragments.get(i));

        return resultList;
    }

    /**
     * Returns a new instance that is not added to the adapter's list, or null for an unknown
     * index.
     */
    public static Fragment getFragmentByName(int nameIndex) {
        return (iSettings == nameIndex ? new settingsFragment() :
                (iCalendar == nameIndex ? new calendarFragment() :
                        (iRenewal == nameIndex ? new renewalFragment() :
                                (iBiorhythm == nameIndex ? new biorhythmFragment() :
                                        (iOvulation == nameIndex ? new ovulationFragment() :
                                                (iFertility == nameIndex ? new fertilityFragment() :
                                                        (iStatistics == nameIndex ? new statisticsFragment() :
                                                                (iInfo == nameIndex ? new infoFragment() : null))))))));
    }

    @Override
    public int getCount() {
        // Only enabled flags are counted, so hidden tabs never get a page.
        int numberOfFragments = 0;

        for (AtomicBoolean flag : flags)
            if (flag.get())
                numberOfFragments++;

        return numberOfFragments;
    }

    /**
     * After setEnabled a shown page moves to its place among the enabled tabs, and the page of a
     * disabled tab is dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = indexForVisibleFragment(object.getClass().getSimpleName());
        // A visible index keeps or moves the page. POSITION_NONE makes the pager drop it.
        return -1 < position ? position : POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // Any exception from the base refresh is ignored, so the constructor and setEnabled carry
        // on.
        try {
            super.notifyDataSetChanged();
        } catch (Exception e) {
            // Nothing
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List<Fragment> enabledFragments = getEnabledFragments();

        // Map the visible position to the position in the full fragment list
        Fragment fragment = enabledFragments.get(position);
        // The full-list index goes to the base class, which calls getItem and builds the page tag
        // with it. Tags therefore stay the same when other tabs are hidden. On a large screen,
        // visible position 1 is renewalFragment, which maps to 2.
        int internalPosition = fragments.indexOf(fragment);

        return super.instantiateItem(container, internalPosition);
    }
}
