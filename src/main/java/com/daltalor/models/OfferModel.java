/*
 * A read-only offer row filled by Gson. Each field stays null when the server leaves out its key,
 * since nothing here sets defaults.
 */
package com.daltalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * A store's offer from get_offers.
 */
public class OfferModel {
    @SerializedName("store_name")
    private String storeName;
    private String area;
    private String details;
    /**
     * This maps the server's own spelling of the key, which must stay as is for Gson to match it.
     */
    @SerializedName("tearms_and_conditions")
    private String termsAndConditions;

    public String getStoreName() {
        return storeName;
    }

    public String getArea() {
        return area;
    }

    public String getDetails() {
        return details;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }
}
