/*
 * A plain Gson holder for one referral row: the invited phone number, when the invitation was
 * sent, its status and when it was acted on. Every value is kept as the server's string, with no
 * parsing.
 */
package com.daltalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * A referral invitation from get_my_referal_list.
 */
public class InviteModel {
    @SerializedName("to_user_phone")
    private String toUserPhone;
    /**
     * The key is spelled as the server sends it, so Gson can only fill this field while the
     * spelling matches.
     */
    @SerializedName("refered_on")
    private String referredOn;
    private String status;
    @SerializedName("action_on")
    private String actionOn;

    public String getToUserPhone() {
        return toUserPhone;
    }

    public String getReferredOn() {
        return referredOn;
    }

    public String getStatus() {
        return status;
    }

    public String getActionOn() {
        return actionOn;
    }
}
