package relax.sleep.relaxation.sleepingsounds.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/** Sets a scene's cover as the background of a layout. */
public final class BackgroundUtils {

    public static void setResource(LinearLayout layout, Context context, int resId) {
        layout.setBackgroundResource(resId);
    }

    /** Loads an image file (decoded off the main thread, scaled to the layout) as the background. */
    public static void setImage(LinearLayout layout, Context context, String path) {
        Glide.with(context).load(path).centerCrop().into(new CustomViewTarget<LinearLayout, Drawable>(layout) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // an unreadable file leaves the layout's own background
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                view.setBackground(placeholder);
            }
        });
    }
}
