package relax.sleep.relaxation.sleepingsounds.entity;

/**
 * One sound of a saved mix (JSON through Gson): its stable key and its volume.
 */
public class SoundSave {
    private String name;
    private float volume;

    public SoundSave(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
