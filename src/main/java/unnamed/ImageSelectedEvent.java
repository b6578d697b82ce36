package unnamed;

/** Posted when a picture was picked as a scene cover: the path of the app's copy. */
public class ImageSelectedEvent {
    private final String imagePath;

    public ImageSelectedEvent(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
