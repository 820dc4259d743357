/*
 * Registers two loaders with Glide: a StreamModel is decoded from an InputStream, and a
 * DrawableModel is turned into a Drawable, each through its own loader factory.
 */
package com.calculator.vault.glide;

import drawableloader.DrawableModelLoaderFactory;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public class MyAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(streamloader.StreamModel.class, InputStream.class, new streamloader.StreamModelLoaderFactory());
        registry.append(drawableloader.DrawableModel.class, Drawable.class, new DrawableModelLoaderFactory());
    }
}
