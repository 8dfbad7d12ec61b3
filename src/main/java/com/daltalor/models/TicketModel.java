/*
 * Gson fills it from JSON. It implements Serializable so it can be put in an Intent extra, and all
 * its fields are Strings, so nothing else it holds needs to be serializable.
 */
package com.daltalor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A support ticket from get_tickets; passed to PreviousTicketDetailsActivity.
 */
public class TicketModel implements Serializable {
    @SerializedName("ticket_id")
    private String ticketId;
    private String subject;
    private String message;
    /**
     * The creation date and the status stay as the server's raw strings, with no parsing or check
     * here.
     */
    @SerializedName("date_of_creation")
    private String dateOfCreation;
    private String status;

    public String getTicketId() {
        return ticketId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getDateOfCreation() {
        return dateOfCreation;
    }

    public String getStatus() {
        return status;
    }
}
