/*
 * Reads a top banner's height, title and image name from "post_data". It wraps the banner as a
 * single Image with an empty caption, whose URL fills the header template and whose link points at
 * the portal's index page.
 */
package com.calterio.Posts;

import android.view.View;

import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopBannerPost extends Post {

    private final String TOP_BANNER_IMAGE_LINK = "https://www.listings.example/attachments/header/IMAGE";
    protected Integer mHeight;
    protected String mTitle;
    protected String mImage;
    protected List<Image> mTotalImagesList;

    protected View.OnClickListener toCompanyProfile;
    public TopBannerPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);

        JSONObject postData = getJsonObject(jObjSinglePost, "post_data");
        this.mHeight = getJsonInteger(postData, "height");
        this.mTitle = getJsonString(postData, "title");
        this.mImage = getJsonString(postData, "images");

        mTotalImagesList = new ArrayList<>();
        String imageUrl = TOP_BANNER_IMAGE_LINK.replace("IMAGE",this.mImage);
        String postLink = PORTAL_LINK + "index.html";

        mTotalImagesList.add(new Image("", imageUrl, postLink));
    }

    public Integer getHeight() {
        return mHeight;
    }

    public String getImage(){
        return this.mImage;
    }

    /**
     * Returns the template with "IMAGE" still unfilled; getImage supplies the name to put in.
     */
    public String getTOP_BANNER_IMAGE_LINK(){
        return TOP_BANNER_IMAGE_LINK;
    }

}
