package com.calterio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Helper.ListViewDialog.ListViewDialog;
import com.calterio.Helper.ListViewDialog.Objects.Option;
import com.calterio.Posts.ManualPost;
import com.calterio.Posts.VideoPost;
import com.calterio.PublicClassCall.NoticeWithChoicesDialog;
import com.calterio.PublicClassCall.SetOrderStatusColor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of the first-commit helpers that need no server, run as their callers run them. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    private Activity activity() {
        Activity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        return a;
    }

    @Test
    public void applicationFillsPageListsIndexAligned() {
        assertEquals(16, UniversalVariable.intent_url_list.size());
        assertEquals(UniversalVariable.intent_url_list.size(), UniversalVariable.intent_menu_list.size());
        assertEquals(UniversalVariable.TAG_TIMELINE_PAGE, UniversalVariable.intent_url_list.get(0));
        assertEquals(UniversalVariable.TAG_VIDEO_LIST, UniversalVariable.intent_url_list.get(15));
        assertFalse(UniversalVariable.android_device_id.isEmpty());
    }

    @Test
    public void orderStatusLabelAndColourPerCode() {
        Activity a = activity();
        SetOrderStatusColor s = new SetOrderStatusColor(a);
        TextView t = new TextView(a);
        Object[][] cases = {
                {"4", "Pending", R.color.orange_FF8307}, {"5", "Reject", R.color.orange_E74C3C},
                {"6", "Cancel", R.color.grey_A8AC96}, {"7", "Completed", R.color.green_12A82B},
                {"8", "Payment Done", R.color.green_16A085}, {"9", "Payment Awaiting Processing", R.color.yellow_CEB73D},
                {"10", "Payment Error", R.color.orange_E74C3C}, {"99", "-", R.color.grey_707F8B}};
        for (Object[] c : cases) {
            s.onSetStatusText((String) c[0], t);
            assertEquals(c[1], t.getText().toString());
            assertEquals(ContextCompat.getColor(a, (Integer) c[2]), t.getCurrentTextColor());
        }
    }

    @Test
    public void noticeWithChoicesButtonsReachCallback() {
        final List<String> clicked = new ArrayList<>();
        NoticeWithChoicesDialog d = new NoticeWithChoicesDialog(activity());
        d.onSetNoticeDialogTitle("Title", "Message", "No", "Yes");
        d.onSetButtonColor(Color.RED, 0);
        d.onSetButtonAction(new NoticeWithChoicesDialog.onSetButtonClickAction() {
            public void actionButtonLeft() { clicked.add("left"); }
            public void actionButtonRight() { clicked.add("right"); }
        });
        d.show();
        Button left = d.findViewById(R.id.button_action_left);
        Button right = d.findViewById(R.id.button_action_right);
        assertEquals("No", left.getText().toString());
        assertEquals(Color.RED, left.getCurrentTextColor());
        assertEquals("Message", ((TextView) d.findViewById(R.id.textView_dialog_w_choice_message)).getText().toString());
        left.performClick();
        right.performClick();
        assertEquals(Arrays.asList("left", "right"), clicked);
    }

    @Test
    public void listDialogOptionTapCallsBackAndDismisses() {
        final List<Option> picked = new ArrayList<>();
        ArrayList<Option> options = new ArrayList<>();
        options.add(new Option(1, "Save", "fa_save_photo"));
        options.add(new Option(2, "Home", "fa_home"));
        ListViewDialog d = new ListViewDialog(activity(), options, picked::add);
        d.show();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = d.findViewById(R.id.horizontal_list_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(1, picked.size());
        assertEquals(Integer.valueOf(2), picked.get(0).getId());
        assertFalse(d.isShowing());
    }

    @Test
    public void imageViewerPagesShowNofNCaption() {
        List<Image> images = new ArrayList<>();
        images.add(new Image("Front", "https://www.listings.example/a.png"));
        images.add(new Image("", "https://www.listings.example/b.png"));
        ImageDialogViewHelper d = new ImageDialogViewHelper(activity(), images, 1);
        d.show();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = d.findViewById(R.id.image_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        String ind = RuntimeEnvironment.getApplication().getString(R.string.bottom_image_viewpager_indication);
        String of = RuntimeEnvironment.getApplication().getString(R.string.bottom_image_viewpager_of_n_slash);
        List<String> texts = new ArrayList<>();
        collectTexts(pager, texts);
        assertTrue(texts.toString(), texts.contains(ind + " 1 " + of + " 2 - Front"));
        assertTrue(texts.toString(), texts.contains(ind + " 2 " + of + " 2"));
    }

    @Test
    public void timelinePostsParseWithKeysMissing() throws Exception {
        VideoPost v = new VideoPost(new JSONObject("{\"type\":5,\"post_data\":{\"title\":\"Clip\"}}"));
        assertEquals("Clip", v.getTitle());
        assertEquals("", v.getVideoUrl());
        assertEquals(Integer.valueOf(0), v.getVisit());
        assertEquals("", v.getLOGO_LINK());
        ManualPost m = new ManualPost(new JSONObject("{\"type\":14,\"date_modified\":7,\"company\":{\"new_company_id\":12,"
                + "\"logo\":\"logo.png\"},\"post_data\":{\"title\":\"Guide\",\"images\":\"\"}}"));
        assertEquals("Guide", m.getTitle());
        assertTrue(m.getLOGO_LINK().endsWith("12-tm12.png?7"));
    }

    static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
