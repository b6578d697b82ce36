package unnamed;

/** Posted when the screen turns off. */
public class ScreenOffEvent {
}
