/*
 * Holds one service entry read from a JSON object, copying extra tag, title, description, category
 * and height into fields at construction and exposing each through a getter.
 */
package com.calterio.Contents;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceContent extends Content {

    private Integer mExtraTag;
    private String mTitle;
    private String mDescr;
    private String mCategory;
    private Integer mHeight;

    /**
     * Reads each value by its JSON key with the inherited helpers; the two Integer fields come
     * from "extra_tag" and "height", and the rest are strings.
     */
    public ServiceContent(JSONObject jObjContent) throws JSONException {
        super(jObjContent);
        this.mExtraTag = getJsonInteger(jObjContent,"extra_tag");
        this.mTitle = getJsonString(jObjContent,"title");
        this.mDescr = getJsonString(jObjContent,"descr");
        this.mCategory = getJsonString(jObjContent,"category");
        this.mHeight = getJsonInteger(jObjContent,"height");
    }

    public Integer getExtraTag() {
        return mExtraTag;
    }

    public String getCategory() {
        return mCategory;
    }

    public Integer getHeight() {
        return mHeight;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescr() {
        return mDescr;
    }
}
