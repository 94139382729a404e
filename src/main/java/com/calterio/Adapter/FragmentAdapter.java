/*
 * Supplies a view pager with fragments from a list, one page per element, using the state-saving
 * pager base so pages that go off-screen can be destroyed and rebuilt.
 */
package com.calterio.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragList;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragList) {
        super(fm);
        this.fragList = fragList;
    }

    @Override
    public Fragment getItem(int i) {
        return this.fragList.get(i);
    }

    /**
     * Returns the fragment's toString(); an index outside the list throws.
     */
    public String getFragmentTag(int position) {
        return this.fragList.get(position).toString();
    }

    @Override
    public int getCount() {
        return this.fragList.size();
    }

}
