package unnamed;

/**
 * Names of the settings kept by PrefsHelper. A name set from another one is the same setting.
 */
public final class PrefKeys {
    public static final String LAUNCH_COUNT = "launchCount";
    public static final String FIRST_LAUNCH_TIME = "firstOpenTime";
    /** The lifetime purchase; App re-applies it under this raw name. */
    public static final String PREMIUM_LIFETIME = "premium_lifetime";
    public static final String PREMIUM_GRANTED = PREMIUM_LIFETIME;
    public static final String PREF_IS_LIFETIME_MEMBER = PREMIUM_LIFETIME;
    public static final String RATE_DONE = "rate_done";
    /** Set when the store page was opened to rate the app; grants nothing. */
    public static final String UPGRADE_USER = "store_page_opened";
    public static final String RATE_DISABLED = "rate_disabled";
    public static final String RATE_LAST_SHOWN = "rate_last_shown";
    public static final String RATE_PROMPT_COUNT = "rate_prompt_count";
    public static final String USED_TIMES = "used_times";
    public static final String PREMIUM_DIALOG_HIDDEN = "premium_dialog_hidden";
    public static final String PROMOTION_ID = "promotion_id";
    public static final String PROMOTION_HIDDEN = "promotion_hidden";
    public static final String SHOW_CUSTOM_GUIDE = "show_custom_guide";
    public static final String TIMER_END = "timer_end";
    public static final String TIMER_DURATION = "timer_duration";

    private PrefKeys() {
    }
}
