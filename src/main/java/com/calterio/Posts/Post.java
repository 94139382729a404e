/*
 * Base for the post types. The constructor reads the fields shared by all posts from the top-level
 * post JSON, builds the nested Company, and derives the company portal links and the logo URL from
 * it. Subclasses call it through super first and only then read their own "post_data", so their
 * field initializers and constructors can rely on mCompanyId, mCdn, mCompany and PORTAL_LINK being
 * set. Parsing goes through the inherited JsonParser helpers, which the inner Company also uses.
 */
package com.calterio.Posts;

import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Helper.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Post extends JsonParser implements Serializable {
    private static final String TAG = "Post";
    protected final String PORTAL_LINK_TMP = "https://m.portal-site.example/en/company/";
    protected final String CUSTOMER_LOGO_LINK = "https://www.portal-site.example/images/portfolio2/ID-tmID.EXT?VERSION";
    protected final String MEMBER_LOGO_LINK = "https://www.portal-site.example/images/portfolio2/MEMBER_ID-LOGO";
    /**
     * Stays -1 until setPosition is called, because the constructor never sets it.
     */
    protected Integer mPosition = -1;
    protected Integer mPostId;
    protected Integer mMemberCompanyId;
    protected Integer mDateAdded;
    protected Integer mDateModified;
    protected Integer mPostType;
    protected Integer mCategoryId;
    protected Integer mCompanyId;
    protected Integer mVisit;
    protected Boolean mCdn;
    protected String mTime;
    protected String mFullDateTime;
    protected String mRefId;
    protected String mWhatsApp;
    protected Company mCompany;


    /**
     * Both links start as the bare portal prefix; the constructor then appends the company's new
     * id and a trailing slash, for example .../en/company/42/.
     */
    protected String PORTAL_LINK = PORTAL_LINK_TMP;
    protected String MEMBER_PORTAL_LINK = PORTAL_LINK_TMP;
    /**
     * Stays empty when the company has no logo.
     */
    protected String LOGO_LINK = "";
    protected List<Image> mTotalImagesList = new ArrayList<>();

    public Post(JSONObject jObjSinglePost) throws JSONException {

        mPostId = getJsonInteger(jObjSinglePost, "data_id");
        mMemberCompanyId = getJsonInteger(jObjSinglePost, "member_company_id");
        mDateAdded = getJsonInteger(jObjSinglePost, "date_added");
        mDateModified = getJsonInteger(jObjSinglePost, "date_modified");
        mPostType = getJsonInteger(jObjSinglePost, "type");
        mCategoryId = getJsonInteger(jObjSinglePost, "category_id");
        mCompanyId = getJsonInteger(jObjSinglePost, "company_id");
        mVisit = getJsonInteger(jObjSinglePost, "post_visitor");
        // Set before any subclass constructor body runs, so subclasses can choose CDN or origin
        // URL templates from it.
        mCdn = getJsonBoolean(jObjSinglePost, "cdn");
        mTime = getJsonString(jObjSinglePost, "time");
        mFullDateTime = getJsonString(jObjSinglePost, "full_date_time");
        mRefId = getJsonString(jObjSinglePost, "ref_id");
        mWhatsApp = getJsonString(jObjSinglePost, "whatsapps");

        JSONObject jObjCompany = getJsonObject(jObjSinglePost, "company");
        mCompany = new Company(jObjCompany);

        // Subclasses append paths such as "news/..." or "index.html" directly, relying on the
        // trailing slash added here.
        PORTAL_LINK = PORTAL_LINK + mCompany.getNewCompanyId() + "/";
        MEMBER_PORTAL_LINK = MEMBER_PORTAL_LINK + mCompany.getNewCompanyId() + "/";

        if (mCompany.getLogo().isEmpty() == false) {
            // A positive member company id selects the member logo template; for example, member 7
            // and logo "x.png" give .../portfolio2/7-x.png.
            if (mMemberCompanyId > 0) {
                LOGO_LINK = MEMBER_LOGO_LINK.replace("MEMBER_ID", "" + mMemberCompanyId)
                        .replace("LOGO", mCompany.getLogo())
                        .replace("VERSION", getDateModified().toString());
            } else {
                // Takes the text after the last dot as the extension; with no dot, lastIndexOf
                // returns -1, so the whole logo name is used.
                String file_ext = mCompany.getLogo().substring(mCompany.getLogo().lastIndexOf(".") + 1);
                // replaceAll fills both ID slots; new id 42, extension png and date_modified 1000
                // give .../portfolio2/42-tm42.png?1000.
                LOGO_LINK = CUSTOMER_LOGO_LINK.replaceAll("ID", "" + mCompany.getNewCompanyId())
                        .replace("EXT", file_ext)
                        .replace("VERSION", getDateModified().toString());
            }
        }
    }

    public Company getCompany() {
        return mCompany;
    }

    public Integer getPostId() {
        return mPostId;
    }


    public Integer getMemberCompanyId() {
        return mMemberCompanyId;
    }


    public Integer getDateAdded() {
        return mDateAdded;
    }


    public Integer getDateModified() {
        return mDateModified;
    }


    public Integer getPostType() {
        return mPostType;
    }


    public Integer getCategoryId() {
        return mCategoryId;
    }


    public Integer getCompanyId() {
        return mCompanyId;
    }


    public Boolean getCdn() {
        return mCdn;
    }


    public String getTime() {
        return mTime;
    }


    public String getLOGO_LINK() {
        return LOGO_LINK;
    }


    public String getFullDateTime() {
        return mFullDateTime;
    }


    public String getRefId() {
        return mRefId;
    }


    public String getWhatsApp() {
        return mWhatsApp;
    }

    public List<Image> getTotalImagesList() {
        return mTotalImagesList;
    }

    public Integer getVisit() {
        return mVisit;
    }


    public String getShareUrl() {
        // A member company id of 0 picks PORTAL_LINK and any other value picks the member link;
        // both end in "/", so appending index.html yields the page URL.
        String shareUrl = this.mMemberCompanyId == 0 ? this.PORTAL_LINK : this.MEMBER_PORTAL_LINK;
        return shareUrl + "index.html";
    }

    public String getPORTAL_LINK() {
        return PORTAL_LINK;
    }

    public String getMEMBER_PORTAL_LINK() {
        return MEMBER_PORTAL_LINK;
    }

    public void setPosition(Integer position) {
        this.mPosition = position;
    }

    public Integer getPosition() {
        return mPosition;
    }

    public String getMEMBER_LOGO_LINK() {
        return MEMBER_LOGO_LINK;
    }


    /**
     * A non-static inner class, so its constructor parses with the enclosing Post's inherited
     * JsonParser helpers and each Company is tied to that Post instance.
     */
    public class Company implements Serializable {
        private Integer mNewCompanyId;
        private String mLogo;
        private String mCompanyName;
        private String mWebsite;
        private Boolean mActive;

        Company(JSONObject jObjCompany) throws JSONException {
            mNewCompanyId = getJsonInteger(jObjCompany, "new_company_id");
            mLogo = getJsonString(jObjCompany, "logo");
            mCompanyName = getJsonString(jObjCompany, "company_name");
            mWebsite = getJsonString(jObjCompany, "website");
            mActive = getJsonBoolean(jObjCompany, "active");
        }

        public Integer getNewCompanyId() {
            return mNewCompanyId;
        }


        public String getLogo() {
            return mLogo;
        }


        public String getCompanyName() {
            return mCompanyName;
        }


        public String getWebsite() {
            return mWebsite;
        }


        public Boolean getActive() {
            return mActive;
        }
    }
}
