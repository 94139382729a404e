/*
 * Represents a manually created timeline post with a title, a description and one image. The
 * constructor reads these from "post_data" and fills the image template's ID slot with the post's
 * company_id and its IMAGE slot with the image name. It stores a single Image whose share link is
 * that same URL. Through IPostDetail it offers the image list, while the product, sub-image and
 * content accessors return null.
 */
package com.calterio.Posts;

import com.calterio.Contents.Content;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Interfaces.IPostDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualPost extends Post implements IPostDetail {
    private final String ORIGINAL_IMAGE_LINK = "https://www.userfiles-host.example/userfiles/ID/timeline/IMAGE";
    private String MANUAL_IMAGE_LINK;
    protected Integer mHeight;
    protected String mTitle;
    protected String mImage;
    protected String mDescription;
    /**
     * Hides Post's field of the same name and holds the single Image built in the constructor.
     */
    protected List<Image> mTotalImagesList;

    public ManualPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);
        JSONObject jObjPost = getJsonObject(jObjSinglePost, "post_data");

        mHeight = getJsonInteger(jObjPost, "height");
        mTitle = getJsonString(jObjPost, "title");
        mImage = getJsonString(jObjPost, "images");
        mDescription = getJsonString(jObjPost, "desc");

        mTotalImagesList = new ArrayList<>();
        MANUAL_IMAGE_LINK = ORIGINAL_IMAGE_LINK;

        // For example, company_id 5 and image "p.jpg" give .../userfiles/5/timeline/p.jpg.
        String image_url = MANUAL_IMAGE_LINK.replace("ID", mCompanyId.toString())
                .replace("IMAGE", mImage);

        mTotalImagesList.add(
                new Image(mTitle, image_url, image_url)
        );
    }

    public Integer getHeight() {
        return mHeight;
    }

    public String getImage() {
        return mImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public List<String> getTotalImages() {

        // Builds a fresh one-item list holding the URL of the first Image, so callers that edit it
        // do not change mTotalImagesList.
        String gallery_image = mTotalImagesList.get(0).getImageUrl();

        List<String> imageList = new ArrayList<>();
        imageList.add(gallery_image);

        return imageList;
    }

    @Override
    public List<String> getTotalSubImages() {
        return null;
    }

    @Override
    public List<String> getTotalSubImagesUrl() {
        return null;
    }

    @Override
    public List<Image> getAllImageList() {
        return mTotalImagesList;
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
    public Content getContent() {
        return null;
    }

    @Override
    public List<Integer> getProductIDs() {
        return null;
    }
}
