package com.evvavo.sdk.android.datasource.jsonworkers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads a server answer whose JSON keys are the response's field names. An empty or unreadable
 * body throws JsonParseException.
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
        T result = GSON.fromJson(json, type);
        if (result == null) {
            throw new JsonParseException("Empty response");
        }
        return result;
    }
}
