/*
 * Holds a media item's file details, pixel size, filter choice and crop, and turns the crop into
 * shown sizes and ratios. The crop is kept as two quads of four normalized (x, y) points. area is
 * in the source frame and showArea is in the shown frame, and which corner of its bounding box
 * each point sits on records the rotation and flip. setRotation, sethFlip and updateArea change
 * both quads together. getShowRadio, getCropSize, getShowWidth and getShowHeight read only area's
 * box, rotation, width and height. Every field except showArea goes through a Parcel.
 */
package com.bradalio.newvideo.creator.play;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import com.bradalio.newvideo.creator.utils.LogVideo;

public class BaseMedia implements Parcelable {
    private String name;
    private String path;
    private long mDate;
    private int size;
    private long duration;
    private int width;
    private int height;

    private GPUFilterType filterType = GPUFilterType.NOFILTER;

    //目前四个点的位置信息(x 轴,y轴 x点1  y点1)
    float[] area = new float[]{0, 1, 1, 1, 0, 0, 1, 0};
    /**
     * Same layout as area, but in the shown frame; the default points (0,1),(1,1),(0,0),(1,0) give
     * a box of (0,0)-(1,1). It is not written to the Parcel, so an item read back from one starts
     * again from this default.
     */
    float[] showArea = new float[]{0, 1, 1, 1, 0, 0, 1, 0};
    /**
     * In degrees. setRotation accepts only multiples of 90 and stores the angle reduced to the
     * range 0..359: 450 becomes 90, and -90 becomes 270.
     */
    int rotation;
    boolean hFlip;

    public BaseMedia() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change must be made on
     * both sides or every later value shifts. A null Parcel leaves every default in place.
     * readFloatArray fills the preallocated 8-slot area and needs the written array to have that
     * length.
     */
    protected BaseMedia(Parcel in) {
        if(in != null) {
            name = in.readString();
            path = in.readString();
            mDate = in.readLong();
            size = in.readInt();
            duration = in.readLong();
            width = in.readInt();
            height = in.readInt();
            hFlip = in.readInt() == 1;
            rotation = in.readInt();
            area = new float[8];
            in.readFloatArray(area);
            filterType = in.readParcelable(GPUFilterType.class.getClassLoader());
        }
    }

    /**
     * Builds a plain BaseMedia, cloning area and showArea so that crop edits on either object
     * leave the other alone; the strings and filterType are shared references. A subclass must
     * override this to keep its own type, as ImageMedia does.
     */
    public BaseMedia copy() {
        BaseMedia slideshow = new BaseMedia();
        slideshow.name = name;
        slideshow.path = path;
        slideshow.mDate = mDate;
        slideshow.size = size;
        slideshow.duration = duration;
        slideshow.width = width;
        slideshow.height = height;
        slideshow.hFlip = hFlip;
        slideshow.rotation = rotation;
        if (area != null) {
            slideshow.area = area.clone();
        }
        if (showArea != null) {
            slideshow.showArea = showArea.clone();
        }
        slideshow.filterType = filterType;
        return slideshow;
    }


    public static final Creator<BaseMedia> CREATOR = new Creator<BaseMedia>() {
        @Override
        public BaseMedia createFromParcel(Parcel in) {
            return new BaseMedia(in);
        }

        @Override
        public BaseMedia[] newArray(int size) {
            return new BaseMedia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(mDate);
        dest.writeInt(size);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(hFlip ? 1 : 0);
        dest.writeInt(rotation);
        dest.writeFloatArray(area);
        dest.writeParcelable(filterType, flags);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getmDate() {
        return mDate;
    }

    public void setmDate(long mDate) {
        this.mDate = mDate;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getNoCutDuration() {
        return duration;
    }

    /**
     * 裁剪的比例
     */
    public float getShowRadio() {
        // Width over height of the cropped picture in pixels: the box's share of each axis times
        // width and height, inverted at 90 or 270 because the picture is then shown on its side.
        // Example: 1920x1080 with a box 0.5 wide and 1 tall gives 960/1080 ≈ 0.889 at 0° and
        // 1080/960 = 1.125 at 90°. A missing or flat box falls back to width/height, or to 1 when
        // either side is unknown.
        RectF rectF = getAreaRect(area);
        if (rectF == null || !(rectF.width() > 0) || !(rectF.height() > 0)) {
            if (width > 0 && height > 0) {
                return width * 1.0f / height * 1.0f;
            }
            return 1.0f;
        }
        if (rotation != 90 && rotation != 270) {
            return width * rectF.width() / (height * rectF.height());
        } else {
            return height * rectF.height() / (width * rectF.width());
        }
    }

    /**
     * Returns {shown width, shown height} of the crop in pixels, with the axes swapped at 90 and
     * 270. For example, 1920x1080 with a box 0.5 by 1 at 90° gives {1080, 960}. A missing or flat
     * box returns the raw width and height, even when they are zero.
     */
    public float[] getCropSize() {
        float[] srcCropSize = new float[2];
        RectF rectF = getAreaRect(area);
        if (rectF == null || !(rectF.width() > 0) || !(rectF.height() > 0)) {
            srcCropSize[0] = width;
            srcCropSize[1] = height;
            return srcCropSize;
        }
        if (rotation == 90 || rotation == 270) {
            srcCropSize[0] = height * rectF.height();
            srcCropSize[1] = width * rectF.width();
        } else {
            srcCropSize[1] = height * rectF.height();
            srcCropSize[0] = width * rectF.width();
        }
        return srcCropSize;
    }


    /**
     * Unlike getShowRadio, this ignores how much of the frame the box covers. With a usable box it
     * returns the full-frame width/height, inverted at 90 or 270, so 1920x1080 at 90° gives
     * 0.5625. With a missing or flat box it returns the unrotated ratio, or 1 when either side is
     * not positive.
     */
    public float getCropModeShowRadio() {
        RectF rectF = getAreaRect(area);
        float radio;
        if (rectF == null || !(rectF.width() > 0) || !(rectF.height() > 0)) {
            if (width <= 0) return 1;
            if (height <= 0) return 1;
            radio = width;
            radio /= height;
        } else {
            if (rotation == 90 || rotation == 270) {
                radio = height;
                radio /= width;
            } else {
                radio = width;
                radio /= height;
            }
        }
        return radio;
    }

    //展示出真实播放时的视频宽度
    public int getShowWidth() {
        // Shown crop width in whole pixels, truncated toward zero; at 90 or 270 it comes from
        // height times the box's height. A missing or flat box gives width, or 1 when width is not
        // positive.
        RectF rectF = getAreaRect(area);
        if (rectF == null || !(rectF.width() > 0) || !(rectF.height() > 0)) {
            if (width > 0) return width;
            return 1;
        }
        if (rotation != 90 && rotation != 270) {
            return (int) (width * rectF.width());
        } else {
            return (int) (height * rectF.height());
        }
    }

    //展示出真实播放时的视频高度
    public int getShowHeight() {
        // Mirror of getShowWidth: height times the box height, or width times the box width at 90
        // or 270. For example, 1080 × 0.333 truncates to 359.
        RectF rectF = getAreaRect(area);
        if (rectF == null || !(rectF.width() > 0) || !(rectF.height() > 0)) {
            if (height > 0) return height;
            return 1;
        }
        if (rotation != 90 && rotation != 270) {
            return (int) (height * rectF.height());
        } else {
            return (int) (width * rectF.width());
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }


    /**
     * Toggles hFlip and mirrors both quads in place. area is mirrored about its own box centre, so
     * the box keeps its extent and only the corners its points sit on change. The mirror is
     * horizontal at 0 or 180 and vertical at 90 or 270, where the source axes are swapped against
     * the shown ones. showArea is always mirrored horizontally about 0.5. At 0° the default area
     * becomes (1,1),(0,1),(1,0),(0,0). Calling this twice restores both quads, up to float
     * rounding.
     */
    public void sethFlip() {
        hFlip = !hFlip;
        RectF rectF = getAreaRect(area);
        if (rectF == null) return;
        Matrix matrix = new Matrix();
        if (rotation == 90 || rotation == 270) {
            matrix.postScale(1, -1, rectF.centerX(), rectF.centerY());
        } else {
            matrix.postScale(-1, 1, rectF.centerX(), rectF.centerY());
        }
        matrix.mapPoints(area);

        Matrix showMatrix = new Matrix();
        showMatrix.postScale(-1, 1, 0.5f, 0.5f);
        showMatrix.mapPoints(showArea);
    }

    public boolean ishFlip() {
        return hFlip;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * The old angle is kept so that both quads turn by the difference. area's points are moved
     * around its unchanged box, and showArea is rotated about (0.5, 0.5) by new − old degrees.
     * When flipped it uses old − new instead, because the mirror reverses the sense of turning.
     * From 0 to 90 the default area becomes (1,1),(1,0),(0,1),(0,0). Setting the current angle
     * again leaves area as it is.
     */
    public void setRotation(final int rotation) {
        if (rotation % 90 != 0) return; //不满足90度不旋转
        float temRotation = this.rotation;
        this.rotation = ((rotation % 360) + 360) % 360;
        RectF rectF = getAreaRect(area);
        float[] points = setAreaRotation(temRotation, area, rectF);
        if (points != null) {
            area = points;
        }
        Matrix matrix = new Matrix();
        if (ishFlip()) {
            matrix.postRotate(temRotation - this.rotation, 0.5f, 0.5f);
        } else {
            matrix.postRotate(this.rotation - temRotation, 0.5f, 0.5f);
        }
        matrix.mapPoints(showArea);
    }

    /**
     * Returns a new array rather than editing area. It returns null when there is no box or when
     * the turn is zero quarters or four or more, and the caller then keeps the old area. A point
     * that is not exactly on a box corner is never assigned and stays at (0, 0) in the result.
     */
    private float[] setAreaRotation(float initRotation, float[] initPoints, RectF initRect) {
        if (initRect == null) return null;

        int p0 = getPointsLocation(initPoints[0], initPoints[1], initRect);
        int p1 = getPointsLocation(initPoints[2], initPoints[3], initRect);
        int p2 = getPointsLocation(initPoints[4], initPoints[5], initRect);
        int p3 = getPointsLocation(initPoints[6], initPoints[7], initRect);

        float[] points = new float[8];

        int deltaRotate = (int) ((this.rotation - initRotation) / 90);

        if (deltaRotate == 0 || deltaRotate >= 4 || deltaRotate <= -4) return null;

        setAreaValue(0, p0, deltaRotate, points, initRect);
        setAreaValue(1, p1, deltaRotate, points, initRect);
        setAreaValue(2, p2, deltaRotate, points, initRect);
        setAreaValue(3, p3, deltaRotate, points, initRect);
        return points;
    }

    /**
     * 根据点的位置和旋转角度，计算出各个点的相对坐标值
     *
     * @param pointPosition 需要设置的点是在area数组中的第几号位，值为0，1，2，3，代表area数组中的四个点
     * @param rectPosition  该点的绝对位置：0-左上，1-右上，2-右下，3-左下
     * @param deltaRotate   相对于原始的角度的旋转次数，1或-3为90°，2或-2为180°，3或-1为270°
     * @param points        四个点的float数组
     * @param rectF         裁剪框的绝对范围值
     */
    private void setAreaValue(int pointPosition, int rectPosition, int deltaRotate, float[] points, RectF rectF) {
        // Every branch follows one rule: the point moves from corner rectPosition to corner
        // (rectPosition − deltaRotate) mod 4. For example, with deltaRotate 1 the top-left corner
        // 0 goes to bottom-left 3. A rectPosition of −1, or any deltaRotate not listed, writes
        // nothing.
        if (rectPosition == 0) {  //rectF的left,top点（左上点）
            if (deltaRotate == 1 || deltaRotate == -3) {//旋转了90°
                points[pointPosition * 2] = rectF.left;
                points[pointPosition * 2 + 1] = rectF.bottom;
            } else if (deltaRotate == 2 || deltaRotate == -2) {//旋转了180°
                points[pointPosition * 2] = rectF.right;
                points[pointPosition * 2 + 1] = rectF.bottom;
            } else if (deltaRotate == 3 || deltaRotate == -1) {//旋转了270°
                points[pointPosition * 2] = rectF.right;
                points[pointPosition * 2 + 1] = rectF.top;
            }
        } else if (rectPosition == 1) {//rectF的right,top点（右上点）
            if (deltaRotate == 1 || deltaRotate == -3) {//旋转了90°
                points[pointPosition * 2] = rectF.left;
                points[pointPosition * 2 + 1] = rectF.top;
            } else if (deltaRotate == 2 || deltaRotate == -2) {//旋转了180°
                points[pointPosition * 2] = rectF.left;
                points[pointPosition * 2 + 1] = rectF.bottom;
            } else if (deltaRotate == 3 || deltaRotate == -1) {//旋转了270°
                points[pointPosition * 2] = rectF.right;
                points[pointPosition * 2 + 1] = rectF.bottom;
            }
        } else if (rectPosition == 2) {//rectF的right,bottom点（右下点）
            if (deltaRotate == 1 || deltaRotate == -3) {//旋转了90°
                points[pointPosition * 2] = rectF.right;
                points[pointPosition * 2 + 1] = rectF.top;
            } else if (deltaRotate == 2 || deltaRotate == -2) {//旋转了180°
                points[pointPosition * 2] = rectF.left;
                points[pointPosition * 2 + 1] = rectF.top;
            } else if (deltaRotate == 3 || deltaRotate == -1) {//旋转了270°
                points[pointPosition * 2] = rectF.left;
                points[pointPosition * 2 + 1] = rectF.bottom;
            }
        } else if (rectPosition == 3) {//rectF的left,bottom点（左下点）
            if (deltaRotate == 1 || deltaRotate == -3) {//旋转了90°
                points[pointPosition * 2] = rectF.right;
                points[pointPosition * 2 + 1] = rectF.bottom;
            } else if (deltaRotate == 2 || deltaRotate == -2) {//旋转了180°
                points[pointPosition * 2] = rectF.right;
                points[pointPosition * 2 + 1] = rectF.top;
            } else if (deltaRotate == 3 || deltaRotate == -1) {//旋转了270°
                points[pointPosition * 2] = rectF.left;
                points[pointPosition * 2 + 1] = rectF.top;
            }
        }
    }

    /**
     * Returns the live array, not a copy, so writes through it change this item's crop directly.
     */
    public float[] getArea() {
        return area;
    }

    /**
     * Ignores the current crop and builds a fresh full-frame quad, turned by −rotation about the
     * centre. If flipped, it is mirrored on the same axis sethFlip uses for area at that angle. At
     * 90° without flip the result is (1,1),(1,0),(0,1),(0,0), the same order setRotation gives the
     * default area.
     */
    public float[] getCropModeArea() {
        float[] temArea = new float[]{0, 1, 1, 1, 0, 0, 1, 0};
        Matrix matrix = new Matrix();
        matrix.postRotate(-rotation, 0.5f, 0.5f);
        if (hFlip) {
            if (rotation == 90 || rotation == 270) {
                matrix.postScale(1, -1, 0.5f, 0.5f);
            } else {
                matrix.postScale(-1, 1, 0.5f, 0.5f);
            }
        }
        matrix.mapPoints(temArea);
        return temArea;
    }

    /**
     * Axis-aligned bounding box of a quad, with top as the smaller y; the default quad gives
     * (0,0)-(1,1). Returns null unless the array holds exactly 8 values.
     */
    private RectF getAreaRect(float[] area) {
        if (area == null || area.length != 8) return null;
        float max_x = area[0], min_x = area[0], max_y = area[1], min_y = area[1];
        for (int i = 0; i < area.length; i++) {
            if (i % 2 == 0) {//是偶数：x点
                if (area[i] < min_x) {
                    min_x = area[i];
                }
                if (area[i] > max_x) {
                    max_x = area[i];
                }
            } else {//是奇数：y点
                if (area[i] < min_y) {
                    min_y = area[i];
                }
                if (area[i] > max_y) {
                    max_y = area[i];
                }
            }
        }
        return new RectF(min_x, min_y, max_x, max_y);
    }

    public RectF getShowAreaRect() {
        if (showArea == null || showArea.length != 8) return null;
        float max_x = showArea[0], min_x = showArea[0], max_y = showArea[1], min_y = showArea[1];
        for (int i = 0; i < showArea.length; i++) {
            if (i % 2 == 0) {//是偶数：x点
                if (showArea[i] < min_x) {
                    min_x = showArea[i];
                }
                if (showArea[i] > max_x) {
                    max_x = showArea[i];
                }
            } else {//是奇数：y点
                if (showArea[i] < min_y) {
                    min_y = showArea[i];
                }
                if (showArea[i] > max_y) {
                    max_y = showArea[i];
                }
            }
        }
        return new RectF(min_x, min_y, max_x, max_y);
    }

    /**
     * 根据初始的值，设置新的area值
     */
    public void updateArea(RectF newAreaRectF) {
        // newAreaRectF is in showArea's frame. Each showArea point is put on the same corner of
        // the new box that it held on the old box, so the point order that records rotation and
        // flip survives while the extent changes.
        if (newAreaRectF == null || newAreaRectF.width() == 0 || newAreaRectF.height() == 0)
            return;
        RectF initRectF = getShowAreaRect();
        if (initRectF == null) return;
        int p0 = getPointsLocation(showArea[0], showArea[1], initRectF);//记录第i个点的绝对位置
        int p1 = getPointsLocation(showArea[2], showArea[3], initRectF);//记录第i个点的绝对位置
        int p2 = getPointsLocation(showArea[4], showArea[5], initRectF);//记录第i个点的绝对位置
        int p3 = getPointsLocation(showArea[6], showArea[7], initRectF);//记录第i个点的绝对位置
        setAreaValue(0, p0, newAreaRectF, showArea);
        setAreaValue(1, p1, newAreaRectF, showArea);
        setAreaValue(2, p2, newAreaRectF, showArea);
        setAreaValue(3, p3, newAreaRectF, showArea);

        // showArea has to be updated first because it is the source here. It is turned back by
        // getRotateDistance quarter turns and mirrored back when flipped, and the box of the
        // result is the new box for area. At 90° without flip, a shown box of (0,0)-(0.5,1) maps
        // to the source box (0,0.5)-(1,1).
        Matrix matrix = new Matrix();
        matrix.postRotate(-(getRotateDistance()) * 90, 0.5f, 0.5f);
        if (hFlip) {
            matrix.postScale(-1, 1, 0.5f, 0.5f);
        }
        float[] temArea = new float[8];
        matrix.mapPoints(temArea, showArea);
        RectF newRectF = getAreaRect(temArea);
        RectF initRectF2 = getAreaRect(area);
        int ip0 = getPointsLocation(area[0], area[1], initRectF2);//记录第i个点的绝对位置
        int ip1 = getPointsLocation(area[2], area[3], initRectF2);//记录第i个点的绝对位置
        int ip2 = getPointsLocation(area[4], area[5], initRectF2);//记录第i个点的绝对位置
        int ip3 = getPointsLocation(area[6], area[7], initRectF2);//记录第i个点的绝对位置
        setAreaValue(0, ip0, newRectF, area);
        setAreaValue(1, ip1, newRectF, area);
        setAreaValue(2, ip2, newRectF, area);
        setAreaValue(3, ip3, newRectF, area);
    }

    //获取rotate旋转了多少次
    private int getRotateDistance() {
        // Finds which corner the first default point lands on after a flip alone, then after the
        // full turn and flip of getCropModeArea; the difference between the two corners is the
        // number of quarter turns. Without flip the result is rotation/90. With flip, 0 and 180
        // give 0 and 2, while 90 gives 3 and 270 gives 1. Any negative difference becomes 3.
        float[] initArea = new float[]{0, 1, 1, 1, 0, 0, 1, 0};
        Matrix matrix = new Matrix();
        float[] temArea = new float[8];
        if (hFlip) {
            matrix.postScale(-1, 1, 0.5f, 0.5f);
        }
        matrix.mapPoints(temArea, initArea);
        RectF initRectF = getAreaRect(temArea);
        int p1 = getPointsLocation(temArea[0], temArea[1], initRectF);

        Matrix matrix2 = new Matrix();
        temArea = new float[8];
        matrix2.postRotate(-rotation, 0.5f, 0.5f);//反向旋转
        if (hFlip) {
            if (rotation == 90 || rotation == 270) {
                matrix2.postScale(1, -1, 0.5f, 0.5f);
            } else {
                matrix2.postScale(-1, 1, 0.5f, 0.5f);
            }
        }
        matrix2.mapPoints(temArea, initArea);
        RectF rectF2 = getAreaRect(temArea);
        int p2 = getPointsLocation(temArea[0], temArea[1], rectF2);
        int temDp = p1 - p2;
        if (temDp < 0) temDp = 3;
        if (ishFlip()) {
            if (temDp != 0) {
                temDp = 4 - temDp;
            }
        }
        LogVideo.logE("tag", "getRotateDistance:p1:" + p1 + "   p2:" + p2 + "    dp :" + temDp);
        return temDp;
    }

    //从左上顺时针开始序号 0->3
    private int getPointsLocation(float x, float y, RectF initRectF) {
        // Compares coordinates with exact float equality. Every caller builds the box from the
        // same points it tests, so a point on a corner matches exactly. Returns −1 for a null box
        // or for a point on no corner.
        if (initRectF != null) {
            if (x == initRectF.left && y == initRectF.top) {
                return 0;
            } else if (x == initRectF.right && y == initRectF.top) {
                return 1;
            } else if (x == initRectF.right && y == initRectF.bottom) {
                return 2;
            } else if (x == initRectF.left && y == initRectF.bottom) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Puts point area_key (0..3) on corner rect_key of rectF, with corners numbered as in
     * getPointsLocation. An out-of-range area_key, an array whose length is not 8, or a rect_key
     * of −1 leaves the array unchanged.
     */
    private void setAreaValue(int area_key, int rect_key, RectF rectF, float[] area2) {
        if (area_key < 0 || area_key >= 4) return;
        if (area2 == null || area2.length != 8) return;
        if (rect_key == 0) {
            area2[area_key * 2] = rectF.left;
            area2[area_key * 2 + 1] = rectF.top;
        } else if (rect_key == 1) {
            area2[area_key * 2] = rectF.right;
            area2[area_key * 2 + 1] = rectF.top;
        } else if (rect_key == 2) {
            area2[area_key * 2] = rectF.right;
            area2[area_key * 2 + 1] = rectF.bottom;
        } else if (rect_key == 3) {
            area2[area_key * 2] = rectF.left;
            area2[area_key * 2 + 1] = rectF.bottom;
        }
    }

}
