/*
 * Declares the read-only accessors a post-detail object exposes: its time, content, links,
 * company, post type, visit count and share URL, plus lists covering images, product ids,
 * descriptions and prices. It holds only method signatures, so all behaviour comes from the
 * implementing classes.
 */
package com.calterio.Interfaces;

import com.calterio.Contents.Content;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Posts.Post;

import java.util.List;

public interface IPostDetail {
    String getTime();
    Content getContent();
    String getPORTAL_LINK();
    String getLOGO_LINK();
    Post.Company getCompany();
    Integer getPostType();
    Integer getVisit();
    String getWhatsApp();
    List<String> getTotalImages();
    List<String> getTotalSubImages();
    List<Integer> getProductIDs();
    List<String> getTotalProductDescription();
    List<Double> getTotalProductPrices();
    List<String> getTotalSubImagesUrl();
    String getShareUrl();
    List<Image> getAllImageList();
}
