package relax.sleep.relaxation.sleepingsounds.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

import relax.sleep.relaxation.sleepingsounds.App;

import unnamed.ConfigUpdatedEvent;
import unnamed.Logger2;
import unnamed.PrefKeys;

public class AppHelper
{

    public static void vibrate()
    {
        Vibrator v = (Vibrator) App.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (v != null)
        {
            // The 20 ms duration gives a short tick.
            v.vibrate(20);
        }
    }

    public static void setStatusBarPadding(final ViewGroup viewGroup, Activity activity)
    {
        if (viewGroup == null)
        {
            return;
        }

        // Below KitKat nothing changes, so the view keeps its padding and the status bar stays
        // opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int statusHeight = getStatusBarHeight(activity);

            // A zero height means the status_bar_height dimen was not found; the method then
            // leaves both the padding and the window flag unchanged.
            if (statusHeight <= 0)
            {
                return;
            }

            // This overwrites every existing padding, so left, right and bottom become 0.
            viewGroup.setPadding(0, statusHeight, 0, 0);

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setTranslucentStatusBar(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void sendFeedbackEmail(Activity activity)
    {
        try
        {
            // ACTION_SENDTO with a mailto URI targets email apps only; if none exists,
            // startActivity throws and the catch shows a toast instead.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:support@mail.example"));
            // For example, the subject reads "<app name> feedback(1.0 Pixel7 14)".
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(com.zhengo.zhengo.sleep.R.string.app_name) + " feedback" + getBracketedDeviceInfo());
            intent.putExtra(Intent.EXTRA_TEXT, "");
            activity.startActivity(intent);
        } catch (Exception e)
        {
            Logger2.error(e.toString());
            ToastUtils.show(activity.getString(com.zhengo.zhengo.sleep.R.string.send_email_to));
        }
    }

    public static void sendTranslationEmail(Activity activity)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:support@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Translation for Sleep Sounds");
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(com.zhengo.zhengo.sleep.R.string.help_translate_msg));
            activity.startActivity(intent);
        } catch (Exception e)
        {
            Logger2.error(e.toString());
            ToastUtils.show(activity.getString(com.zhengo.zhengo.sleep.R.string.send_email_to));
        }
    }

    static public void openMarketDetails(String appPackageName)
    {
        try
        {
            String googlePlay = "com.android.vending";

            // A null launch intent makes setComponent throw a NullPointerException, which the
            // catch swallows so the plain market intent runs instead.
            Intent intent = App.getAppContext().getPackageManager().getLaunchIntentForPackage(googlePlay);

            intent.setComponent(new ComponentName(googlePlay, "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setData(Uri.parse(("market://details?id=" + appPackageName)));
            App.getAppContext().startActivity(intent);
            return;
        } catch (Exception e)
        {
            // Play Store app not usable, fall back to a plain market intent
        }

        try
        {
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the intent is started from the application context, not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getAppContext().startActivity(intent);
        } catch (Exception e)
        {
            ToastUtils.showLong(App.getAppContext().getString(com.zhengo.zhengo.sleep.R.string.launch_market_fail));
        }
    }

    static private void openMarketFallback(Activity activity, boolean listen)
    {
        try
        {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // The upgrade flag is set only after startActivity returns without throwing.
            PrefsHelper.putBoolean(PrefKeys.UPGRADE_USER, true);

            if (listen) {
                try {
                    PrefsHelper.putBoolean("upgrade_user", true);
                    // new Handler() binds to the calling thread's Looper and throws when there is
                    // none; the inner catch then prints the trace while the store stays open.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        EventBus.getDefault().post(new ConfigUpdatedEvent());
                    }, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e)
        {
            ToastUtils.showLong(activity.getString(com.zhengo.zhengo.sleep.R.string.launch_market_fail));
        }
    }

    static public void openUrl(Activity activity, String url)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        try
        {
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e)
        {
            Logger2.error(e.toString());
            ToastUtils.show(activity.getString(com.zhengo.zhengo.sleep.R.string.unknown_error));
        }
    }


    static public void openMarketView(Activity activity, boolean listen)
    {

        // Without a connection the method returns silently, with no toast and no preference
        // change.
        if (!ConnectivityUtils.isConnected(activity)) {
            return;
        }
        try
        {
            String googlePlay = "com.android.vending";
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(googlePlay);
            intent.setComponent(new ComponentName(googlePlay, "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setData(Uri.parse(("market://details?id=" + activity.getPackageName())));
            activity.startActivity(intent);
            PrefsHelper.putBoolean(PrefKeys.UPGRADE_USER, true);
            if (listen) {
                try {
                    PrefsHelper.putBoolean("upgrade_user", true);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {

                        EventBus.getDefault().post(new ConfigUpdatedEvent());
                    }, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning here keeps the fallback from opening a second store screen.
            return;
        } catch (Exception e)
        {
            // Play Store app not usable, fall back to a plain market intent
        }

        // Only reached when the direct Google Play launch threw, including a null launch intent.
        openMarketFallback(activity, listen);
    }

    public static String getAppVersionName()
    {
        PackageManager manager = App.getAppContext().getPackageManager();
        // Starts as "" so a missing package yields an empty string rather than an exception.
        String versionName = "";
        try
        {
            PackageInfo info = manager.getPackageInfo(App.getAppContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            Logger2.error(e.toString());
        }

        return versionName;
    }

    public static int getStatusBarHeight(Activity activity)
    {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the framework dimen does not exist, which the check below
        // treats as height 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
        {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    public static String getDeviceModel()
    {
        String model = Build.MODEL;

        if (model != null)
        {
            // The regex removes every whitespace run, so "Pixel 7 Pro" becomes "Pixel7Pro", which
            // keeps the device info space-separated into three fields.
            model = model.trim().replaceAll("\\s*", "");
        } else
        {
            model = "";
        }

        return model;
    }

    private static String getDeviceInfo()
    {
        try
        {
            // Yields version, model and OS release separated by single spaces, such as "2.3
            // SM-G991B 13"; any exception gives "" instead.
            return getAppVersionName() + " " + getDeviceModel() + " " + Build.VERSION.RELEASE;
        } catch (Exception e)
        {
            Logger2.error(e.toString());
        }

        return "";
    }

    public static String getBracketedDeviceInfo()
    {
        // With an empty device info the result is still "()".
        return ("(" + getDeviceInfo() + ")");
    }

    public static int dpToPx(float dp)
    {
        Resources resources = App.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 gives 27.5, plus 0.5 is 28.0, so 28 px.
        return (int) (px + 0.5f);
    }
}
