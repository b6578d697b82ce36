/*
 * Turns taps on the playback notification into app actions. onReceive matches the broadcast action
 * against four fixed strings, the same ones ForegroundService puts on its notification buttons.
 * Three of them post an event on the default EventBus for whatever subscribes. The fourth opens a
 * screen. The timer and group taps first collapse the notification shade.
 */
package relax.sleep.relaxation.sleepingsounds.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;
import relax.sleep.relaxation.sleepingsounds.activity.MainSoundActivity;

import unnamed.CloseEvent;
import unnamed.Logger2;
import unnamed.MixerEvent;
import unnamed.PlayPauseEvent;

public class NotificationReceiver extends BroadcastReceiver {
    // Collapses the notification shade through the hidden status bar service
    private void collapseStatusBar(Context context) {
        try {
            // The service is looked up by name and collapsePanels is called by reflection. Any
            // failure, such as a missing method or a denied call, is caught and logged. The caller
            // then goes on to post its event or start its activity anyway.
            Object statusBarService = context.getSystemService("statusbar");
            statusBarService.getClass().getMethod("collapsePanels").invoke(statusBarService);
        } catch (Exception e) {
            Logger2.logError(e.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logOnReceive();

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Logger2.logFormat("action: ", action);

        if (action == null) {
            return;
        }

        // An action that matches no case is ignored. Renaming an action here without renaming it
        // in ForegroundService leaves that button without a handler.
        switch (action) {
            case "com.zhengo.zhengo.sleep.timer":
                collapseStatusBar(context);
                EventBus.getDefault().post(new MixerEvent());
                break;

            case "com.zhengo.zhengo.sleep.playpause":
                EventBus.getDefault().post(new PlayPauseEvent());
                break;

            case "com.zhengo.zhengo.sleep.group":
                collapseStatusBar(context);

                // The static flag picks the target: when a scene player is open, the tap returns
                // to MainSoundActivity; otherwise it opens MainActivity in a new task.
                if (MainActivity.isScenePlayerOpen) { // 在MainActivity内启动
                    Intent intentMainSound = new Intent(context, MainSoundActivity.class);
                    // A receiver's context is not an activity, so starting an activity from here
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    // CLEAR_TOP with SINGLE_TOP brings the open player forward instead of a new,
                    // empty one whose close would stop the sounds.
                    intentMainSound.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intentMainSound);
                } else {
                    Intent intentMainActivity = new Intent(context, MainActivity.class);
                    intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentMainActivity);
                }
                break;

            case "com.zhengo.zhengo.sleep.close":
                EventBus.getDefault().post(new CloseEvent());
                break;
        }
    }
}
