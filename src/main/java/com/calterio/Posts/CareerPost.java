/*
 * Builds a career listing. Post parses the common fields first, then the constructor copies id,
 * title, location, type, level and spec from the nested "post_data" object into fields that the
 * getters return.
 */
package com.calterio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

public class CareerPost extends Post {

    private String mTitle;
    private String mLocation;
    private Integer mIds;
    private String mLevel;
    private String mType;
    private String mSpec;


    public CareerPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);

        JSONObject jObjPost = getJsonObject(jObjSinglePost, "post_data");

        // This is the id inside "post_data", separate from the post's own "data_id", which Post
        // holds as mPostId.
        mIds = getJsonInteger(jObjPost, "id");
        mTitle = getJsonString(jObjPost, "title");
        mLocation = getJsonString(jObjPost, "location");
        mType = getJsonString(jObjPost, "type");
        mLevel = getJsonString(jObjPost, "level");
        mSpec = getJsonString(jObjPost, "spec");
    }

    public String getTitle() {
        return mTitle;
    }


    public String getLocation() {
        return mLocation;
    }


    public Integer getIds() {
        return mIds;
    }


    public String getLevel() {
        return mLevel;
    }


    public String getType() {
        return mType;
    }


    public String getSpec() {
        return mSpec;
    }
}
