/*
 * Base list fragment for downloaded material of one bean type. onCreateView inflates a layout with
 * an empty-state view and a vertical RecyclerView, and subclasses fill the protected adapter field
 * and switch between the two views with showList and showNone. deleteFile removes stored material
 * from disk, recursing through directories.
 */
package com.bradalio.newvideo.creator.material;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.BaseBean;

import java.io.File;

public abstract class BaseFragment1<T extends BaseBean> extends Fragment implements IMaterialItemInfo<T> {
    protected RecyclerView listView;
    protected DownloadedAdapter<T> adapter;
    private View noneView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is taken from the inflater, then the fragment, then its activity. Only if
        // all three are null does it return the default Fragment view, which leaves listView and
        // noneView null; that is why the other methods null-check them.
        Context context = inflater.getContext();
        if (context == null) {
            context = getContext();
        }

        if (context == null) {
            context = getActivity();
        }

        if (context != null) {
            View rootView = inflater.inflate(R.layout.fragment_base, container, false);
            noneView = rootView.findViewById(R.id.base_none);
            listView = rootView.findViewById(R.id.base_list);
            listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            return rootView;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Each visibility change is posted to the view's queue instead of applied directly, so this
     * can be called from a worker thread, as the database loader in GIFFragmentHistory does.
     */
    protected void showNone() {
        if(noneView != null){
            noneView.post(new Runnable() {
                @Override
                public void run() {
                    noneView.setVisibility(View.VISIBLE);
                }
            });
        }
        if(listView != null){
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Mirror of showNone, posted the same way: hides the empty view and shows the list.
     */
    protected void showList() {
        if(noneView != null){
            noneView.post(new Runnable() {
                @Override
                public void run() {
                    noneView.setVisibility(View.GONE);
                }
            });
        }
        if(listView != null){
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // Deletes a file, or a directory with all of its contents
    protected void deleteFile(String path){
        // Children are deleted depth-first through the recursive call before the directory itself,
        // since File.delete fails on a non-empty directory. An empty or null path does nothing,
        // and any exception ends the walk and is only printed.
        try{
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        String[] files = file.list();
                        for (int i = 0; i < files.length; i++) {
                            deleteFile(file.getAbsolutePath() + File.separator + files[i]);
                        }
                        file.delete();
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }
}
