/*
 * Shows media items in a RecyclerView grid. Each thumbnail loads from its file path through Glide,
 * with a duration label for videos and a mask over selected items. setImageList replaces the list
 * under a lock that onBindViewHolder and getItemCount also take, and then refreshes every row. A
 * tap on the image asks the listener whether the item is now selected and sets the mask directly.
 * A tap on the cut icon goes to the listener unchanged.
 */
package com.bradalio.newvideo.creator.picker.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerImageAdapter extends RecyclerView.Adapter {
    private List<MediaItemRes> mItemList = new ArrayList<>();
    private Context mContext;

    public interface MMediaPickerImageAdapterListener {
        boolean onMediaPickerItemSelected(MediaItemRes itemRes);
        void onMediaPickerItemClipClicked(MediaItemRes itemRes);
    }

    private MMediaPickerImageAdapterListener mListener;
    public void setMMediaPickerImageAdapterListener(MMediaPickerImageAdapterListener listener) {
        mListener = listener;
    }

    public MediaPickerImageAdapter(Context context, int columnCount, int imgWidth) {
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_media_picker_img_item, parent, false);
        return new MeidaPickerImageViewHolder(v);
    }

    /**
     * Guards mItemList between setImageList and the read paths; notifyDataSetChanged is called
     * only after the lock is released.
     */
    private Object lock = new Object();
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MeidaPickerImageViewHolder timeLineItemHodler = (MeidaPickerImageViewHolder) holder;
        synchronized (lock) {
            MediaItemRes videoItem = null;
            // A position outside the list binds null, which clears the cell instead of throwing.
            if (position >= 0 && position < mItemList.size()) {
                videoItem = mItemList.get(position);
            }
            timeLineItemHodler.bindView(videoItem);
        }
    }

    class MeidaPickerImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imgView;
        TextView durationTxtView;
        ImageView cutImgView;
        ImageView selectView;
        View selectMaskView;

        /**
         * The item bound to this holder most recently. The click handlers read it, so a click
         * before any bind passes null to the listener.
         */
        MediaItemRes itemRes = null;
        public MeidaPickerImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imgView = itemView.findViewById(R.id.imgView);
            this.durationTxtView = itemView.findViewById(R.id.durationTxtView);
            this.cutImgView = itemView.findViewById(R.id.cutImgView);
            this.selectView = itemView.findViewById(R.id.selectView);
            this.selectMaskView = itemView.findViewById(R.id.selectMaskView);

            imgView.setOnClickListener(v->{
                if (mListener != null) {
                    // The listener's return value is taken as the item's new selection state, and
                    // the mask is updated here without rebinding the row.
                    boolean ret = mListener.onMediaPickerItemSelected(itemRes);
                    if (ret) {
                        selectMaskView.setVisibility(View.VISIBLE);
                    } else {
                        selectMaskView.setVisibility(View.INVISIBLE);
                    }
                }
            });

            cutImgView.setOnClickListener(v->{
                if (mListener != null) {
                    mListener.onMediaPickerItemClipClicked(itemRes);
                }
            });
        }

        public void bindView(MediaItemRes res) {
            itemRes = res;

            if (res != null) {
                RequestOptions glideOptions = new RequestOptions().placeholder(R.mipmap.icon_load_d)
                        .error(R.mipmap.icon_load_d);
                Glide.with(this.itemView.getContext()).load(res.getData()).apply(glideOptions).into(imgView);

                if (res.isVideo) {
                    this.durationTxtView.setVisibility(View.VISIBLE);

                    // A trimmed video shows the trimmed length: cutEndMs minus cutStartMs, or the
                    // full duration minus cutStartMs when cutEndMs is -1.
                    long duration = res.videoDuration;
                    if (res.isCut) {
                        if (res.cutEndMs == -1) {
                            duration = res.videoDuration - res.cutStartMs;
                        }
                        else {
                            duration = res.cutEndMs - res.cutStartMs;
                        }
                    }

                    // Example: 65500 ms becomes 65.5 s, which gives sec = 65 % 60 = 5 and min = 1,
                    // shown as 01:05; 725000 ms gives 12:05.
                    float duration_f = duration;
                    duration_f /= 1000;

                    int sec = (int)duration_f % 60;
                    int min = (int) (duration_f / 60);
                    String durationStr = "";
                    // A length under one second would read 00:00, so it is shown as 00:01 instead.
                    if (min == 0 && sec == 0) {
                        durationStr = "00:01";
                    } else if (min < 10) {
                        durationStr = String.format("0%d:%02d", min, sec);
                    } else {
                        durationStr = String.format("%d:%02d", min, sec);
                    }
                    durationTxtView.setText(durationStr);
                } else {
                    this.durationTxtView.setVisibility(View.INVISIBLE);
                }

                // Sets the mask from the item's stored flag, because a recycled holder may still
                // show the state of its previous item.
                if (itemRes.isSelect) {
                    this.selectMaskView.setVisibility(View.VISIBLE);
                } else {
                    this.selectMaskView.setVisibility(View.INVISIBLE);
                }
            }
            else {
                // Clears the image and hides the label and mask, so a recycled cell shows nothing
                // left over from its previous item.
                imgView.setImageBitmap(null);
                durationTxtView.setVisibility(View.INVISIBLE);
                selectMaskView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setImageList(List<MediaItemRes> itemList) {
        synchronized (lock) {
            mItemList.clear();
            // A null or empty argument leaves the adapter empty rather than failing.
            if (itemList != null && itemList.size() > 0) {
                mItemList.addAll(itemList);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        synchronized (lock) {
            if (mItemList != null) {
                return mItemList.size();
            } else {
                return 0;
            }
        }
    }
}
