package unnamed;

/** Posted when the user saved the current mix as a new scene: its name and cover. */
public class CustomSoundEvent {
    private final String name;
    /** 0..6 a built-in cover, 7 the image at imagePath. */
    private final int imageIndex;
    private final String imagePath;

    public CustomSoundEvent(String name, int imageIndex, String imagePath) {
        this.name = name;
        this.imageIndex = imageIndex;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public String getImagePath() {
        return imagePath;
    }
}
