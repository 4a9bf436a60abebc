package com.evvavo.sdk.android.datasource.jsonworkers;

import com.google.gson.Gson;

/**
 * Reads a server answer whose JSON keys are the response's field names. An unreadable body throws
 * JsonParseException; an empty one gives null.
 */
public class ResponseParser<T> {
    private static final Gson GSON = new Gson();

    private final String json;
    private final Class<T> type;

    protected ResponseParser(String json, Class<T> type) {
        this.json = json;
        this.type = type;
    }

    public T parse() {
        return GSON.fromJson(json, type);
    }
}
