package relax.sleep.relaxation.sleepingsounds.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A scene of the scene list, stored by DeviceInfo. Presets keep their stable English title in
 * savedName and get a localised name and cover when listed; custom scenes keep a UUID in savedName
 * (the key of their saved mix), a user name and a cover (imageIndex 0..6, or 7 with imagePath).
 * itemType 1 marks the list's ad row, which is never stored.
 */
public class MainSound implements Parcelable, MultiItemEntity {
    /** Row id in DeviceInfo; null before insertion. */
    public Long id;
    public String name;
    public String savedName;
    public int resId;
    public int imageIndex;
    public String imagePath;
    /** Position in the scene list, 0-based. */
    private int index;
    public boolean isPreset;
    public int itemType;

    public MainSound() {
    }

    public MainSound(Long id, String name, String savedName, int resId, int imageIndex, String imagePath,
                     int index, boolean isPreset) {
        this.id = id;
        this.name = name;
        this.savedName = savedName;
        this.resId = resId;
        this.imageIndex = imageIndex;
        this.imagePath = imagePath;
        this.index = index;
        this.isPreset = isPreset;
    }

    protected MainSound(Parcel in) {
        id = in.readByte() == 0 ? null : in.readLong();
        name = in.readString();
        savedName = in.readString();
        resId = in.readInt();
        imageIndex = in.readInt();
        imagePath = in.readString();
        index = in.readInt();
        isPreset = in.readByte() != 0;
        itemType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(savedName);
        dest.writeInt(resId);
        dest.writeInt(imageIndex);
        dest.writeString(imagePath);
        dest.writeInt(index);
        dest.writeByte((byte) (isPreset ? 1 : 0));
        dest.writeInt(itemType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MainSound> CREATOR = new Creator<MainSound>() {
        @Override
        public MainSound createFromParcel(Parcel in) {
            return new MainSound(in);
        }

        @Override
        public MainSound[] newArray(int size) {
            return new MainSound[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean getPreset() {
        return isPreset;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        return "MainSound{id=" + id + ", " + savedName + ", name=" + name + ", index=" + index + ", preset=" + isPreset + "}";
    }
}
