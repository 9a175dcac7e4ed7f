/*
 * One overlay image placed on a video: its file name, offset, size, start and end times, three
 * nine-float transform arrays, the stored surface size, a vertical item value and optional text
 * drawing state. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them. stickerBmp is never parcelled, so a restored item has no bitmap.
 */
package com.bradalio.newvideo.creator.element;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradalio.newvideo.creator.draft.TextDrawSaver;

public class MvVideoImage implements Parcelable {

	public String imageFileName;
	public int i_overlayX = 0;
	public int i_overlayY = 0;
	/**
	 * Start and end default to -1 until a time range is assigned.
	 */
	public float i_startMSec = -1;
	public float i_endMSec = -1;
	public int i_width = 0;
	public int i_height = 0;
	public Bitmap stickerBmp = null;
	public float[] trans = new float[9];//平移相关信息存在其中
	public float[] scale = new float[9];
	public float[] rotate = new float[9];
	public float storeSurfaceW, storeSurfaceH;
	public float itemY;
	public TextDrawSaver textDrawSaver;

	public static final Creator<MvVideoImage> CREATOR = new Creator<MvVideoImage>() {
		@Override
		public MvVideoImage createFromParcel(Parcel in) {
			return new MvVideoImage(in);
		}

		@Override
		public MvVideoImage[] newArray(int size) {
			return new MvVideoImage[size];
		}
	};

	public MvVideoImage() {
	};

	/**
	 * Protected so VideoGif can read these base fields first and then its own fields.
	 */
	protected MvVideoImage(Parcel in) {
		imageFileName = in.readString();
		i_overlayX = in.readInt();
		i_overlayY = in.readInt();
		i_startMSec = in.readFloat();
		i_endMSec = in.readFloat();
		i_width = in.readInt();
		i_height = in.readInt();
		// readFloatArray fills the existing nine-element array and throws if the parcelled array
		// has a different length, so the array sizes must stay at 9.
		in.readFloatArray(trans);
		in.readFloatArray(scale);
		in.readFloatArray(rotate);
		storeSurfaceW = in.readFloat();
		storeSurfaceH = in.readFloat();
		itemY = in.readFloat();
		// Reads with TextDrawSaver's class loader; a null written by writeParcelable comes back as
		// null.
		textDrawSaver = in.readParcelable(TextDrawSaver.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageFileName);
		dest.writeInt(i_overlayX);
		dest.writeInt(i_overlayY);
		dest.writeFloat(i_startMSec);
		dest.writeFloat(i_endMSec);
		dest.writeInt(i_width);
		dest.writeInt(i_height);
		dest.writeFloatArray(trans);
		dest.writeFloatArray(scale);
		dest.writeFloatArray(rotate);
		dest.writeFloat(storeSurfaceW);
		dest.writeFloat(storeSurfaceH);
		dest.writeFloat(itemY);
		dest.writeParcelable(textDrawSaver, flags);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Sticker:").append(imageFileName).append(" ST:").append(i_startMSec).append(" ET:").append(i_endMSec);
		sb.append(" x:").append(i_overlayX).append(" y:").append(i_overlayY).append(" w:").append(i_width)
				.append(" h:").append(i_height);
		return sb.toString();
	}

}
