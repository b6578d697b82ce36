package unnamed;

/** A sleep-timer choice (TimerOption code) and, for the custom choice 11, its duration. */
public class TimerEvent {
    private final int option;
    /** True when the timer screen was opened from the mixer tab. */
    private final boolean fromMixer;
    private long customMillis;

    public TimerEvent(int option, boolean fromMixer) {
        this.option = option;
        this.fromMixer = fromMixer;
    }

    public int getOption() {
        return option;
    }

    /** Whether the timer was set for the mixer (SoundFragment). */
    public boolean isFromMixer() {
        return fromMixer;
    }

    public long getCustomMillis() {
        return customMillis;
    }

    public void setCustomMillis(long customMillis) {
        this.customMillis = customMillis;
    }
}
