/*
 * Wraps a home-page banner. The constructor reads the height and one image name from "post_data",
 * builds the banner URL from a fixed template, and stores it as a single Image whose share link is
 * the company portal page.
 */
package com.calterio.Posts;

import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBannerPost extends Post {
    private final String HOME_BANNER_IMAGE_LINK = "https://www.portal-site.example/customer/images/IMAGE";
    private Integer mHeight;
    private String mImage;
    /**
     * Declared again here, so it hides Post's mTotalImagesList; getAllImages returns this
     * one-element list, while Post's getTotalImagesList returns the base list.
     */
    private List<Image> mTotalImagesList;

    public HomeBannerPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);
        JSONObject jObjPost = getJsonObject(jObjSinglePost, "post_data");
        mHeight = getJsonInteger(jObjPost, "height");
        mImage = getJsonString(jObjPost, "images");

        mTotalImagesList = new ArrayList<>();
        String image_url = HOME_BANNER_IMAGE_LINK.replace("IMAGE", mImage);
        String share_url = PORTAL_LINK + "index.html";

        mTotalImagesList.add(
                new Image("Home Banner", image_url, share_url)
        );
    }

    public String getImage() {
        return mImage;
    }


    public Integer getHeight() {
        return mHeight;
    }

    public List<Image> getAllImages() {
        return mTotalImagesList;
    }

    public String getHOME_BANNER_IMAGE_LINK() {
        return HOME_BANNER_IMAGE_LINK;
    }
}
