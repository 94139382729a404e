package com.calterio.FragmentActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calterio.FragmentActivity.Adapter.AdvertiseAdapter;
import com.calterio.FragmentActivity.Adapter.MoreMenuGridAdapter;
import com.calterio.FragmentActivity.Adapter.MoreMenuVerticalAdapter;
import com.calterio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import com.calterio.Helper.GetScreenSize;
import com.calterio.MainActivity;
import com.calterio.R;

/**
 * The "more" tab ml_1: the settings' menu items (MainActivity.more_menu_list) in a grid of three
 * columns. FragmentMore2..4 are the same screen as a vertical list and/or with the settings'
 * banners (MainActivity.banner_list) above the menu.
 */
public class FragmentMore extends Fragment {

    /**
     * A three-column grid when true, a vertical list when false.
     */
    boolean grid_mode = true;
    /**
     * Shows the banners above the menu when true (and the settings have any).
     */
    boolean banner_mode = false;

    private MoreMenuIntent mmIntent;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        ViewPager viewPager_banner = rootView.findViewById(R.id.viewPager_banner);
        RecyclerView recyclerView_more_menu = rootView.findViewById(R.id.recyclerView_more_menu);

        // Made for each new view, from the current activity.
        mmIntent = new MoreMenuIntent(getActivity(), getContext());
        int screen_width = new GetScreenSize(getContext()).ScreenWidthValue();

        // With banner_mode off or no banners, the pager keeps the layout's own setting.
        if (banner_mode && MainActivity.banner_list.size() > 0) {
            // Banners are half as high as the screen is wide.
            int banner_height = screen_width / 2;
            viewPager_banner.getLayoutParams().height = banner_height;
            viewPager_banner.setAdapter(new AdvertiseAdapter(getActivity(), getContext(), MainActivity.banner_list, banner_height));
            viewPager_banner.setVisibility(View.VISIBLE);
        }

        if (grid_mode) {
            MoreMenuGridAdapter gridAdapter = new MoreMenuGridAdapter(getContext(), MainActivity.more_menu_list, screen_width, MainActivity.theme_color);
            gridAdapter.setOnMoreMenuItemClick(this::onMoreMenuItemClick);
            // Three columns. The adapter is given the screen width and the theme color.
            recyclerView_more_menu.setLayoutManager(new GridLayoutManager(getContext(), 3));
            recyclerView_more_menu.setAdapter(gridAdapter);
        } else {
            MoreMenuVerticalAdapter verticalAdapter = new MoreMenuVerticalAdapter(getContext(), MainActivity.more_menu_list, screen_width, MainActivity.theme_color);
            verticalAdapter.setOnMoreMenuItemClick(this::onMoreMenuItemClick);
            recyclerView_more_menu.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView_more_menu.setAdapter(verticalAdapter);
        }
        return rootView;
    }

    /**
     * The adapters keep an item's link in the icon's content description. Links with a scheme
     * other than http(s) (tel:, mailto://, fb://, waze://, ...) open outside the app; tab ids and
     * web pages open through onClassIntent.
     */
    private void onMoreMenuItemClick(View rootView) {
        String link = rootView.findViewById(R.id.imageView_icon).getContentDescription().toString();
        String title = ((TextView) rootView.findViewById(R.id.textView_icon_menu)).getText().toString();
        if (link.contains(":") && !link.startsWith("http")) {
            mmIntent.onClassUrlIntent(link);
        } else {
            mmIntent.onClassIntent(link, title);
        }
    }
}
