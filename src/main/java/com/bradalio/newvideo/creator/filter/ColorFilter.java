package com.bradalio.newvideo.creator.filter;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;

/**
 * Fills the quad with opaque black; it samples no texture, so it is drawn with texture id -1.
 */
public class ColorFilter extends GPUImageFilter {

    private static final String COLOR_FRAGMENT_SHADER = "precision mediump float;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "}";

    public ColorFilter() {
        super(NO_FILTER_VERTEX_SHADER, COLOR_FRAGMENT_SHADER);
    }
}
