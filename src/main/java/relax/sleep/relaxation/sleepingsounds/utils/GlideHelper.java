package relax.sleep.relaxation.sleepingsounds.utils;

import com.bumptech.glide.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;
import com.tencent.shadow.core.runtime.ShadowActivity;

public final class GlideHelper {

    @Deprecated
    public static AppRequestManager getRequestManager(ShadowActivity context) {
        // The cast throws ClassCastException unless the returned manager is an AppRequestManager.
        return (AppRequestManager) Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwww(context);
    }

}
