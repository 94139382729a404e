package com.calterio.RedirectActivities.LuckyCampaign;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calterio.Adapter.FragmentAdapter;
import com.calterio.R;
import com.calterio.UniversalVariable;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One campaign as tabs: the campaign itself (FragCampaign, given this activity's extras as its
 * arguments), its game periods, its prizes and its winners. The result tells LuckyCampaignList
 * how the user left.
 */
public class LuckyCampAllEvents extends AppCompatActivity implements FragCampaign.onSwitchTab {

    ViewPager viewPager_campaign;
    TabLayout tabLayout_campaign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lc_all_events);
        viewPager_campaign = findViewById(R.id.viewPager_campaign);
        tabLayout_campaign = findViewById(R.id.tabLayout_campaign);

        // Intents without extras get an empty Bundle, so the getString calls below return null
        // instead of throwing, and FragCampaign still receives an arguments Bundle.
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String cam_id = bundle.getString(FragCampaign.BUNDLE_CAM_ID);
        setTitle(bundle.getString(FragCampaign.BUNDLE_TITLE));

        FragCampaign fragCampaign = new FragCampaign();
        fragCampaign.setArguments(bundle);
        fragCampaign.onSetSwitchAction(this);

        GameSessionList gameSessionList = new GameSessionList();
        Bundle session_bundle = new Bundle();
        session_bundle.putString(GameSessionList.INTENT_CAM_ID, cam_id);
        gameSessionList.setArguments(session_bundle);

        FragWinner prizeList = new FragWinner();
        Bundle prize_bundle = new Bundle();
        prize_bundle.putString(FragWinner.INTENT_WINNER_LIST_CAM_ID, cam_id);
        // Both prize and winner tabs use FragWinner; only the list mode "1" sets this one apart
        // from the winner tab below, which has no mode.
        prize_bundle.putString(FragWinner.INTENT_LIST_MODE, "1");
        prizeList.setArguments(prize_bundle);

        FragWinner winnerList = new FragWinner();
        Bundle winner_bundle = new Bundle();
        winner_bundle.putString(FragWinner.INTENT_WINNER_LIST_CAM_ID, cam_id);
        winnerList.setArguments(winner_bundle);

        List<Fragment> fragList = new ArrayList<>();
        // The order added here fixes each tab's position, which onSwitchToGameSession and
        // lc_tab_titles rely on.
        fragList.add(fragCampaign);
        fragList.add(gameSessionList);
        fragList.add(prizeList);
        fragList.add(winnerList);

        // all four pages stay alive, so each list loads once when its tab is first shown
        viewPager_campaign.setOffscreenPageLimit(3);
        viewPager_campaign.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragList));
        tabLayout_campaign.setupWithViewPager(viewPager_campaign);
        String[] tab_titles = getResources().getStringArray(R.array.lc_tab_titles);
        // Titles are set by position after setupWithViewPager; lc_tab_titles must not have more
        // entries than the four pages, or getTabAt returns null.
        for (int i = 0; i < tab_titles.length; i++) {
            tabLayout_campaign.getTabAt(i).setText(tab_titles[i]);
        }
    }

    @Override
    public void onSwitchToGameSession() {
        // Index 1 is gameSessionList in fragList; keep the two in step.
        viewPager_campaign.setCurrentItem(1);
    }

    /** Leaves after an account notice or a failed verification on the redeem page. */
    public void onReturnIntent() {
        setResult(UniversalVariable.RESULT_VERIFIED_FAILED);
        finish();
    }

    /** Leaves after a prize was redeemed. */
    public void onReturnIntentFromRedeem() {
        setResult(UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING);
        finish();
    }
}
