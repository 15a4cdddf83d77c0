/*
 * A Glide RequestBuilder subtype. Each override calls the parent and casts the result back, so
 * chained calls keep the GlideRequest type. transforms makes sure the request options are a
 * GlideOptions before applying the bitmap transformations.
 */
package com.syladex.fc.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link com.bumptech.glide.RequestBuilder} subclass generated for this application.
 *
 * <p>For an overview of generated API features see {@link com.bumptech.glide.request.RequestOptions}.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
    /**
     * Package-private; GlideRequests.as creates instances.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        // If the mutable options are already GlideOptions, the transformations are applied to them
        // directly. Otherwise the current options are first copied into a fresh GlideOptions, and
        // that object becomes requestOptions.
        if (getMutableOptions() instanceof GlideOptions)
            requestOptions = ((GlideOptions)getMutableOptions()).transforms(transformations);
        else
            requestOptions = ((GlideOptions)(new GlideOptions()).apply(requestOptions)).transforms(transformations);
        return this;
    }
}
