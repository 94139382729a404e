/*
 * Turns a photo gallery post into display-ready images. The constructor reads the main and "more"
 * lists of ids, image names and photo titles from "post_data" and concatenates each pair with the
 * main entries first. It then walks the combined image list and builds one Image per photo, with a
 * URL from the CDN or portal template and a photo-details share link. Getters expose both the
 * split lists and the combined results, and the product-related IPostDetail methods return empty
 * lists or null.
 */
package com.calterio.Posts;

import com.calterio.Contents.Content;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Interfaces.IPostDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPost extends Post implements IPostDetail {
    public final String ORIGINAL_PHOTO_IMAGE_LINK = "https://www.portal-site.example/images/photoc/ID-IMAGE";
    public final String CDN_PHOTO_IMAGE_LINK = "https://cdn2.cdn-host.example/images/photo/400x400-0-0/ID-IMAGE";
    public String PHOTO_IMAGE_LINK;
    /**
     * Hides Post's mCategoryId, so inside this class the name means the "category_id" inside
     * "post_data", not the top-level one.
     */
    protected Integer mCategoryId;
    protected Integer mExtra;
    protected Integer mImageHeight;
    protected String mTitle;
    protected List<Integer> mIds;
    protected List<Integer> mMoreId;
    protected List<Integer> mTotalId;
    protected List<String> mImages;
    protected List<String> mMoreImages;
    protected List<String> mPhotoTitle;
    protected List<String> mMorePhotoTitle;
    protected List<String> mTotalImage;
    protected List<String> mTotalImageTitle;
    protected List<Image> mAllImagesList;

    public PhotoPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);

        JSONObject jObjPost = getJsonObject(jObjSinglePost, "post_data");

        mCategoryId = getJsonInteger(jObjPost, "category_id");
        mExtra = getJsonInteger(jObjPost, "extra");
        mImageHeight = getJsonInteger(jObjPost, "image_height");
        mTitle = getJsonString(jObjPost, "title");

        mIds = getJsonIntegerList(jObjPost, "id");
        mMoreId = getJsonIntegerList(jObjPost, "more_id");
        mTotalId = new ArrayList<>();
        mTotalId.addAll(mIds);
        // Main entries come first in each combined list, so index i names the same photo across
        // mTotalId, mTotalImage and mTotalImageTitle only when the main id, image and title lists
        // have equal lengths.
        mTotalId.addAll(mMoreId);

        mImages = getJsonStringList(jObjPost, "images");
        mMoreImages = getJsonStringList(jObjPost, "more_images");

        mPhotoTitle = getJsonStringList(jObjPost, "photo_title");
        mMorePhotoTitle = getJsonStringList(jObjPost, "more_photo_title");

        mTotalImage = new ArrayList<>();
        mTotalImage.addAll(mImages);
        mTotalImage.addAll(mMoreImages);
        mTotalImageTitle = new ArrayList<>();
        mTotalImageTitle.addAll(mPhotoTitle);
        mTotalImageTitle.addAll(mMorePhotoTitle);

        PHOTO_IMAGE_LINK = mCdn ? CDN_PHOTO_IMAGE_LINK : ORIGINAL_PHOTO_IMAGE_LINK;

        mAllImagesList = new ArrayList<>();

        for (int i = 0; i < mTotalImage.size(); i++) {
            // For example, new company id 8 and image "x.jpg" with the cdn flag set give
            // .../photo/400x400-0-0/8-x.jpg.
            String image_url = PHOTO_IMAGE_LINK.replace("ID", mCompany.getNewCompanyId().toString())
                    .replace("IMAGE", mTotalImage.get(i));

            String share_url = "";

            // When there are fewer ids than images, the later photos share the first id's details
            // page, which needs at least one id. Titles have no such fallback, so mTotalImageTitle
            // must have an entry for every image.
            if (mTotalId.size() > i) {
                share_url = PORTAL_LINK + "photos-details/" + mTotalId.get(i) + "/index.html";
            } else {
                share_url = PORTAL_LINK + "photos-details/" + mTotalId.get(0) + "/index.html";
            }

            mAllImagesList.add(
                    new Image(mTotalImageTitle.get(i), image_url, share_url)
            );
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public Integer getImageHeight() {
        return mImageHeight;
    }


    public List<Integer> getIds() {
        return mIds;
    }


    public List<String> getMoreImages() {
        return mMoreImages;
    }


    public List<String> getPhotoTitle() {
        return mPhotoTitle;
    }


    @Override
    public List<String> getTotalImages() {
        return mTotalImage;
    }

    @Override
    public List<String> getTotalProductDescription() {
        // Photos carry no product data, so these accessors return new empty lists rather than
        // null.
        return new ArrayList<>();
    }

    @Override
    public List<Image> getAllImageList() {
        return mAllImagesList;
    }

    @Override
    public List<Double> getTotalProductPrices() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getTotalSubImages() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getTotalSubImagesUrl() {
        return new ArrayList<>();
    }

    @Override
    public Content getContent() {
        return null;
    }

    @Override
    public List<Integer> getProductIDs() {
        return null;
    }
}
