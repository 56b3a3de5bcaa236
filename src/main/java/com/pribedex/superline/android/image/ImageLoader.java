package com.pribedex.superline.android.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * The app's front for Glide: ImageLoader.with(context).load(model)... .into(view). A model may be
 * a url or file path, a resource id, or null (Glide then shows the error or placeholder).
 */
public class ImageLoader {
    private final Context context;
    private final RequestManager requestManager;

    private ImageLoader(Context context) {
        this.context = context;
        // Glide.with ties the requests to an activity's lifecycle when called on the main thread
        // with an activity, otherwise to the application's.
        this.requestManager = Glide.with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageRequest load(Object model) {
        return new ImageRequest(Glide.get(context), requestManager, context).load(model);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return requestManager.asBitmap();
    }

    /**
     * Loads into Glide's disk cache and hands back the cached file, e.g. asFile().load(url).submit().get().
     */
    public RequestBuilder<File> asFile() {
        return requestManager.asFile();
    }
}
