/*
 * Subclasses ImageOptions only to narrow return types, so a chain of option calls keeps the
 * AppRequestOptions type from start to end. Each override forwards to the parent method and casts
 * what it returns. The class adds no fields, so all option values are held by the parent. Calls
 * can be chained in any order, for example centerCrop() then override(200, 100) then
 * setCacheable(false), with no casts at the call site.
 */
package relax.sleep.relaxation.sleepingsounds.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Wwwwwwwwwwwwwwwwwwwwww;
import com.bumptech.glide.load.Wwwwwwwwwwwwwwwwwwwwwwwwwww;
import com.bumptech.glide.load.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww;
import com.bumptech.glide.load.engine.Wwwwwwwwwwwwwwwwwwwwwwwww;
import com.bumptech.glide.load.resource.bitmap.Wwwwwwwwwwwwwwwwwwwwwwww;

import unnamed.BaseImageOptions;
import unnamed.ImageOptions;

/**
 * Each cast below succeeds only when the parent returns an object whose runtime class is this one;
 * otherwise it throws ClassCastException.
 */
public final class AppRequestOptions extends ImageOptions implements Cloneable {

    @Override
    public AppRequestOptions setResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.setResourceClass(resourceClass);
    }

    @Override
    public AppRequestOptions clone() {
        // The covariant return lets callers take a clone as AppRequestOptions without casting it
        // themselves.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions apply(BaseImageOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions setAnimated(boolean animate) {
        return (AppRequestOptions) super.setAnimated(animate);
    }

    @Override
    public AppRequestOptions transform(Wwwwwwwwwwwwwwwwwwwwww<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions setCacheable(boolean flag) {
        return (AppRequestOptions) super.setCacheable(flag);
    }

    @Override
    public AppRequestOptions thumbnail(float sizeMultiplier) {
        return (AppRequestOptions) super.thumbnail(sizeMultiplier);
    }

    @Override
    public AppRequestOptions setPriority(Wwwwwwwwwwwwwwwwwwwwwwwwwwwww priority) {
        return (AppRequestOptions) super.setPriority(priority);
    }

    @Override
    public <Y> AppRequestOptions set(Wwwwwwwwwwwwwwwwwwwwwwwwwww<Y> option, Y value) {
        // Y ties the value to the option's type parameter, so passing a value of the wrong type
        // fails at compile time.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions setRequestType(com.bumptech.glide.Wwwwwwwwwwwwwwwwwwwwwwwwwww requestType) {
        return (AppRequestOptions) super.setRequestType(requestType);
    }

    @Override
    public AppRequestOptions override(int size) {
        return (AppRequestOptions) super.override(size);
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    public AppRequestOptions lock() {
        // Unlike the other overrides, this one discards the parent's return value and returns this
        // same instance, so no cast is involved.
        super.lock();
        return this;
    }

    @Override
    public AppRequestOptions setDownsampleStrategy(Wwwwwwwwwwwwwwwwwwwwwwww strategy) {
        return (AppRequestOptions) super.setDownsampleStrategy(strategy);
    }

    @Override
    public AppRequestOptions setDiskCacheStrategy(Wwwwwwwwwwwwwwwwwwwwwwwww strategy) {
        return (AppRequestOptions) super.setDiskCacheStrategy(strategy);
    }
}
