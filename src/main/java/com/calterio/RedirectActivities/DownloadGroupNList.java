/*
 * Lists groups fetched from the server and, one level down, a group's files; list_mode is read
 * from the fragment arguments in onCreateView. onLoad builds the URL and runs the inherited
 * ListTask, whose reply reaches onShowData, which fills the one adapter and attaches it on the
 * first reply. A tap either opens a file link or starts IntentFragActivity with this instance's
 * own extra keys, so the new fragment reads them back as list mode 1. The package-private
 * constructor lets a subclass reuse this flow with another path, title index and key set.
 */
package com.calterio.RedirectActivities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterio.FragmentActivity.Adapter.MultiServiceAdapter;
import com.calterio.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Download groups (list mode 0: tab dl_1, or IntentFragActivity's downloads), then one group's
 * files (list mode 1): a group opens IntentFragActivity in list mode 1 for that group, a file
 * opens its link. Page mode 1 (IntentFragActivity) shows the back arrow. ServiceGroupNList is
 * the same for the service groups, under its own extras.
 */
public class DownloadGroupNList extends PlainListFragment implements MultiServiceAdapter.onServiceItemClick {

    /**
     * The extra keys are held per instance, so the launching intent and onCreateView must use the
     * same key set for the arguments to be found.
     */
    private final String data_type, path, page_mode_key, list_mode_key, list_id_key, group_name_key, title_key;
    /**
     * Index into the native_page_title string array, used as the bar title when no title argument
     * is given.
     */
    private final int title_index;
    private MultiServiceAdapter downloadAdapter;
    /**
     * Ids in reply order, so adapter position i maps to group_ids.get(i); only groups replies fill
     * it.
     */
    private ArrayList<String> group_ids = new ArrayList<>();
    /**
     * 0 lists groups, 1 lists the files of group_id; it is set in onCreateView before onLoad reads
     * it.
     */
    int list_mode = 0;
    private String group_id = "", group_name = "", page_title = "";

    /**
     * The public no-argument constructor gives the downloads setup; fragments are recreated
     * through it.
     */
    public DownloadGroupNList() {
        this(IntentFragActivity.TYPE_NATIVE_DOWNLOADS, "/download/groups", 13, IntentFragActivity.INTENT_DOWNLOAD_PAGE_MODE,
                IntentFragActivity.INTENT_DOWNLOAD_LIST_MODE, IntentFragActivity.INTENT_DOWNLOAD_LIST_ID,
                IntentFragActivity.INTENT_DOWNLOAD_GROUP_NAME, IntentFragActivity.INTENT_DOWNLOAD_TITLE);
    }

    DownloadGroupNList(String data_type, String path, int title_index, String page_mode_key, String list_mode_key,
                       String list_id_key, String group_name_key, String title_key) {
        this.data_type = data_type;
        this.path = path;
        this.title_index = title_index;
        this.page_mode_key = page_mode_key;
        this.list_mode_key = list_mode_key;
        this.list_id_key = list_id_key;
        this.group_name_key = group_name_key;
        this.title_key = title_key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int page_mode = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The tab passes only the title; IntentFragActivity also passes page mode 1, list mode, group id and name.
            page_mode = bundle.getInt(page_mode_key, 0);
            list_mode = bundle.getInt(list_mode_key, 0);
            group_id = bundle.getString(list_id_key, "");
            group_name = bundle.getString(group_name_key, "");
            page_title = bundle.getString(title_key, "");
        }
        View view = onCreateListView(inflater, container, page_mode);
        // Example: list mode 1 with group name "Manuals" shows "Manuals"; list mode 0 or a blank
        // name falls back to page_title, then to array entry title_index.
        if (list_mode == 1 && !group_name.trim().isEmpty()) {
            textView_bar_title.setText(group_name);
        } else {
            textView_bar_title.setText(page_title.trim().isEmpty() ? getResources().getStringArray(R.array.native_page_title)[title_index] : page_title);
        }

        // The adapter goes on the list once it has data.
        downloadAdapter = new MultiServiceAdapter();
        downloadAdapter.onSetItemClickListener(this);
        return view;
    }

    @Override
    void onLoad() {
        String url = onMerchantUrl(path);
        // If onMerchantUrl(path) gives U, list mode 1 with group id "7" fetches U + "/7", and list
        // mode 0 fetches U itself.
        new ListTask().execute(list_mode == 1 ? url + "/" + group_id : url);
    }

    @Override
    public void onItemClick(View rootView, int position) {
        if (list_mode == 1) {
            // Hands the file's link to whatever app handles an ACTION_VIEW intent for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadAdapter.getDownloadLink(position))));
        } else {
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, data_type);
            // Id and name come from the same reply row because group_ids and the adapter's names
            // share positions.
            intent.putExtra(list_id_key, group_ids.get(position));
            intent.putExtra(list_mode_key, 1);
            intent.putExtra(group_name_key, downloadAdapter.getTagTitle(position));
            // The parent's title travels along so the child can fall back to it when the group
            // name is blank.
            intent.putExtra(title_key, page_title);
            startActivity(intent);
        }
    }

    /** The reply's data: groups {id, name}, or a group's files {title, link}. */
    @Override
    boolean onShowData(JSONArray jsonArray) throws JSONException {
        if (list_mode == 1) {
            onShowFiles(jsonArray);
        } else {
            onShowGroups(jsonArray);
        }
        // Attached only on the first reply; later replies just replace the adapter's data.
        if (recyclerView_item_list.getAdapter() == null) {
            recyclerView_item_list.setAdapter(downloadAdapter);
        }
        // Returns true when the reply has no rows.
        return jsonArray.length() == 0;
    }

    void onShowFiles(JSONArray jsonArray) throws JSONException {
        ArrayList<HashMap<String, String>> files = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            HashMap<String, String> temp = new HashMap<>();
            // getString throws JSONException when "title" or "link" is missing, and that ends
            // onShowData before the adapter gets the new list.
            temp.put(MultiServiceAdapter.TAG_VIDEO_TITLE, jsonArray.getJSONObject(i).getString("title"));
            temp.put(MultiServiceAdapter.TAG_VIDEO_LINK, jsonArray.getJSONObject(i).getString("link"));
            files.add(temp);
        }
        downloadAdapter.setDataLink(files);
    }

    void onShowGroups(JSONArray jsonArray) throws JSONException {
        ArrayList<String> names = new ArrayList<>();
        // A fresh list on each reply, so the ids match only the names from this reply.
        group_ids = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            group_ids.add(jsonArray.getJSONObject(i).getString("id"));
            names.add(jsonArray.getJSONObject(i).getString("name"));
        }
        downloadAdapter.setData(names);
    }
}
