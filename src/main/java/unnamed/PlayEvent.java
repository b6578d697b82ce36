package unnamed;

/** Posted when the scene's sound selection changed: icons refresh and playback resumes. */
public class PlayEvent {
}
