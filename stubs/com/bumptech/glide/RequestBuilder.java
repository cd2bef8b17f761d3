/*
 * Stand-in for Glide's RequestBuilder: the members this app calls. `into` puts the drawable on the view at once.
 */
package com.bumptech.glide;

import android.widget.ImageView;

public class RequestBuilder {
    private final Integer mResourceId;

    RequestBuilder(Integer resourceId) {
        mResourceId = resourceId;
    }

    public void into(ImageView view) {
        view.setImageResource(mResourceId);
    }
}
