package relax.sleep.relaxation.sleepingsounds.utils;

import unnamed.GlideModuleBase;

/**
 * Empty subclass, so everything it does comes from GlideModuleBase.
 */
public final class MyAppGlideModule extends GlideModuleBase
{
}
