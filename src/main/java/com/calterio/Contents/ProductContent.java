/*
 * Holds one product read from a JSON object, copying description, category name and id, height,
 * extra-image value and price into fields when built; getters expose all but the extra-image
 * value.
 */
package com.calterio.Contents;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductContent extends Content {

    private String mDescr;
    private String mCategory;
    private Integer mCategoryId;
    private Integer mHeight;
    private Double mPrice;
    private Integer mExtraImg;

    /**
     * Price is the only field read as a Double, through the inherited helper, so it can hold
     * fractional amounts such as 19.99.
     */
    public ProductContent(JSONObject jObjContent) throws JSONException {
        super(jObjContent);
        this.mDescr = getJsonString(jObjContent,"descr");
        this.mCategory = getJsonString(jObjContent,"category");
        this.mHeight = getJsonInteger(jObjContent,"height");
        this.mExtraImg = getJsonInteger(jObjContent,"extra_img");
        this.mCategoryId = getJsonInteger(jObjContent,"category_id");
        this.mPrice = getJsonDouble(jObjContent,"price");
    }

    public String getDescr() {
        return mDescr;
    }

    public String getCategory() {
        return mCategory;
    }

    public Integer getCategoryId() {
        return mCategoryId;
    }

    public Integer getHeight() {
        return mHeight;
    }

    public Double getPrice() {
        return mPrice;
    }
}
