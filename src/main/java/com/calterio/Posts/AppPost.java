/*
 * Reads an app listing from the post's nested "post_data" object after Post has parsed the shared
 * fields, and exposes the app's title, short service text, logo and link through plain getters.
 */
package com.calterio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPost extends Post {

    private String mTitle;
    private String mShortService;
    private String mAppsLogo;
    private String mAppLink;


    public AppPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);
        // All app fields come from the nested "post_data" object, not from the top-level post JSON
        // that Post reads.
        JSONObject jObjPost = getJsonObject(jObjSinglePost, "post_data");

        mTitle = getJsonString(jObjPost, "title");
        mShortService = getJsonString(jObjPost, "short_service");
        mAppsLogo = getJsonString(jObjPost, "apps_logo");
        mAppLink = getJsonString(jObjPost, "apps_link");
    }

    public String getAppLink() {
        return mAppLink;
    }


    public String getAppLogo() {
        return mAppsLogo;
    }

    public String getShortService() {
        return mShortService;
    }

    public String getAppTitle() {
        return mTitle;
    }

}
