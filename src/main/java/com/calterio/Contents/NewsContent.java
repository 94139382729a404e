/*
 * Holds one news item read from a JSON object: title, description, date, category id and height
 * are copied into fields at construction, and three of them are exposed through getters.
 */
package com.calterio.Contents;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsContent extends Content {

    private String mTitle;
    private String mDescription;
    private Integer mHeight;
    private Integer mCategoryId;
    private Integer mDate;

    /**
     * Reads each field by its JSON key with the inherited helpers; the description comes from key
     * "descr".
     */
    public NewsContent(JSONObject jObjContent) throws JSONException {
        super(jObjContent);
        this.mTitle = getJsonString(jObjContent,"title");
        this.mDescription = getJsonString(jObjContent,"descr");
        this.mDate = getJsonInteger(jObjContent,"date");
        this.mCategoryId = getJsonInteger(jObjContent,"category_id");
        this.mHeight = getJsonInteger(jObjContent,"height");
    }

    public Integer getHeight() {
        return mHeight;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
