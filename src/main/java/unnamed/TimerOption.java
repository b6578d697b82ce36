package unnamed;

/** The sleep-timer choice tapped in SetTimerActivity: 0 none, 1..10 presets, 11 custom. */
public class TimerOption {
    public int value;
}
