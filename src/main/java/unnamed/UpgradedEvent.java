package unnamed;

/** Posted when the premium state was revoked: the More tab refreshes. */
public class UpgradedEvent {
}
