/*
 * Base fragment whose whole view is a vertical RecyclerView built in code and exposed to
 * subclasses as listView; unlike BaseFragment1 it has no empty-state view.
 */
package com.bradalio.newvideo.creator.material;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseFragmentHistory extends Fragment {
    protected RecyclerView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context falls back from the inflater to the fragment to the activity; if none is
        // found the default Fragment view is returned and listView stays null.
        Context context = inflater.getContext();
        if (context == null) {
            context = getContext();
        }

        if (context == null) {
            context = getActivity();
        }

        if (context != null) {
            listView = new RecyclerView(context);
            // MATCH_PARENT in both directions lets the list fill the fragment's container.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(layoutParams);
            listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            return listView;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
