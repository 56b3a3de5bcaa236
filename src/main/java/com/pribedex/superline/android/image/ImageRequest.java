package com.pribedex.superline.android.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * A Glide request for a Drawable that also offers the app's shared option set. Made by
 * ImageLoader.load.
 */
public class ImageRequest extends RequestBuilder<Drawable> {

    ImageRequest(Glide glide, RequestManager requestManager, Context context) {
        super(glide, requestManager, Drawable.class, context);
    }

    @Override
    public ImageRequest load(Object model) {
        return (ImageRequest) super.load(model);
    }

    /**
     * The options of a full-screen photo preview: the whole image fitted into the view, shown
     * without a fade.
     */
    public ImageRequest applyDefaultOptions() {
        return (ImageRequest) fitCenter().dontAnimate();
    }
}
