/*
 * Lets an album travel inside an Intent as a Parcelable. writeToParcel and the Parcel constructor
 * must use the same order: count, name, id, then the typed image list. Changing one without the
 * other corrupts every field after the change.
 */
package relax.sleep.relaxation.sleepingsounds.utils.customcover;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One album entry: name, id, image count and its images, newest first.
 */
public class ImageBucket implements Parcelable {

    public int imageCount;
    public String bucketName;
    /**
     * When empty, AlbumActivity sends images to the detail screen instead of this id.
     */
    public String bucketId;
    public ArrayList<ImageItem> images;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.imageCount);
        dest.writeString(this.bucketName);
        dest.writeString(this.bucketId);
        dest.writeTypedList(this.images);
    }

    public ImageBucket() {
    }

    protected ImageBucket(Parcel in) {
        this.imageCount = in.readInt();
        this.bucketName = in.readString();
        this.bucketId = in.readString();
        // Each element is rebuilt through ImageItem.CREATOR, and a null list written by
        // writeTypedList reads back as null.
        this.images = in.createTypedArrayList(ImageItem.CREATOR);
    }

    public static final Creator<ImageBucket> CREATOR = new Creator<ImageBucket>() {
        @Override
        public ImageBucket createFromParcel(Parcel source) {
            return new ImageBucket(source);
        }

        @Override
        public ImageBucket[] newArray(int size) {
            return new ImageBucket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
