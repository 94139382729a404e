package com.calterio.FragmentActivity;

/**
 * The "more" tab ml_2: the menu of FragmentMore as a vertical list.
 */
public class FragmentMore2 extends FragmentMore {

    public FragmentMore2() {
        // Set in the constructor so it already holds when onCreateView reads it.
        grid_mode = false;
    }
}
