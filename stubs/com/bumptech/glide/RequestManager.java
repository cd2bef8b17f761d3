/*
 * Stand-in for Glide's RequestManager: the members this app calls.
 */
package com.bumptech.glide;

public class RequestManager {

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(resourceId);
    }
}
