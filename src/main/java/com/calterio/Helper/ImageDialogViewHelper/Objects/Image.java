/*
 * Holds one image's title, its image URL and an optional web link. The file name is derived once,
 * at construction, from the image URL.
 */
package com.calterio.Helper.ImageDialogViewHelper.Objects;

import java.io.Serializable;

public class Image implements Serializable {

    private String mImageTitle;
    private String mImageUrl;
    private String mImageName;
    private String mWebUrl;

    public Image(String image_title, String image_url) {
        this.mImageTitle = image_title;
        this.mImageUrl = image_url;
        String[] split_url = image_url.split("/");
        this.mImageName = split_url[split_url.length - 1];
    }

    public Image(String image_title, String image_url, String web_url) {
        this.mImageTitle = image_title;
        this.mImageUrl = image_url;
        this.mWebUrl = web_url;
        String[] split_url = image_url.split("/");
        this.mImageName = split_url[split_url.length - 1];
    }

    public String getImageTitle() {
        return mImageTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getWebUrl() {
        // Spaces in the link are encoded as "%20" on each call. The stored value is left
        // unchanged.
        return mWebUrl.replaceAll(" ","%20");
    }

    public String getImageName() {
        return mImageName;
    }
}
