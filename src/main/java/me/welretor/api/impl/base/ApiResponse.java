/*
 * A generic envelope that Gson fills from each answer, with ApiRequest.JsonParser binding T to the
 * requested value type. Fields missing from the JSON stay null, and errorCode stays 0.
 */
package me.welretor.api.impl.base;

import me.welretor.api.model.Confirmation;

/**
 * The server's answer envelope: {"value": ..., "message": ..., "errorCode": ..., "confirmation": ...}.
 */
public class ApiResponse<T> {

    private T value;
    private String message;
    private int errorCode;
    private Confirmation confirmation;

    public T getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Confirmation getConfirmation() {
        return confirmation;
    }
}
