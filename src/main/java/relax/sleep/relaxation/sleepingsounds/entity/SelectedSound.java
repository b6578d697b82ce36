package relax.sleep.relaxation.sleepingsounds.entity;

import java.util.List;

/**
 * A saved mix of a scene, stored as JSON under the scene's key.
 */
public class SelectedSound {
    private List<SoundSave> sounds;

    public SelectedSound(List<SoundSave> sounds) {
        this.sounds = sounds;
    }

    public List<SoundSave> getSounds() {
        return sounds;
    }
}
