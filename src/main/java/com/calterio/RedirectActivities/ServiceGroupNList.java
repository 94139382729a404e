package com.calterio.RedirectActivities;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Service groups (list mode 0: tab as_1, or IntentFragActivity's all_services), then one group's
 * services (list mode 1): a group opens IntentFragActivity in list mode 1 for that group. Page
 * mode 1 (IntentFragActivity) shows the back arrow. The rest is DownloadGroupNList's.
 */
public class ServiceGroupNList extends DownloadGroupNList {

    public ServiceGroupNList() {
        // The page-mode, list-mode, id, group-name and title keys are IntentFragActivity's service
        // extras, so the base class builds and reads service intents with them.
        super(IntentFragActivity.TYPE_NATIVE_SERVICES, "/service/groups", 12, IntentFragActivity.INTENT_SERVICES_PAGE_MODE,
                IntentFragActivity.INTENT_SERVICES_LIST_MODE, IntentFragActivity.INTENT_SERVICES_LIST_ID,
                IntentFragActivity.INTENT_SERVICES_GROUP_NAME, IntentFragActivity.INTENT_SERVICES_TITLE);
    }

    @Override
    public void onItemClick(View rootView, int position) {
        // A group opens its services; a service row has no action.
        if (list_mode == 0) {
            super.onItemClick(rootView, position);
        }
    }

    /** A group's services come as {id, name}, like the groups. */
    @Override
    void onShowFiles(JSONArray jsonArray) throws JSONException {
        // Service rows are parsed exactly as groups are, so the reply for a group's services must
        // also carry id and name per item.
        onShowGroups(jsonArray);
    }
}
