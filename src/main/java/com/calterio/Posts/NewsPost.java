/*
 * Models a news post. After Post parses the shared fields, the constructor reads the news id and
 * image names from "post_data", wraps its "content" object in a NewsContent, and builds one Image
 * titled by that content. The image URL uses the full-size template filled with the news id, and
 * the share link points to the category's news page on the company portal. IPostDetail callers get
 * the raw image names, the single-image list and the content, while the product and sub-image
 * accessors return null.
 */
package com.calterio.Posts;

import com.calterio.Contents.NewsContent;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Interfaces.IPostDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsPost extends Post implements IPostDetail {
    public final String ORIGINAL_NEWS_IMAGES_LINK = "https://www.portal-site.example/images/home/news3/IMAGE.jpg";
    public final String CDN_NEWS_IMAGES_LINK = "https://cdn2.cdn-host.example/images/news/500x500-0-0/ID-IMAGE.jpg";
    public final String FULL_NEWS_IMAGE_LINK = "https://www.portal-site.example/images/news/IMAGE.jpg";
    public String NEWS_IMAGES_LINK;
    protected Integer mId;
    protected List<String> mImages;
    protected NewsContent mContent;
    protected List<Image> mAllImageList;


    public NewsPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);

        JSONObject jObjPost = getJsonObject(jObjSinglePost, "post_data");

        mId = getJsonInteger(jObjPost, "id");
        mImages = getJsonStringList(jObjPost, "images");

        JSONObject jObjContent = getJsonObject(jObjPost, "content");
        mContent = new NewsContent(jObjContent);

        mAllImageList = new ArrayList<>();

        // Chooses the CDN template when the post's cdn flag is true and the portal template
        // otherwise.
        NEWS_IMAGES_LINK = mCdn ? CDN_NEWS_IMAGES_LINK : ORIGINAL_NEWS_IMAGES_LINK;

        // With news id 12 this gives .../images/news/12.jpg.
        String image_url = FULL_NEWS_IMAGE_LINK.replace("ID", mCompany.getNewCompanyId().toString())
                .replace("IMAGE", mId.toString());
        // PORTAL_LINK already ends with "/", so "news" follows it directly.
        String share_url = PORTAL_LINK + "news/" + mCategoryId + "/" + "index.html";

        mAllImageList.add(
                new Image(mContent.getTitle(), image_url, share_url)
        );
    }


    public Integer getId() {
        return mId;
    }


    /**
     * Returns the image names as read from "post_data", not full URLs; mAllImageList holds the
     * built URL.
     */
    @Override
    public List<String> getTotalImages() {
        return mImages;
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
        return mAllImageList;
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
    public NewsContent getContent() {
        return mContent;
    }

    @Override
    public List<Integer> getProductIDs() {
        return null;
    }
}
