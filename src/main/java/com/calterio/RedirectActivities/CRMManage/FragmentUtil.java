package com.calterio.RedirectActivities.CRMManage;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Small FragmentManager helpers for the CRM screens that stack fragments in one container.
 */
public class FragmentUtil {

    private static final String TAG = "FragmentUtil";

    /**
     * The fragment added under this tag, or null when there is none.
     */
    public Fragment getFragmentByTagName(FragmentManager fragmentManager, String fragmentTagName) {
        // Searches the added fragments first, then the back stack.
        return fragmentManager.findFragmentByTag(fragmentTagName);
    }

    /**
     * Logs every fragment the manager holds (tag and visibility), for debugging the back stack.
     */
    public void printActivityFragmentList(FragmentManager fragmentManager) {
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // The back stack count can differ from the fragment count, since not every transaction is
        // put on the back stack.
        Log.d(TAG, "fragments: " + fragmentList.size() + ", back stack: " + fragmentManager.getBackStackEntryCount());
        for (Fragment fragment : fragmentList) {
            // getFragments lists only fragments added to this manager, not their child fragments.
            if (fragment != null) {
                Log.d(TAG, "fragment " + fragment.getClass().getSimpleName() + " tag " + fragment.getTag()
                        + (fragment.isHidden() ? " (hidden)" : ""));
            }
        }
    }
}
