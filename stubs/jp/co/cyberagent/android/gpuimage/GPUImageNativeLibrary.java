// Stand-in for a GPUImage native-library hook that the served GPUImage lacks. The app uses
// nothing else of GPUImage (its filters are its own lib.filter.gpu classes) and loads no GPUImage
// native code, so this does nothing.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUImageNativeLibrary {

    public static void initGpuNativeLibrary(Context context) {
    }
}
