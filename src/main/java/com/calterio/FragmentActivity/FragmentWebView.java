package com.calterio.FragmentActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calterio.MainActivity;

/**
 * A home tab that shows a web page. FragLocate tells it its tab position through onFragmentID; the
 * page is that tab's id in MainActivity.tab_id_list, which for this kind of tab is a URL.
 */
public class FragmentWebView extends Fragment {

    private static final String ARG_TAB_INDEX = "tab_index";

    /**
     * Called before the fragment is attached. The index is kept in the arguments, so it survives
     * the fragment being re-created.
     */
    public void onFragmentID(int tab_index) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TAB_INDEX, tab_index);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // Pages that rely on scripts or local storage need both of these settings.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links tapped inside the page open in this tab rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // onFragmentID must have run first, or getArguments() is null. The index must lie within
        // tab_id_list.
        webView.loadUrl(MainActivity.tab_id_list.get(getArguments().getInt(ARG_TAB_INDEX)));
        return webView;
    }
}
