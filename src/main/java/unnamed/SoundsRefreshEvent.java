package unnamed;

/** Posted when the scene list changed: it reloads and, unless skipped, scrolls to the top. */
public class SoundsRefreshEvent {
    private final boolean skipScroll;

    public SoundsRefreshEvent() {
        this(false);
    }

    public SoundsRefreshEvent(boolean skipScroll) {
        this.skipScroll = skipScroll;
    }

    public boolean shouldSkipScroll() {
        return skipScroll;
    }
}
