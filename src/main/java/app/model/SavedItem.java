/*
 * A mutable record of an item's index, name, drawable id, tag and three flags, which can travel
 * through an Android Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * the same order. CREATOR is the entry point the platform uses to rebuild instances.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedItem implements Parcelable {
    private int index;
    private String name;
    private boolean selected = false;
    private boolean expanded = false;
    private boolean pinned = false;
    private int drawableId;
    private String tag;

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, string, three flag
     * bytes, int, string. Reordering or adding a field on one side only shifts every later read
     * onto the wrong bytes.
     */
    public SavedItem(Parcel in) {
        this.index = in.readInt();
        this.name = in.readString();
        // A flag is true only when its byte is exactly 1, matching the 1 or 0 written below.
        this.selected = (in.readByte() == 1);
        this.expanded = (in.readByte() == 1);
        this.pinned = (in.readByte() == 1);
        this.drawableId = in.readInt();
        this.tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.name);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeByte((byte) (this.expanded ? 1 : 0));
        dest.writeByte((byte) (this.pinned ? 1 : 0));
        dest.writeInt(this.drawableId);
        dest.writeString(this.tag);
    }

    /**
     * Leaves the numbers at 0, the strings null and the flags false.
     */
    public SavedItem() {

    }

    public static final Creator<SavedItem> CREATOR = new Creator<SavedItem>() {
        @Override
        public SavedItem createFromParcel(Parcel source) {
            return new SavedItem(source);
        }

        @Override
        public SavedItem[] newArray(int size) {
            return new SavedItem[size];
        }
    };
}
