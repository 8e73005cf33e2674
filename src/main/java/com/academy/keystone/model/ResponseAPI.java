package com.academy.keystone.model;

/**
 * The portal's reply to a profile update (IApis.uploadImage), read by Gson.
 */
public class ResponseAPI {

    String status, message, message_cn;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_cn() {
        return message_cn;
    }
}
