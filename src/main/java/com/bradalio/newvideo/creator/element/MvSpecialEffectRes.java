/*
 * Describes one special effect: the filter class or class name, a start/end show window, three
 * numeric parameters, a point size, a cycle length and theme data. The Parcel constructor and
 * writeToParcel save and restore a fixed subset of these fields in the same order. copyRes
 * duplicates the settings without the filter object. createInstance builds a new filter by
 * reflection and hands it these parameters plus a reference back to this resource. getIconBitmap
 * loads the icon from app resources or from assets, depending on the inherited icon type.
 */
package com.bradalio.newvideo.creator.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bradalio.newvideo.creator.effect.MvIEffectFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;
import com.bradalio.newvideo.creator.utils.BitmapUtils;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

public class MvSpecialEffectRes extends MvBaseRes implements Parcelable {

    /**
     * Used by createInstance only when filterClass is null; it is then resolved with
     * Class.forName, so it must be a fully qualified class name.
     */
    protected String filterClassName = null;
    protected Class filterClass = null;
    /**
     * Neither parcelled nor copied by copyRes, so a restored or copied resource has no filter
     * until setFilter is called.
     */
    protected GPUImageFilter filter = null;
    protected long startShowPosition = 0;// 显示时间点
    protected long endShowPosition = -1;
    protected int reserve1 = 0;
    protected int reserve2 = 0;
    protected float reserve3 = 0;
    protected float pointSize = 1.0f;
    /**
     * Starts at -1, as endShowPosition does, while startShowPosition starts at 0.
     */
    protected int cycleMs = -1;
    public int themeEffectId = -1;
    public Object themeItem = null;


    /**
     * Delegates to the Parcel constructor so unparcelling restores the same field sequence.
     */
    public static final Creator<MvSpecialEffectRes> CREATOR = new Creator<MvSpecialEffectRes>() {
        @Override
        public MvSpecialEffectRes createFromParcel(Parcel in) {
            return new MvSpecialEffectRes(in);
        }

        @Override
        public MvSpecialEffectRes[] newArray(int size) {
            return new MvSpecialEffectRes[size];
        }
    };

    public MvSpecialEffectRes() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either method alone
     * shifts every later value. Name, icon type, filter, themeItem and isFbAD are not restored
     * here and keep their defaults.
     */
    public MvSpecialEffectRes(Parcel in) {
        filterClassName = in.readString();
        startShowPosition = in.readLong();
        endShowPosition = in.readLong();
        reserve1 = in.readInt();
        reserve2 = in.readInt();
        reserve3 = in.readFloat();
        themeEffectId = in.readInt();
        iconFileName = in.readString();
        cycleMs = in.readInt();
        pointSize = in.readFloat();
        // Read last, as a Serializable, so a null or any Class written by writeToParcel comes back
        // as-is.
        filterClass = (Class) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in the Parcel constructor.
        dest.writeString(filterClassName);
        dest.writeLong(startShowPosition);
        dest.writeLong(endShowPosition);
        dest.writeInt(reserve1);
        dest.writeInt(reserve2);
        dest.writeFloat(reserve3);
        dest.writeInt(themeEffectId);
        dest.writeString(iconFileName);
        dest.writeInt(cycleMs);
        dest.writeFloat(pointSize);
        dest.writeSerializable(filterClass);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getFilterClassName() {
        return filterClassName;
    }

    public void setFilterClassName(String filterClassName) {
        this.filterClassName = filterClassName;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;

    }

    /**
     * Sets both ends together with no check that start is before end.
     */
    public  void setShowTimePositionSE(long start, long end){
        startShowPosition = start;
        endShowPosition = end;
    }


    public Class getFilterClass() {
        return filterClass;
    }

    public void setFilterClass(Class filterClass) {
        this.filterClass = filterClass;
    }

    public long getStartShowPosition() {
        return startShowPosition;
    }

    public long getEndShowPosition() {
        return endShowPosition;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    public float getReserve3() {
        return reserve3;
    }

    public void setReserve3(float reserve3) {
        this.reserve3 = reserve3;
    }

    @Override
    public String getIconFileName() {
        return iconFileName;
    }

    @Override
    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }


    public void setCycleMs(int cycleMs) {
        this.cycleMs = cycleMs;
    }

    public int getCycleMs() {
        return cycleMs;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
        Log.e("tag","ppp:"+pointSize);
    }

    protected String iconFileName;

    /**
     * 返回的是浅克隆
     */
    public MvSpecialEffectRes copyRes() {
        MvSpecialEffectRes info = new MvSpecialEffectRes();
        info.setName(getName());
        info.setIconFileName(getIconFileName());
        info.setIconType(getIconType());
        info.filterClassName = filterClassName;
        // Cleared so the copy never shares a live filter; a new one comes from createInstance or
        // setFilter.
        info.filter = null;
        info.startShowPosition = startShowPosition;
        info.endShowPosition = endShowPosition;
        info.reserve1 = reserve1;
        info.reserve2 = reserve2;
        info.reserve3 = reserve3;
        info.pointSize = pointSize;
        info.cycleMs = cycleMs;
        info.themeEffectId = themeEffectId;
        info.themeItem = themeItem;
        info.filterClass = filterClass;

        return info;
    }

    /**
     * A RES icon is loaded by getIconID and ignores iconFileName; any other type reads
     * iconFileName from assets, or returns null when no name is set.
     */
    public Bitmap getIconBitmap(Context context) {

        if (getIconType() == LocationType.RES) {
            return BitmapUtils.getImageFromResourceFile(context.getResources(), getIconID());
        }

        String image = getIconFileName();
        if (image == null) {
            return null;
        }

        return BitmapUtils.getImageFromAssetsFile(context.getResources(), image);
    }

    public void setStartShowPosition(long startShowPosition) {
        this.startShowPosition = startShowPosition;
    }

    public void setEndShowPosition(long endShowPosition) {
        this.endShowPosition = endShowPosition;
    }

    public boolean getIsFbAD() {
        return isFbAD;
    }

    private boolean isFbAD = false;

    /**
     * Returns null instead of throwing when the class cannot be loaded or instantiated, or does
     * not implement MvIEffectFilter. Class.forName(null) also fails, so a resource with neither
     * field set yields null.
     */
    public MvIEffectFilter createInstance() {
        MvIEffectFilter filter = null;

        try {
            // filterClass takes priority; for example, if both fields are set, filterClassName is
            // ignored.
            Class filterClass = this.filterClass != null ? this.filterClass : Class.forName(this.filterClassName);
            Class<MvIEffectFilter> interfaceClass = MvIEffectFilter.class;
            // Requires a public no-argument constructor; otherwise an exception is thrown and
            // caught below.
            Object targetObj = filterClass.newInstance();
            if (interfaceClass.isInstance(targetObj)) {
                filter = (MvIEffectFilter) targetObj;
                // pointSize is passed third and reserve3 fourth, the reverse of their field order
                // here.
                filter.setRevers(reserve1, reserve2, pointSize, reserve3);
                // Hands the filter this resource itself, not a copy, so later changes to it are
                // visible to the filter.
                filter.setFilterRes(this);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return filter;
    }
}
