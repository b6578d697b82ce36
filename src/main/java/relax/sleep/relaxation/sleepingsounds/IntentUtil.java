/*
 * Static helpers that open the privacy policy or terms page in whichever app handles a web VIEW
 * intent.
 */
package relax.sleep.relaxation.sleepingsounds;

import android.content.Context;
import android.content.Intent;

import android.net.Uri;

public class IntentUtil {
    public static void openPrivacyPolicy(Context activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://policy.example/privacy.html"));
        // NEW_TASK lets a non-activity context, such as the application, start the viewer without
        // an exception.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openTermsOfService(Context activity){
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://policy.example/service.html"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
