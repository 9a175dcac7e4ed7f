/*
 * Shows one icon per sticker group from MvStickerManager and marks the selected group with an
 * indicator view. A tap reports the row position to GroupItemListener, then calls itemSelected,
 * which rebinds the old and new rows so the indicator moves. Icons are decoded on every bind, from
 * assets or from a file path chosen by the first sticker's location type.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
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
import com.bradalio.newvideo.creator.utils.MvStickerManager;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.util.ArrayList;
import java.util.List;

class StickerGroupAdapter extends RecyclerView.Adapter<StickerGroupAdapter.GroupHolder> {

    private List<MvStickerGroup> data=new ArrayList<>();
    /**
     * Row that shows the indicator; 0 highlights the first group before any tap. At -1,
     * itemSelected skips refreshing the old row.
     */
    private int currentPosition=0;
    private GroupItemListener listener;
    private MvStickerManager stickerManager;
    /**
     * With a null context it returns before storing anything, leaving data empty and
     * stickerManager null; the context is otherwise unused.
     */
    StickerGroupAdapter(Context context, MvStickerManager stickerManager){
        if(context==null)
            return;
        this.stickerManager=stickerManager;
        if(stickerManager!=null){
            if(stickerManager.getList_groups()!=null){
                data.addAll(stickerManager.getList_groups());
            }
        }
    }

    /**
     * Replaces the groups only when the manager and its list are non-null, otherwise it keeps the
     * old ones. No notify is sent, so the caller must refresh the list.
     */
    void setStickerManager(MvStickerManager stickerManager) {
        this.stickerManager = stickerManager;
        if(data!=null&&stickerManager!=null){
            if(stickerManager.getList_groups()!=null){
                data.clear();
                data.addAll(stickerManager.getList_groups());
            }
        }
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_video_sticker_group_item,viewGroup,false);
        return new GroupHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder groupHolder, int i) {
        if(data==null){
            return;
        }
        // Indicator and icon are reset first because holders are recycled; without this a reused
        // row would keep the previous group's highlight or image.
        groupHolder.indicator.setVisibility(View.GONE);
        if(i==currentPosition)
            groupHolder.indicator.setVisibility(View.VISIBLE);
        groupHolder.groupIcon.setImageBitmap(null);
        MvStickerGroup group = data.get(i);
        // A null group or one without stickers keeps the blank icon.
        if (group != null && group.getList_sticker() != null && group.getList_sticker().size() > 0) {
            MvStickerRes firstSticker = group.getList_sticker().get(0);
            // The first sticker's location type decides how the icon is loaded, even when the
            // group's own icon file is used: ASSERT reads from the app assets, ONLINE decodes a
            // file path, and any other type leaves the icon blank.
            if (firstSticker.getImageType() == MvBaseRes.LocationType.ASSERT) {
                Bitmap iconBitmap = null;
                // The group's icon file is preferred, with the first sticker's image as the
                // fallback.
                if(group.getIconFileName()!=null){
                    iconBitmap = BitmapUtils.getImageFromAssetsFile(
                            groupHolder.itemView.getContext().getResources(), group.getIconFileName());
                }else
                    iconBitmap = BitmapUtils.getImageFromAssetsFile(
                            groupHolder.itemView.getContext().getResources(), firstSticker.getImageFileName());
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    groupHolder.groupIcon.setImageBitmap(iconBitmap);
                } else {
                    groupHolder.groupIcon.setImageBitmap(null);
                }
            } else if (firstSticker.getImageType() == MvBaseRes.LocationType.ONLINE) {
                Bitmap iconBitmap = null;
                // decodeFile gives null when the file cannot be decoded and the catch covers
                // thrown errors; both end with a blank icon.
                try {
                    if(group.getIconFileName()!=null)
                        iconBitmap = BitmapFactory.decodeFile(group.getIconFileName());
                    else
                        iconBitmap = BitmapFactory.decodeFile(firstSticker.getImageFileName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    groupHolder.groupIcon.setImageBitmap(iconBitmap);
                } else {
                    groupHolder.groupIcon.setImageBitmap(null);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Rebinds both rows, e.g. moving from 0 to 3 notifies rows 0 and 3 so the indicator hides on
     * one and shows on the other.
     */
    void itemSelected(int position){
        if(currentPosition!=-1)
            notifyItemChanged(currentPosition);
        currentPosition=position;
        notifyItemChanged(currentPosition);
    }

    class GroupHolder extends RecyclerView.ViewHolder{
        private ImageView groupIcon;
        private View indicator;

        GroupHolder(@NonNull View itemView) {
            super(itemView);
            groupIcon = itemView.findViewById(R.id.video_sticker_group_icon);
            indicator=itemView.findViewById(R.id.video_sticker_indicator);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1), and that value
                    // is passed on unchanged.
                    int position=getAdapterPosition();
                    if(listener!=null)
                        listener.onGroupItem(position);
                    // The listener hears the tap before the highlight moves.
                    itemSelected(position);
                }
            });
        }
    }

    public void setListener(GroupItemListener listener) {
        this.listener = listener;
    }

    public interface GroupItemListener{
        void onGroupItem(int position);
    }

    interface PagerStickerListener{
        void stickerItem(MvBaseRes baseRes,int position);
    }


}
