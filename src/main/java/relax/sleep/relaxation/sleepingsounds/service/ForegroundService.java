/*
 * Keeps a playback notification in the foreground while sounds run, and rebuilds it whenever the
 * play state or tap target changes. showNotification picks one of three builds by SDK level. Below
 * O it uses a compat builder with custom RemoteViews. From O to below S it uses a low-importance
 * channel with the same views. From S on it uses a MediaStyle notification with one play/pause
 * action tied to a MediaSession. Every branch posts under id 1000, so each call replaces the same
 * notification. onStartCommand reads boolean extras to choose the state or to stop.
 */
package relax.sleep.relaxation.sleepingsounds.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import android.app.Service;
import com.zhengo.zhengo.sleep.R;

import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;
import relax.sleep.relaxation.sleepingsounds.activity.MainSoundActivity;

import unnamed.Logger2;

public class ForegroundService extends Service {
    /** One session for the service's life, released in onDestroy. */
    private MediaSession mMediaSession;

    /**
     * Wires the four buttons of the custom layout to broadcasts that NotificationReceiver handles.
     * All four share request code 0x0A. They still yield separate PendingIntents because
     * PendingIntent matching compares the intent action, and each action differs.
     */
    private void bindControlButtons(final RemoteViews remoteViews) {
        // 设置定时监听事件
        {
            Intent intent = new Intent();
            intent.setAction("com.zhengo.zhengo.sleep.timer");
            PendingIntent pendingIntentTimer = PendingIntent.getBroadcast(this, 0x0A, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.timer_iv, pendingIntentTimer);
        }

        // 设置play按钮监听事件
        {
            Intent intent = new Intent();
            intent.setAction("com.zhengo.zhengo.sleep.playpause");
            PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(this, 0x0A, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.play_pause_iv, pendingIntentPlay);
        }

        // 设置close按钮监听事件
        {
            Intent targetIntent = new Intent();
            targetIntent.setAction("com.zhengo.zhengo.sleep.close");
            PendingIntent pendingIntentClose = PendingIntent.getBroadcast(this, 0x0A, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.close_iv, pendingIntentClose);
        }

        // 设置button_group事件
        {
            Intent targetIntent = new Intent();
            targetIntent.setAction("com.zhengo.zhengo.sleep.group");
            PendingIntent notificationButtonPendingIntent = PendingIntent.getBroadcast(this, 0x0A, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.group, notificationButtonPendingIntent);
        }
    }

    private void showNotification(boolean isPause, boolean returnToMainSound) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A flags value of 0 is accepted here only because this branch runs below O. The S
            // branch must pass FLAG_IMMUTABLE, since Android 12 requires an explicit mutability
            // flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);

            // A paused state gets the notifycation_start layout, and a playing state gets
            // notifycation. The button ids bound next must exist in both layouts.
            RemoteViews remoteViews = new RemoteViews(this.getPackageName(), (isPause ? R.layout.notifycation_start : R.layout.notifycation));
            bindControlButtons(remoteViews);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(this.getString(R.string.app_name));
            builder.setSmallIcon(R.mipmap.ic_notification);
            builder.setContent(remoteViews);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            // Id 1000 is shared with the other branches, so each call replaces the notification
            // instead of adding a second one.
            startForeground(1000, builder.build());
        } else {
            // This channel id must match the one given to both builders below. IMPORTANCE_LOW
            // keeps updates silent. Creating a channel that already exists does not change its
            // importance.
            NotificationChannel channel = new NotificationChannel("relax.sleep.sleepsounds", "真享睡眠", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            // Below S the custom RemoteViews carry all four buttons. From S on only the play/pause
            // action is offered, so the timer, close and group broadcasts are not reachable there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                RemoteViews remoteViews = new RemoteViews(this.getPackageName(), (isPause ? R.layout.notifycation_start : R.layout.notifycation));
                bindControlButtons(remoteViews);

                Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

                Notification notification = new Notification.Builder(this.getApplicationContext(), "relax.sleep.sleepsounds").
                        setCustomContentView(remoteViews).
                        setChannelId("relax.sleep.sleepsounds").
                        setContentTitle(this.getString(R.string.app_name)).
                        setSmallIcon(R.mipmap.ic_notification).
                        setLargeIcon(largeIcon).
                        build();

                Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The tap target is assigned on the built notification's field rather than through
                // the builder. It always opens MainActivity in this branch, whatever
                // returnToMainSound says.
                notification.contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);

                startForeground(1000, notification);
            } else {
                try {
                    // The session is created once and reused by later calls. If construction
                    // throws, it stays null and the MediaStyle below gets no session token.
                    if (mMediaSession == null) mMediaSession = new MediaSession(this, "真享睡眠");
                } catch (Exception e) {
                    mMediaSession = null;
                }

                Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification_background);

                Intent intent = new Intent();
                intent.setAction("com.zhengo.zhengo.sleep.playpause");
                // This reuses the play/pause action and request code of the RemoteViews button.
                // NotificationReceiver therefore handles a tap here exactly as it handles the
                // older button.
                PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(this, 0x0A, intent, PendingIntent.FLAG_IMMUTABLE);

                // With isPause true the single action shows the play icon and "Play", and the text
                // reads the pausing string. With false it shows the stop icon and "Pause".
                // setShowActionsInCompactView(0) keeps that action visible when collapsed.
                Notification notification = new Notification.Builder(this.getApplicationContext(), "relax.sleep.sleepsounds").
                        setVisibility(Notification.VISIBILITY_PUBLIC).
                        setSmallIcon(R.mipmap.ic_notification).
                        addAction(isPause ? R.mipmap.ic_play3 : R.mipmap.ic_stop, isPause ? "Play" : "Pause", pendingIntentPlay).
                        setStyle(new Notification.MediaStyle().
                                setShowActionsInCompactView(0).
                                setMediaSession((mMediaSession != null) ? mMediaSession.getSessionToken() : null)).
                        setContentTitle(this.getString(R.string.app_name)).
                        setContentText(this.getString(isPause ? R.string.pausing : R.string.playing)).
                        setLargeIcon(largeIcon).
                        build();

                // returnToMainSound chooses the tap target. CLEAR_TOP with SINGLE_TOP brings an
                // existing instance forward instead of stacking a new one.
                Intent contentIntent = new Intent(this.getApplicationContext(), (returnToMainSound ? MainSoundActivity.class : MainActivity.class));
                contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notification.contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);

                // Exceptions from startForeground are dropped in this branch, so onStartCommand's
                // fallback never runs for them.
                try {
                    startForeground(1000, notification);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger2.log("onCreate");

        try {
            showNotification(false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the session kept across showNotification calls. Without this, a service restart
        // would create a fresh one while the old one stays held.
        if (mMediaSession != null) mMediaSession.release();

        Logger2.log("onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.log("onStartCommand");

        try {
            if (intent != null) {
                if (intent.getBooleanExtra("extra_stop", false)) {
                    showNotification(false, false);
                    // The notification is refreshed before stopping so that startForeground is
                    // still called for this start request.
                    this.stopSelf();
                } else if (intent.getBooleanExtra("extra_start", false)) {
                    boolean isPause = intent.getBooleanExtra("extra_pause", false);
                    boolean returnToMainSound = intent.getBooleanExtra("extra_return_to_main_sound", false);

                    showNotification(isPause, returnToMainSound);
                } else {
                    boolean returnToMainSound = intent.getBooleanExtra("extra_return_to_main_sound", false);

                    showNotification(false, returnToMainSound);
                }
            } else {
                // A null intent arrives when the system restarts the service after killing it,
                // because the base implementation returns a sticky result.
                showNotification(false, false);
            }
        } catch (Exception e) {
            Logger2.logException(e.toString());

            // On any failure above, the default notification is posted once more and the service
            // stops itself.
            showNotification(false, false);
            this.stopSelf();
        }

        // The base implementation returns its sticky mode whatever flags it is given, so passing 1
        // here does not change the result.
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Binding is not supported; clients only start and stop the service through intents.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }
}
