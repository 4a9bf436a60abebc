package com.evvavo.sdk.android.datasource;

/**
 * The server's session token; it lapses sessionTTL seconds after it was set.
 */
public class SessionTokenElement {
    private String token;
    private int ttl;
    private long setAt;

    public SessionTokenElement(String token, int ttl) {
        setToken(token);
        this.ttl = ttl;
    }

    /**
     * Null once the TTL has passed.
     */
    public String getSessionToken() {
        if (System.currentTimeMillis() - setAt >= ttl * 1000L) {
            return null;
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        setAt = System.currentTimeMillis();
    }

    public void setTTL(int ttl) {
        this.ttl = ttl;
    }
}
