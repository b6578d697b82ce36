package relax.sleep.relaxation.sleepingsounds;

import com.zhengo.zhengo.sleep.R;

/**
 * View ids looked up by the screens.
 */
public final class ViewIds {
    public static final int action_back = R.id.action_back;
    public static final int background = R.id.background;
    public static final int cancel_iv = R.id.cancel_iv;
    public static final int complete_iv = R.id.complete_iv;
    public static final int go_to_settings_btn = R.id.go_to_settings_btn;
    public static final int mark_tv = R.id.mark_tv;
    public static final int more_apps_recycler_view = R.id.more_apps_recycler_view;
    public static final int name_et = R.id.name_et;
    public static final int recycler_view = R.id.recycler_view;
    public static final int set_timer_tv = R.id.set_timer_tv;
    public static final int sound_iv1 = R.id.sound_iv1;
    public static final int sound_iv2 = R.id.sound_iv2;
    public static final int sound_iv3 = R.id.sound_iv3;
    public static final int splash_iv = R.id.splash_iv;
    public static final int stat_stop_iv = R.id.stat_stop_iv;
    public static final int timer_group = R.id.timer_group;
    public static final int timer_tv = R.id.timer_tv;
    public static final int title_tv = R.id.title_tv;

    private ViewIds() {
    }
}
