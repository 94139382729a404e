/*
 * Reads a video post's id, category id, title, video URL and video title from "post_data" and
 * exposes them through getters. No URLs are built here.
 */
package com.calterio.Posts;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPost extends Post {
    private final String VIDEO_IMAGE_LINK = "https://i.ytimg.com/vi/ID/hqdefault.jpg";
    protected Integer mId, mCategoryId;
    protected String mTitle, mVideoUrl, mVideoTitle;

    public VideoPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);

        JSONObject postData = getJsonObject(jObjSinglePost, "post_data");

        this.mId = getJsonInteger(postData, "id");
        this.mCategoryId = getJsonInteger(postData, "category_id");
        this.mTitle = getJsonString(postData, "title");
        this.mVideoUrl = getJsonString(postData, "video_url");
        this.mVideoTitle = getJsonString(postData, "video_title");
    }


    public String getVideoUrl() {
        return mVideoUrl;

    }

    public String getVideoTitle() {
        return mVideoTitle;
    }

    public String getTitle(){
        return mTitle;
    }

    /**
     * Returns the thumbnail template with its "ID" placeholder still in place; the caller does the
     * substitution.
     */
    public String getVIDEO_IMAGE_LINK(){
        return VIDEO_IMAGE_LINK;
    }

}
