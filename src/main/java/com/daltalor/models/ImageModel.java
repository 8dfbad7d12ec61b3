package com.daltalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * A store document or banner picture: an id and a server path once uploaded, or only a local file
 * path while it waits to be sent.
 */
public class ImageModel {
    private String id;
    @SerializedName("doc_path")
    private String docPath;
    @SerializedName("banner_path")
    private String bannerPath;

    public String getId() {
        return id;
    }

    public String getDocPath() {
        return docPath;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    public String getBannerPath() {
        return bannerPath;
    }

    public void setBannerPath(String bannerPath) {
        this.bannerPath = bannerPath;
    }
}
