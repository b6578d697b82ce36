package unnamed;

/** Posted when a sound's state changed: the mixer list redraws. */
public class RefreshEvent {
}
