/*
 * Gson fills these string fields from the server's JSON, with snake_case keys mapped through
 * @SerializedName, and there are no setters. It implements Serializable so it can travel in an
 * Intent extra, and since every field is a String, the whole object serializes with no further
 * work.
 */
package com.daltalor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment request waiting for this user, from get_pending_payment_requests; passed to SenderDetail.
 */
public class PendingModel implements Serializable {
    private String id;
    @SerializedName("from_user_id")
    private String fromUserId;
    @SerializedName("to_user_id")
    private String toUserId;
    /**
     * The amount is kept as the text the server sent, so callers have to parse it before doing any
     * arithmetic.
     */
    private String amount;
    private String fname;
    private String lname;
    @SerializedName("transaction_date")
    private String transactionDate;
    @SerializedName("pic_path")
    private String picPath;

    public String getId() {
        return id;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getAmount() {
        return amount;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getPicPath() {
        return picPath;
    }
}
