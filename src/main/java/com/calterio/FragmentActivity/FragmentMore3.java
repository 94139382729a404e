package com.calterio.FragmentActivity;

/**
 * The "more" tab ml_3: the menu of FragmentMore as a grid with the banners above it.
 */
public class FragmentMore3 extends FragmentMore {

    public FragmentMore3() {
        // Set in the constructor so it already holds when onCreateView reads it.
        banner_mode = true;
    }
}
