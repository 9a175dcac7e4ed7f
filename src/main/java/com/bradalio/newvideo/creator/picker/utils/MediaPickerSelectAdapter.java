/*
 * Holds the user's current picks as an ordered list of MediaItemRes and shows each one as a
 * thumbnail tile with a remove icon and, for videos, a duration label. Items are added through
 * addMediaItemRes. They leave through removeMediaItemRes, removeAllMediaItemRes or a tap on a
 * tile's close icon. Drag reordering arrives from SelectItemTouchHelperCallback as onItemSelect,
 * onItemMove and onItemClear calls. List changes and binding happen while holding the lock object,
 * and adapter notifications after add, remove and clear run once it is released. Taps and
 * deletions are reported to the single registered MediaPickerSelectAdapterListener.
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
import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaPickerSelectAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * The order in this list is the order shown on screen and the order callers get back from
     * getSelectList.
     */
    private List<MediaItemRes> mItemList = new ArrayList<>();

    /**
     * May be null; both click handlers check it before calling.
     */
    private MediaPickerSelectAdapterListener mListener;

    /**
     * Guards mItemList in the synchronized methods below.
     */
    private Object lock = new Object();

    public MediaPickerSelectAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Replaces any earlier listener; passing null silences click and delete callbacks.
     */
    public void setMediaPickerSelectAdapterListener(MediaPickerSelectAdapterListener listerner)
    {
        mListener =  listerner;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = layoutInflater.inflate(R.layout.ly_media_picker_select_item, viewGroup, false);
        RecyclerView.ViewHolder holder = new MeidaPickerImageViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int postion) {
        synchronized (lock) {
            MeidaPickerImageViewHolder holder = (MeidaPickerImageViewHolder) viewHolder;
            MediaItemRes mediaItemRes = null;
            // An out-of-range position binds null, which blanks the tile instead of throwing.
            if (postion >= 0 && postion < mItemList.size()) {
                mediaItemRes = mItemList.get(postion);
            }
            holder.bindView(mediaItemRes);
        }
    }

    class MeidaPickerImageViewHolder extends RecyclerView.ViewHolder{

        ImageView imgView;

        TextView durationTxtView;

        ImageView closeImgView;

        ImageView cropImgView;

        /**
         * Set on every bind; the click handlers read it at tap time, so they act on whatever item
         * the recycled holder currently shows.
         */
        MediaItemRes itemRes = null;

        public MeidaPickerImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imgView = itemView.findViewById(R.id.imgView);
            durationTxtView =itemView.findViewById(R.id.durationTxtView);
            closeImgView = itemView.findViewById(R.id.closeImgView);
            cropImgView = itemView.findViewById(R.id.cropImgView);

            // Reports the bound item, which is null if the tile was bound blank.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null)
                    {
                        mListener.onMediaPickerSelectItemClicked(itemRes);
                    }
                }
            });

            closeImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the selection flag on the shared item object before it leaves this
                    // list.
                    if(itemRes != null)
                    {
                        itemRes.isSelect = false;
                    }
                    // Read before removal, because once onItemDissmiss removes the row this holder
                    // no longer carries the index the listener is told about.
                    int position = getAdapterPosition();
                    MediaPickerSelectAdapter.this.onItemDissmiss(MeidaPickerImageViewHolder.this);
                    if(mListener != null)
                    {
                        mListener.onMediaPickerSelectItemDelete(position);
                    }
                }
            });
        }

        public void bindView(MediaItemRes mediaItemRes)
        {
            itemRes = mediaItemRes;
            if (mediaItemRes != null) {
                Glide.with(mContext)
                        .load(mediaItemRes.getData())
                        .into(imgView);
                closeImgView.setVisibility(View.VISIBLE);
                if (mediaItemRes.isVideo) {
                    durationTxtView.setVisibility(View.VISIBLE);
                    long duration = mediaItemRes.videoDuration;
                    // For a trimmed video the label shows the cut span, and a cutEndMs of -1 means
                    // the cut runs to the end; e.g. videoDuration 10000 with cutStartMs 2000 gives
                    // 8000 ms, shown as 00:08.
                    if(mediaItemRes.isCut)
                    {
                        if(mediaItemRes.cutEndMs == -1)
                        {
                            duration = mediaItemRes.videoDuration - mediaItemRes.cutStartMs;
                        }
                        else
                        {
                            duration = mediaItemRes.cutEndMs - mediaItemRes.cutStartMs;
                        }
                    }
                    float flag = duration / 1000f;
                    // The cast applies before %, so seconds is whole seconds mod 60: 75500 ms
                    // gives flag 75.5, seconds 75 % 60 = 15, minute 1, shown as 01:15.
                    int seconds = (int) flag % 60;
                    int minute = (int) (flag / 60);
                    String displayTime = "";
                    // Anything under one second shows as 00:01 rather than 00:00; minutes below
                    // ten get a leading zero, and ten or more print as they are, e.g. 620000 ms
                    // gives 10:20.
                    if ((0 == minute) && (0 == seconds)) {
                        displayTime = "00:01";
                    } else if (minute < 10) {
                        displayTime = String.format("0%d:%02d", minute, seconds);
                    } else {
                        displayTime = String.format("%d:%02d", minute, seconds);
                    }
                    durationTxtView.setText(displayTime);

                } else {
                    durationTxtView.setVisibility(View.INVISIBLE);
                }
            } else {
                // A blank tile clears any image left over from a recycled holder and hides both
                // the label and the close icon.
                imgView.setImageBitmap(null);
                durationTxtView.setVisibility(View.INVISIBLE);
                closeImgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void addMediaItemRes(MediaItemRes itemRes)
    {
        synchronized (lock)
        {
            // Duplicates are not checked here; callers can ask contains first.
            mItemList.add(itemRes);
        }
        notifyDataSetChanged();
    }

    public void removeMediaItemRes(MediaItemRes itemRes)
    {
        synchronized (lock)
        {
            // Removes by equality; if the item is absent the list is unchanged but the view still
            // refreshes.
            mItemList.remove(itemRes);
        }
        notifyDataSetChanged();
    }

    public boolean contains(MediaItemRes itemRes)
    {
        return mItemList.contains(itemRes);
    }

    public void removeAllMediaItemRes()
    {
        synchronized (lock)
        {
            // Each item's isSelect is reset before the list is emptied, so the objects read as
            // unselected wherever else they are held.
            for(int i = 0 ; i < mItemList.size();i++)
            {
                MediaItemRes res = mItemList.get(i);
                res.isSelect = false;
            }
            mItemList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        synchronized (lock) {
            return mItemList != null ? mItemList.size() : 0;
        }
    }

    /**
     * Counts items whose isVideo is false; getVideoCount counts the rest, so the two add up to
     * getItemCount.
     */
    public int getImageCount()
    {
        int imageCount = 0;
        for(int i = 0 ; i < mItemList.size();i++){
            MediaItemRes res = mItemList.get(i);
            if(!res.isVideo)
            {
                imageCount++;
            }
        }
        return imageCount;
    }

    public int getVideoCount()
    {
        int videoCount = 0;
        for(int i = 0 ; i < mItemList.size();i++){
            MediaItemRes res = mItemList.get(i);
            if(res.isVideo)
            {
                videoCount++;
            }
        }
        return videoCount;
    }

    public List<MediaItemRes> getSelectList()
    {
        // Returns the backing list itself, not a copy; changes made through it are not followed by
        // any adapter notification.
        return mItemList;
    }

    /**
     * 交换两个Item的位置，并还原拖动Item的缩放
     */
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        synchronized (lock) {
            // The swap plus notifyItemMoved keeps list order and displayed order the same for each
            // drag step.
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < mItemList.size() && toPosition < mItemList.size()) {
                Collections.swap(mItemList, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }
            // The dragged tile's scale is reset after every move call, whether or not a swap
            // happened.
            onItemClear(source);
        }
    }

    /**
     * 删除Item
     */
    public void onItemDissmiss(RecyclerView.ViewHolder source) {
        synchronized (lock) {
            // A holder with no position (-1) or an index past the end removes nothing.
            int position =source.getAdapterPosition();
            if (position >= 0 && position < mItemList.size()) {
                mItemList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public void onItemSelect(RecyclerView.ViewHolder source){
        // Enlarges the dragged tile by 20%; onItemClear puts it back to 1.0.
        source.itemView.setScaleX(1.2f);
        source.itemView.setScaleY(1.2f);

    }

    public void onItemClear(RecyclerView.ViewHolder source){
        source.itemView.setScaleX(1.0f);
        source.itemView.setScaleY(1.0f);

    }

    public interface MediaPickerSelectAdapterListener{
        void onMediaPickerSelectItemClicked(MediaItemRes itemRes);

        void onMediaPickerSelectItemDelete(int index);
    }
}
