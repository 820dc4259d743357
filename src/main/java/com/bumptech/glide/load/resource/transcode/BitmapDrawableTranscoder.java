/*
 * Turns a loaded resource into a lazily built drawable resource tied to one Resources object,
 * which is held from construction and reused for every transcode call.
 */
package com.bumptech.glide.load.resource.transcode;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import android.content.res.Resources;

import com.bumptech.glide.util.Preconditions;

/**
 * Converts a {@link Resource} with the held {@link Resources}.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder {

    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // A null Resources fails here, at construction, rather than on the first transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource loaded, Options options) {
        // Conversion is delegated to LazyBitmapDrawableResource.obtain with the held resources;
        // options are not read.
        return LazyBitmapDrawableResource.obtain(resources, loaded);
    }
}
