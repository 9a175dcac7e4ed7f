/*
 * Binds each sticker of the current MvStickerGroup to an icon cell, decoding its image at bind
 * time from app assets or from a file path by its location type. The row count comes from
 * getStickerListSize, while bind and click re-check the list itself, so rows outside the list get
 * no image and ignore taps. setStickerGroup swaps the group without notifying, leaving the refresh
 * to the caller.
 */
package com.bradalio.newvideo.creator.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.element.MvStickerRes;
import com.bradalio.newvideo.creator.utils.BitmapUtils;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

/**
 * Lists the stickers of one group. A tap hands the chosen entry to StickerListener.
 */
class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.StickersAdapterHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private MvStickerGroup stickerGroup;
    private StickerListener listener;

    StickersAdapter(MvStickerGroup stickerGroup){
        this.stickerGroup=stickerGroup;
    }

    void setStickerGroup(MvStickerGroup stickerGroup) {
        this.stickerGroup = stickerGroup;
    }

    @NonNull
    @Override
    public StickersAdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_video_sticker_item,viewGroup,false);
        return new StickersAdapterHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StickersAdapterHolder stickersAdapterHolder, int i) {
        // Stops on a missing or empty list or an index past its end, which covers
        // getStickerListSize disagreeing with the list.
        if(stickerGroup==null||stickerGroup.getList_sticker()==null
                ||stickerGroup.getList_sticker().size()<=0||i >= stickerGroup.getList_sticker().size()){
            return;
        }

        final MvStickerRes sticker = stickerGroup.getList_sticker().get(i);
        // ASSERT images come from the app assets through BitmapUtils; a null or recycled result
        // clears the icon.
        if (sticker.getImageType() == MvBaseRes.LocationType.ASSERT) {
            Bitmap iconBitmap = BitmapUtils.getImageFromAssetsFile(
                    stickersAdapterHolder.itemView.getContext().getResources(),
                    sticker.getImageFileName());
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                stickersAdapterHolder.stickerIcon.setImageBitmap(iconBitmap);
            } else {
                stickersAdapterHolder.stickerIcon.setImageBitmap(null);
            }
        } else if (sticker.getImageType() == MvBaseRes.LocationType.ONLINE) {
            Bitmap iconBitmap = null;
            // The file name is used as a filesystem path; decodeFile returns null on failure and
            // the catch handles thrown errors, both ending in a cleared icon.
            try {
                iconBitmap = BitmapFactory.decodeFile(sticker.getImageFileName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                stickersAdapterHolder.stickerIcon.setImageBitmap(iconBitmap);
            } else {
                stickersAdapterHolder.stickerIcon.setImageBitmap(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        if(stickerGroup!=null){
            return stickerGroup.getStickerListSize();
        }
        return 0;
    }

    class StickersAdapterHolder extends RecyclerView.ViewHolder{
        ImageView stickerIcon;
        StickersAdapterHolder(@NonNull View itemView) {
            super(itemView);
            stickerIcon = itemView.findViewById(R.id.video_sticker_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1), which the bounds
                    // check below rejects along with any stale index.
                    int position=getAdapterPosition();
                    if(stickerGroup!=null&&stickerGroup.getList_sticker()!=null
                            &&stickerGroup.getList_sticker().size()>0&&position>=0&&position<stickerGroup.getList_sticker().size()
                            &&listener!=null){
                        MvStickerRes sticker = stickerGroup.getList_sticker().get(position);
                        // The listener gets the sticker resource and its index within the group.
                        listener.stickerItem(sticker,position);
                    }
                }
            });
        }
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    interface StickerListener{
        void stickerItem(MvBaseRes baseRes,int position);
    }
}
