package unnamed;

/** Posted when a scene in the list was opened. */
public class SoundClickEvent {
}
