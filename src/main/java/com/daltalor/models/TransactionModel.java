/*
 * A read-only Gson mapping of one transaction row. snake_case keys reach camelCase fields through
 * @SerializedName, and the unannotated fields take the JSON key of the same name. A key missing
 * from the row leaves its field null.
 */
package com.daltalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * One row of get_all_transactions.
 */
public class TransactionModel {
    /**
     * The code keeps both id and transaction_id, and they are separate fields.
     */
    private String id;
    @SerializedName("transaction_id")
    private String transactionId;
    @SerializedName("transaction_date")
    private String transactionDate;
    /**
     * Amount, type and status are raw strings, so any parsing or comparison happens wherever they
     * are read.
     */
    private String amount;
    @SerializedName("transaction_type")
    private String transactionType;
    @SerializedName("from_user_id")
    private String fromUserId;
    @SerializedName("payment_status")
    private String paymentStatus;
    @SerializedName("transaction_name")
    private String transactionName;

    public String getId() {
        return id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getTransactionName() {
        return transactionName;
    }
}
