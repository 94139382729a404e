/*
 * Models a post that lists downloadable files. After Post parses the shared fields, the
 * constructor reads parallel lists of ids, file names and download titles from "post_data". It
 * then picks the CDN or origin URL template by the post's cdn flag, and getDownload_LINK fills
 * that template's FILE and TITLE slots for one list position.
 */
package com.calterio.Posts;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPost extends Post {
    /**
     * These initializers run after Post's constructor returns, so mCompanyId is already parsed
     * when it is concatenated here.
     */
    private final String ORIGINAL_DOWNLOAD_LINK = "https://www.userfiles-host.example/userfiles/" + mCompanyId + "/download/FILE/TITLE";
    private final String CDN_DOWNLOAD_LINK = "https://cdn1.cdn-host.example/userfiles/" + mCompanyId + "/download/FILE/TITLE";
    private String DOWNLOAD_LINK;
    private List<Integer> mIds;
    private String mTitle;
    private List<String> mFiles;
    private List<String> mDownloadTitles;
    private Integer mExtra;

    public DownloadPost(JSONObject jObjSinglePost) throws JSONException {
        super(jObjSinglePost);

        JSONObject jObjPost = getJsonObject(jObjSinglePost, "post_data");

        mIds = getJsonIntegerList(jObjPost, "id");
        mTitle = getJsonString(jObjPost, "title");
        mFiles = getJsonStringList(jObjPost, "file");
        mDownloadTitles = getJsonStringList(jObjPost, "download_title");
        mExtra = getJsonInteger(jObjPost, "extra");

        DOWNLOAD_LINK = mCdn ? CDN_DOWNLOAD_LINK : ORIGINAL_DOWNLOAD_LINK;
    }


    public List<Integer> getIds() {
        return mIds;
    }

    /**
     * position indexes both mFiles and mDownloadTitles, so the two lists must line up; for
     * example, files ["a.pdf"] and titles ["Guide"] at 0 give .../download/a.pdf/Guide.
     */
    public String getDownload_LINK(int position) {
        return DOWNLOAD_LINK.replace("FILE", getFiles().get(position))
                .replace("TITLE", getDownloadTitles().get(position));
    }


    public Integer getExtra() {
        return mExtra;
    }


    public String getTitle() {
        return mTitle;
    }


    public List<String> getDownloadTitles() {
        return mDownloadTitles;
    }


    public List<String> getFiles() {
        return mFiles;
    }
}
