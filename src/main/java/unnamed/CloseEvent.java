package unnamed;

/** Posted by the notification's close action: playback stops. */
public class CloseEvent {
}
