/*
 * Carries one sale offer from the JSON that Gson fills into the private fields to any Android
 * component that receives it through a Parcel. The Parcel constructor and writeToParcel handle the
 * same eight fields in the same order, so a new field has to be added to both at the same
 * position. Outside code only reads the offer through the getters; nothing here changes it after
 * it is built.
 */
package relax.sleep.relaxation.sleepingsounds.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sale offer from the remote config key "promotion" (JSON read with Gson). JSON keys: id, flag
 * ("1" = active), title, msg, cta, detail, saved (the saving shown), skuId (the product on sale).
 */
public class Promotion implements Parcelable {
    /**
     * An int, so an offer whose JSON has no id reads as 0.
     */
    private int id;
    private String flag;
    private String title;
    private String msg;
    private String cta;
    private String detail;
    private String saved;
    private String skuId;

    /**
     * Reads in exactly the order writeToParcel writes; one field out of place would shift every
     * value after it into the wrong field.
     */
    protected Promotion(Parcel in) {
        id = in.readInt();
        flag = in.readString();
        title = in.readString();
        msg = in.readString();
        cta = in.readString();
        detail = in.readString();
        saved = in.readString();
        skuId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(flag);
        dest.writeString(title);
        dest.writeString(msg);
        dest.writeString(cta);
        dest.writeString(detail);
        dest.writeString(saved);
        dest.writeString(skuId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild a Promotion from a Parcel; newArray
     * only sizes an empty array.
     */
    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getFlag() {
        return flag;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getCta() {
        return cta;
    }

    public String getDetail() {
        return detail;
    }

    public String getSaved() {
        return saved;
    }

    public String getSkuId() {
        return skuId;
    }
}
