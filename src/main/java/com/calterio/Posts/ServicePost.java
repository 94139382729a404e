/*
 * Parses a service post's "post_data" JSON into its title, ids, category and content, and builds
 * at most one Image from the "images" value, which may arrive either as a single string or as an
 * array. The image URL uses the CDN or original template according to the mCdn flag. It links to a
 * service page built from the category id and the first id. The product-only methods of
 * IPostDetail return null here.
 */
package com.calterio.Posts;

import android.util.Log;

import com.calterio.Contents.ServiceContent;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Interfaces.IPostDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePost extends Post implements IPostDetail {

    public static final String TAG = "ServicePost";
    /**
     * Templates whose "IMAGE" placeholder is swapped for the image name.
     */
    private final String ORIGINAL_SERVICE_IMAGE_LINK =
            "https://www.listings.example/attachments/services/IMAGE";

    private final String CDN_SERVICE_IMAGE_LINK =
            "https://cdn.listings.example/attachments/services/IMAGE";

    private final String FULL_SERVICE_IMAGE_LINK =
            "https://www.listings.example/attachments/services/IMAGE.jpg";

    private String SERVICE_IMAGE_LINK;

    private Integer mCategory_id;
    private String mTitle;
    private List<Integer> mIds, mServiceCategoryId;
    private String mImage;
    private List<String> mImagesList;
    private ServiceContent mContent;


    public ServicePost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);

        String servicePostLink;
        JSONObject postData = getJsonObject(jObjSinglePost, "post_data");
        mCategory_id = getJsonInteger(postData, "category_id");
        mTitle = getJsonString(postData, "title");
        mIds = getJsonIntegerList(postData, "id");
        mServiceCategoryId = getJsonIntegerList(postData, "service_category_id");
        // mImage starts empty and becomes a full URL only when "images" is a non-empty string; the
        // array case leaves it empty.
        mImage = "";
        mImagesList = new ArrayList<>();
        mTotalImagesList = new ArrayList<>();
        mContent = new ServiceContent(getJsonObject(postData, "content"));

        SERVICE_IMAGE_LINK = mCdn ? CDN_SERVICE_IMAGE_LINK :
                ORIGINAL_SERVICE_IMAGE_LINK;


        // Needs at least one id: an empty id list makes get(0) throw IndexOutOfBoundsException.
        servicePostLink = PORTAL_LINK + "/services/" + mCategory_id + "/" +
                mIds.get(0) + "/index.html";


        // JSONObject.get throws JSONException if "images" is absent. An empty string yields no
        // Image.
        if (postData.get("images") instanceof String) {
            mImage = postData.getString("images");
            if(!mImage.isEmpty()) {
                mImage = SERVICE_IMAGE_LINK.replace("IMAGE", mImage);
                mTotalImagesList.add(
                        new Image(mContent.getTitle(), mImage, servicePostLink));
            }
        }

        // Every name in the array is kept in mImagesList, but only the first becomes an Image, so
        // the display list holds at most one entry.
        if (postData.get("images") instanceof JSONArray) {
            JSONArray imageArray = postData.getJSONArray("images");
            for (int i = 0; i < imageArray.length(); i++) {
                mImagesList.add(imageArray.getString(i));
            }
            if (!mImagesList.isEmpty()) {
                String imageUrl = SERVICE_IMAGE_LINK.replace("IMAGE", mImagesList.get(0));
                mTotalImagesList.add(
                        new Image(mContent.getTitle(), imageUrl, servicePostLink));
            }
        }

    }


    public String getSERVICE_IMAGE_LINK() {
        return SERVICE_IMAGE_LINK;
    }

    public String getImage() {
        return mImage;
    }

    public List<Integer> getIds() {
        return mIds;
    }

    /**
     * Always returns a one-element list: the full URL from the string case, or an empty string
     * otherwise.
     */
    @Override
    public List<String> getTotalImages() {
        List<String> list = new ArrayList<>();
        list.add(this.mImage);
        return list;
    }

    @Override
    public List<Image> getAllImageList() {
        Log.i(TAG, "mTotalImagesList => " + mTotalImagesList.toString());
        return mTotalImagesList;
    }

    @Override
    public ServiceContent getContent() {
        return mContent;
    }

    public List<String> getImagesList() {
        return mImagesList;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * These product fields have no service counterpart, so the methods return null and callers
     * must check for it.
     */
    @Override
    public List<Integer> getProductIDs() {
        return null;
    }

    @Override
    public List<String> getTotalProductDescription() {
        return null;
    }

    @Override
    public List<Double> getTotalProductPrices() {
        return null;
    }

    @Override
    public List<String> getTotalSubImages() {
        return null;
    }

    @Override
    public List<String> getTotalSubImagesUrl() {
        return null;
    }
}
