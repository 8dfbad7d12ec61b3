package com.daltalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * A notification from get_notifications.
 */
public class NotificationModel {
    private String id;
    @SerializedName("send_on")
    private String sendOn;
    @SerializedName("notification_type")
    private String notificationType;
    @SerializedName("is_read")
    private String isRead;
    private String message;

    public String getId() {
        return id;
    }

    public String getSendOn() {
        return sendOn;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Two notifications are the same when their ids are, so a row sent on two pages shows once.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof NotificationModel && id != null && id.equals(((NotificationModel) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
