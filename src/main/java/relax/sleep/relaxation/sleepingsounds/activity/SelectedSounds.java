package relax.sleep.relaxation.sleepingsounds.activity;

import java.util.ArrayList;

import relax.sleep.relaxation.sleepingsounds.entity.Sound;

/**
 * The sounds playing in the open scene, shared by the scene screen and its sound picker. Each
 * entry owns its player.
 */
public final class SelectedSounds {
    private static final ArrayList<Sound> SOUNDS = new ArrayList<>();

    private SelectedSounds() {
    }

    public static ArrayList<Sound> list() {
        return SOUNDS;
    }
}
