package unnamed;

/** Posted by the notification's timer action: the timer screen opens. */
public class MixerEvent {
}
