/*
 * Shows a two-column grid of editing tools and sends a tap to a media picker. FunctionEditAdapter
 * binds one icon per entry of the parallel titles and icons arrays. On a tap it passes the title's
 * resolved string to mOnFunctionItemClick. That callback runs the permission guide and calls
 * itemClick once permission is granted, or at once if the guide throws. itemClick maps the title
 * string to a target Intent, a media type and a crop flag, then starts the picker built from them.
 */
package com.quanevex.screen.recorder.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.base.BaseFragment;
import com.quanevex.screen.recorder.ui.activity.VideoToGifActivity;
import com.quanevex.screen.recorder.utils.PermissionGuideUtil;
import com.quanevex.screen.recorder.utils.UMEventUtils;
import com.bradalio.newvideo.creator.ImageMainActivity;
import com.bradalio.newvideo.creator.VideoMainActivity;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;

public class EditFragment extends BaseFragment{

    RecyclerView ry_content;


    public static EditFragment newInstance() {
        Bundle args = new Bundle();
        EditFragment fragment = new EditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Indexed in step with icons: position i shows icons[i] and reports titles[i]. getItemCount
     * uses titles.length, so icons needs at least as many entries. itemClick matches on these same
     * strings, so changing one here means changing its branch there too.
     */
    int[] titles={
            R.string.edit_video,
            R.string.edit_pictures,
            R.string.image_to_video,
            R.string.video_to_gif,
            R.string.add_music,
            R.string.video_crop,
    };

    int[] icons={
            R.drawable.icon_edit_video,
            R.drawable.icon_edit_pictures,
            R.drawable.icon_image_to_video,
            R.drawable.icon_video_to_gif,
            R.drawable.icon_add_music,
            R.drawable.icon_video_crop,
    };
    @Override
    protected int getLayoutId() {
        return R.layout.fragmeng_edit;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ry_content=rootView.findViewById(R.id.ry_content);
        ry_content.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        FunctionEditAdapter functionEditAdapter=new FunctionEditAdapter();
        ry_content.setAdapter(functionEditAdapter);
    }

    /**
     * An exception from the permission guide falls through to itemClick, so the picker still opens
     * if the guide fails. A denial does nothing.
     */
    OnFunctionItemClick mOnFunctionItemClick=(type->{
        try {
            PermissionGuideUtil.guidePermissionBase(
                    getActivity(),
                    new PermissionGuideUtil.PermissionGuideCallBack() {
                        @Override
                        public void onGranted() {
                            itemClick(type);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            itemClick(type);
        }
    });

    /**
     * Matching is by the localized string, not by grid position. When no branch matches, the
     * defaults stay: VideoMainActivity, "Video" and no crop. Example: the fourth tile,
     * video_to_gif, gives VideoToGifActivity, "Video" and crop true.
     */
    private void itemClick(String type){
        Intent intent=new Intent(requireContext(), VideoMainActivity.class);
        boolean crop=false;
        String mediatype="Video";
        if(type.equals(getString(R.string.edit_video))){
            mediatype="Video";
            crop=false;
        }else if(type.equals(getString(R.string.edit_pictures))){
            mediatype="Image";
            intent = new Intent(requireContext(), ImageMainActivity.class);
            crop=true;
        }else if(type.equals(getString(R.string.image_to_video))){
            mediatype="Image";
            crop=false;
        }else if(type.equals(getString(R.string.video_to_gif))){
            mediatype="Video";
            intent = new Intent(requireContext(), VideoToGifActivity.class);
            crop=true;
        }else if(type.equals(getString(R.string.add_music))){
            // The add-music and video-crop tiles keep the default VideoMainActivity target and
            // differ only in the value of the "pef" extra.
            intent.putExtra("pef", MainFuncAdapter.MAINFUNC.MUSIC);
            crop=false;
            mediatype="Video";
        }else if(type.equals(getString(R.string.video_crop))){
            intent.putExtra("pef", MainFuncAdapter.MAINFUNC.CROP);
            crop=false;
            mediatype="Video";
        }
        // The analytics event is sent only for a non-empty type; it is sent whether or not a
        // branch above matched.
        if(!TextUtils.isEmpty(type)){
            UMEventUtils.pointItemEvent("a_EditItem",  "a_EditItem", type);
        }
        // The target Intent is not started here. It is handed to the picker builder together with
        // the media type and crop flag, and only the built picker Intent is started.
        startActivity(new MediaPickerActivity.Builder(requireContext(), mediatype,crop,  intent)
                .build());
    }

    public interface OnFunctionItemClick{
        void onItemSelect(String type);
    }

    class FunctionViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_bg;
        FunctionViewHolder(View rootView){
            super(rootView);
            iv_bg=rootView.findViewById(R.id.iv_bg);
        }
    }

    class FunctionEditAdapter extends RecyclerView.Adapter<FunctionViewHolder>{

        @NonNull
        @Override
        public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FunctionViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_function_edit,parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FunctionViewHolder holder, int position) {
            holder.iv_bg.setImageResource(icons[position]);
            // The listener captures position at bind time; the arrays never change, so the index
            // stays valid for the item's life.
            holder.itemView.setOnClickListener(v->{
                mOnFunctionItemClick.onItemSelect(getResources().getString(titles[position]));
            });
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }
    }

}
