/*
 * Holds one theme entry (index, name, three flags, style index and label) and carries it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must read and write
 * the fields in the same order, with each boolean sent as one byte.
 */
package qualeren.mobi.calcflat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelTheme implements Parcelable{
	private int themeIndex;
	private String themeName;
	/**
	 * flagA and flagB have no setters, so they are only ever true when read from a parcel that
	 * carried true.
	 */
	private boolean flagA = false;
	private boolean flagB = false;
	private boolean flagC = false;
	private int styleIndex;
	private String label;
	
	public ModelTheme(){
		
	}

	public ModelTheme(Parcel p) {
		themeIndex = p.readInt();
		themeName = p.readString();
		// Only a byte of exactly 1 reads as true; any other value gives false.
		flagA = p.readByte() == 1;
		flagB = p.readByte() == 1;
		flagC = p.readByte() == 1;
		styleIndex = p.readInt();
		label = p.readString();
	}

	public int getThemeIndex() {
		return themeIndex;
	}

	public String getThemeName() {
		return themeName;
	}

	public int getStyleIndex() {
		return styleIndex;
	}

	public void setThemeIndex(int themeIndex) {
		this.themeIndex = themeIndex;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	/**
	 * Android finds this public static field by name when it rebuilds a ModelTheme from a parcel.
	 */
	public static final Parcelable.Creator<ModelTheme> CREATOR = new Parcelable.Creator<ModelTheme>() {
		public ModelTheme createFromParcel(Parcel p) {
			return new ModelTheme(p);
		}

		public ModelTheme[] newArray(int size) {
			return new ModelTheme[size];
		}
	};

	public void setFlagC(boolean flagC) {
		this.flagC = flagC;
	}

	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Field order must match the Parcel constructor exactly, or every value after the first
	 * mismatch is read into the wrong field.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(themeIndex);
		out.writeString(themeName);
		out.writeByte((byte) (flagA ? 1 : 0));
		out.writeByte((byte) (flagB ? 1 : 0));
		out.writeByte((byte) (flagC ? 1 : 0));
		out.writeInt(styleIndex);
		out.writeString(label);
	}
}
