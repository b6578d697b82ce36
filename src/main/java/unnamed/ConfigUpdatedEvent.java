package unnamed;

/** Posted when the premium state or the remote config changed: ads are removed or screens refresh. */
public class ConfigUpdatedEvent {
}
