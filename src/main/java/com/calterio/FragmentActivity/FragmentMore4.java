package com.calterio.FragmentActivity;

/**
 * The "more" tab ml_4: the menu of FragmentMore as a vertical list with the banners above it.
 */
public class FragmentMore4 extends FragmentMore {

    public FragmentMore4() {
        // Set in the constructor so both flags already hold when onCreateView reads them.
        grid_mode = false;
        banner_mode = true;
    }
}
