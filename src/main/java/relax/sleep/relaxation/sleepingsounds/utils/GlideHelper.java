/*
 * Returns Glide's RequestManager bound to the given activity's lifecycle.
 */
package relax.sleep.relaxation.sleepingsounds.utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.app.Activity;

public final class GlideHelper {

    @Deprecated
    public static RequestManager getRequestManager(Activity context) {
        return Glide.with(context);
    }

}
