package unnamed;

/** Posted by the notification's play/pause action. */
public class PlayPauseEvent {
}
