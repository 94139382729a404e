/*
 * Parses a product post's "post_data" JSON into parallel lists for the main products and the
 * "more" products, joins each pair into a total list, and turns the image names into a flat list
 * of Image entries, each with a caption, an image URL and a product page link. The constructor
 * builds everything up front and in order: it reads the lists, merges them, fills price and
 * description defaults from the ProductContent, picks the CDN or original URL templates, then
 * builds the URLs and Image objects. Only getTotalSubImagesUrl computes on each call. The getters
 * hand out the stored lists themselves, so a caller's changes show up in the post.
 */
package com.calterio.Posts;

import com.calterio.Contents.ProductContent;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Interfaces.IPostDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPost extends Post implements IPostDetail {
    /**
     * URL templates in which "ID" and "IMAGE" are literal placeholders swapped by String.replace;
     * the constructor picks either the CDN or the original pair for each post.
     */
    public final String ORIGINAL_PRODUCT_IMAGE_LINK =
            "https://www.listings.example/images/product/thumb3/ID-IMAGE";

    public final String ORIGINAL_SUB_PRODUCT_IMAGE_LINK =
            "https://www.listings.example/images/productsub/ID-IMAGE";

    public final String CDN_PRODUCT_IMAGE_LINK =
            "https://cdn.listings.example/images/product/thumb3/" + "ID-IMAGE";

    public final String CDN_SUB_PRODUCT_IMAGE_LINK =
            "https://cdn.listings.example/images/productsub/400x400-0-0/" + "ID-IMAGE";

    public final String FULL_PRODUCT_IMAGE_LINK =
            "https://www.listings.example/attachments/product/ID/IMAGE";

    public final String FULL_SUB_PRODUCT_IMAGE_LINK =
            "https://www.listings.example/attachments/productsub/ID/IMAGE";

    protected Integer mCategoryId;
    /**
     * Each plain and "More" pair holds the same field for the main and the additional products;
     * the constructor pairs entries across these lists by position, so the JSON arrays are
     * expected in matching order.
     */
    protected List<Integer> mIds, mMoreId, mProductCategoryId, mMoreProductCategoryId;
    protected List<String> mImages, mMoreImages, mProductTitles, mMoreProductTitle, mSubImages,
            mMoreSubImages, mSubImagesTitle, mMoreProductSubImgTitle;
    protected List<Double> mProductPrices, mMoreProductPrices;
    protected List<String> mProductDescription, mMoreProductDescription;
    protected List<Boolean> mFavourited, mMoreFavourited, mInquired, mMoreInquired;
    protected ProductContent mContent;

    /**
     * Each is the concatenation of a pair above with the main entries first, so an index below
     * mIds.size() refers to a main product and later indices refer to "more" products.
     */
    protected List<Integer> mTotalId;
    protected List<String> mTotalProductTitle;
    protected List<String> mTotalImage;
    protected List<String> mTotalSubImages;
    protected List<String> mTotalImagesTitle;
    protected List<String> mTotalSubImagesTitle;
    protected List<Double> mTotalProductPrices;
    protected List<String> mTotalProductDescription;
    protected List<Boolean> mTotalFavourited;
    protected List<Boolean> mTotalInquired;

    /**
     * Set once in the constructor from the mCdn flag, to either the CDN or the original template.
     */
    public String PRODUCT_IMAGE_LINK;

    public String SUB_PRODUCT_IMAGE_LINK;


    /**
     * mAllImage holds the product image URLs followed by the sub-image URLs, mAllTitle holds their
     * captions in the same order, and mAllImageList pairs the two by index.
     */
    protected List<String> mAllImage, mAllTitle;
    protected List<Image> mAllImageList;


    public ProductPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);

        JSONObject postData = getJsonObject(jObjSinglePost, "post_data");
        this.mCategoryId = getJsonInteger(postData, "category_id");
        this.mIds = getJsonIntegerList(postData, "id");
        this.mMoreId = getJsonIntegerList(postData, "more_id");
        this.mProductCategoryId = getJsonIntegerList(postData, "product_category_id");
        this.mMoreProductCategoryId = getJsonIntegerList(postData, "more_product_category_id");
        this.mImages = getJsonStringList(postData, "images");
        this.mMoreImages = getJsonStringList(postData, "more_images");
        this.mProductTitles = getJsonStringList(postData, "product_title");
        this.mMoreProductTitle = getJsonStringList(postData, "more_product_title");
        this.mSubImages = getJsonStringList(postData, "sub_images");
        this.mMoreSubImages = getJsonStringList(postData, "more_product_sub_img");
        this.mSubImagesTitle = getJsonStringList(postData, "sub_images_title");
        this.mMoreProductSubImgTitle = getJsonStringList(postData, "more_product_sub_img_title");
        this.mProductPrices = getJsonDoubleList(postData, "product_price");
        this.mMoreProductPrices = getJsonDoubleList(postData, "more_product_price");
        this.mProductDescription = getJsonStringList(postData, "product_description");
        this.mMoreProductDescription = getJsonStringList(postData, "more_product_description");
        this.mFavourited = getJsonBooleanList(postData, "favourited");
        this.mMoreFavourited = getJsonBooleanList(postData, "more_favourited");
        this.mInquired = getJsonBooleanList(postData, "inquiried");
        this.mMoreInquired = getJsonBooleanList(postData, "more_inquiried");
        this.mContent = new ProductContent(getJsonObject(postData, "content"));

        //merge list together --> used to create imageList --> split images to products and sub-products
        this.mTotalId = new ArrayList<>();
        // Main ids come before the "more" ids; the link loop below relies on this order so that
        // image i links to product i.
        this.mTotalId.addAll(this.mIds);
        this.mTotalId.addAll(this.mMoreId);

        this.mTotalProductTitle = new ArrayList<>();
        this.mTotalProductTitle.addAll(this.mProductTitles);
        this.mTotalProductTitle.addAll(this.mMoreProductTitle);

        this.mTotalImage = new ArrayList<>();
        this.mTotalImage.addAll(this.mImages);
        this.mTotalImage.addAll(this.mMoreImages);

        this.mTotalSubImages = new ArrayList<>();
        this.mTotalSubImages.addAll(this.mSubImages);
        this.mTotalSubImages.addAll(this.mMoreSubImages);

        // Image captions reuse the product titles, so product image i is captioned with product
        // i's title.
        this.mTotalImagesTitle = new ArrayList<>();
        this.mTotalImagesTitle.addAll(this.mProductTitles);
        this.mTotalImagesTitle.addAll(this.mMoreProductTitle);

        this.mTotalSubImagesTitle = new ArrayList<>();
        this.mTotalSubImagesTitle.addAll(this.mSubImagesTitle);
        this.mTotalSubImagesTitle.addAll(this.mMoreProductSubImgTitle);

        this.mTotalProductPrices = new ArrayList<>();
        this.mTotalProductPrices.addAll(this.mProductPrices);
        this.mTotalProductPrices.addAll(this.mMoreProductPrices);

        // When the JSON sends no per-product prices, the single price from the content object
        // fills in, so this list always has at least one entry.
        if (this.mTotalProductPrices.isEmpty()) {
            this.mTotalProductPrices.add(this.mContent.getPrice());
        }

        this.mTotalProductDescription = new ArrayList<>();
        this.mTotalProductDescription.addAll(this.mProductDescription);
        this.mTotalProductDescription.addAll(this.mMoreProductDescription);

        // Same fallback as for prices: the content's description fills in, so the list is never
        // empty.
        if (this.mTotalProductDescription.isEmpty()) {
            this.mTotalProductDescription.add(this.mContent.getDescr());
        }

        this.mTotalFavourited = new ArrayList<>();
        this.mTotalFavourited.addAll(this.mFavourited);
        this.mTotalFavourited.addAll(this.mMoreFavourited);

        this.mTotalInquired = new ArrayList<>();
        this.mTotalInquired.addAll(this.mInquired);
        this.mTotalInquired.addAll(this.mMoreInquired);

        //check if the mCdn or original url is needed
        PRODUCT_IMAGE_LINK = mCdn ? CDN_PRODUCT_IMAGE_LINK :
                ORIGINAL_PRODUCT_IMAGE_LINK;
        SUB_PRODUCT_IMAGE_LINK = mCdn ? CDN_SUB_PRODUCT_IMAGE_LINK :
                ORIGINAL_SUB_PRODUCT_IMAGE_LINK;

        this.mAllImage = new ArrayList<>();


        // Builds the product URLs. For example, company id 42 and image "a.jpg" on the CDN
        // template give ".../product/thumb3/42-a.jpg". "ID" is replaced before "IMAGE", so an
        // image name that contains "ID" is not rewritten.
        for (int i = 0; i < this.mTotalImage.size(); i++) {
            this.mAllImage.add(
                    PRODUCT_IMAGE_LINK
                            .replace("ID", mCompany.getNewCompanyId().toString())
                            .replace("IMAGE", this.mTotalImage.get(i))
            );
        }

        // Sub-image URLs are appended after all product URLs and use the sub-product template.
        for (int i = 0; i < this.mTotalSubImages.size(); i++) {
            this.mAllImage.add(
                    SUB_PRODUCT_IMAGE_LINK
                            .replace("ID", mCompany.getNewCompanyId().toString())
                            .replace("IMAGE", this.mTotalSubImages.get(i))
            );
        }

        this.mAllTitle = new ArrayList<>();

        // Product titles come first, then sub-image titles, mirroring mAllImage. mAllTitle needs
        // at least as many entries as mAllImage, or get(i) below throws.
        this.mAllTitle.addAll(this.mTotalImagesTitle);
        this.mAllTitle.addAll(this.mTotalSubImagesTitle);
        this.mAllImageList = new ArrayList<>();

        String postLink;
        // Example: 2 ids, 2 product images and 3 sub-images give 5 entries. Indices 0 and 1 link
        // to their own product pages, while indices 2 to 4 fall back to the first id.
        for (int i = 0; i < this.mAllImage.size(); i++) {
            String image_link = this.mAllImage.get(i);
            if(this.mTotalId.size() > i) {
                postLink = PORTAL_LINK + "product/" + mContent.getCategoryId() + "/" +
                        this.mTotalId.get(i) + "/index.html";
            }else{
                // mTotalId must hold at least one id here, or get(0) throws
                // IndexOutOfBoundsException.
                postLink = PORTAL_LINK + "product/" + mContent.getCategoryId() + "/" +
                        this.mTotalId.get(0) + "/index.html";
            }
            this.mAllImageList.add(new Image(
                    mAllTitle.get(i), image_link, postLink));
        }


    }


    /**
     * Returns the raw image names, not URLs.
     */
    @Override
    public List<String> getTotalImages() {
        return mTotalImage;
    }

    @Override
    public List<Image> getAllImageList() {
        return mAllImageList;
    }

    @Override
    public ProductContent getContent() {
        return mContent;
    }

    public List<Integer> getIds() {
        return mIds;
    }

    public List<String> getMoreImages() {
        return mMoreImages;
    }

    public List<String> getSubImages() {
        return mSubImages;
    }

    public List<String> getMoreSubImages() {
        return mMoreSubImages;
    }

    @Override
    public List<String> getTotalSubImages() {
        return mTotalSubImages;
    }

    public List<String> getProductTitle() {
        return mProductTitles;
    }

    @Override
    public List<Double> getTotalProductPrices() {
        return mTotalProductPrices;
    }

    @Override
    public List<String> getTotalProductDescription() {
        return mTotalProductDescription;
    }

    /**
     * Recomputes the sub-image URLs on each call, using the same template and order as the
     * constructor's second loop, and returns a new list every time.
     */
    @Override
    public List<String> getTotalSubImagesUrl() {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < this.mTotalSubImages.size(); i++) {
            list.add(
                    SUB_PRODUCT_IMAGE_LINK
                            .replace("ID", this.getCompany().getNewCompanyId().toString())
                            .replace("IMAGE", this.getTotalSubImages().get(i))
            );
        }

        return list;
    }

    /**
     * Returns the main ids followed by the "more" ids, the same list the Image links were built
     * from.
     */
    @Override
    public List<Integer> getProductIDs() {
        return mTotalId;
    }
}
