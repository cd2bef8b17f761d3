/*
 * Stand-in for Glide (served only with androidx libraries that are not): the members this app calls.
 * `Glide.with(activity).load(resId).into(imageView)` puts that drawable on the view.
 */
package com.bumptech.glide;

import android.app.Activity;

public class Glide {

    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }
}
