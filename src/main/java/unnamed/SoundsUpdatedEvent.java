package unnamed;

/** Posted when a scene's mix was saved: it is reloaded. */
public class SoundsUpdatedEvent {
}
