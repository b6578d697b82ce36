package relax.sleep.relaxation.sleepingsounds.utils;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty subclass, so everything it does comes from AppGlideModule.
 */
public final class MyAppGlideModule extends AppGlideModule
{
}
