package relax.sleep.relaxation.sleepingsounds.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of the sound grid: either a category header or one sound.
 */
public class SoundSection extends SectionEntity<Sound> {

    public SoundSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SoundSection(Sound sound) {
        super(sound);
    }
}
