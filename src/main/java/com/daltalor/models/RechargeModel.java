/*
 * A recharge centre row filled by Gson. Its field names match the JSON keys directly, so none of
 * them needs @SerializedName.
 */
package com.daltalor.models;

/**
 * A recharge centre from get_recharge_centers.
 */
public class RechargeModel {
    private String fname;
    private String lname;
    private String area;
    /**
     * Coordinates arrive as strings and must be parsed before they can be used as numbers.
     */
    private String lat;
    private String lng;

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getArea() {
        return area;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
