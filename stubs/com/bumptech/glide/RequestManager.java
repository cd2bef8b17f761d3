package com.bumptech.glide;

/**
 * Stand-in for Glide's RequestManager: the members this app calls.
 */
public class RequestManager {

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(resourceId);
    }
}
