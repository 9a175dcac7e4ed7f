/*
 * Creates the list view models through a single process-wide factory instance. create matches the
 * requested class against three known view models; for any other class it falls back to
 * NewInstanceFactory, which builds the view model through its no-argument constructor.
 */
package com.quanevex.screen.recorder.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private static volatile ViewModelFactory INSTANCE;
    private Application application;

    private ViewModelFactory(Application application) {
        this.application = application;
    }

    /**
     * Synchronized, so concurrent first calls build only one instance; later calls return that
     * instance and ignore their application argument.
     */
    public static synchronized ViewModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            INSTANCE = new ViewModelFactory(application);
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(VideoListViewModel.class)) {
            return (T) new VideoListViewModel();
        } else if (modelClass.isAssignableFrom(ImageListViewModel.class)) {
            return (T) new ImageListViewModel();
        } else if (modelClass.isAssignableFrom(RecycleVideoListViewModel.class)) {
            return (T) new RecycleVideoListViewModel();
        }
        return super.create(modelClass);
    }

}
