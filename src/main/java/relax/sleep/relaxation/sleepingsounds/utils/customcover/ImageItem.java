/*
 * Holds one image's id, name and file path and lets it travel inside intents as a Parcelable. The
 * Parcel constructor reads the three fields in the order writeToParcel writes them. Only the path
 * has a getter in this class.
 */
package relax.sleep.relaxation.sleepingsounds.utils.customcover;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {

    private String id;
    private String name;
    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public ImageItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here, id, name, path, must match the private Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.path);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Private, so outside code can only rebuild an instance from a Parcel through CREATOR.
     */
    private ImageItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.path = in.readString();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

}
