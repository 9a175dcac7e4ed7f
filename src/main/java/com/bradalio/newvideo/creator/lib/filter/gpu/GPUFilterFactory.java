/*
 * Turns each GPUFilterType into a fresh, uninitialised GPUImageFilter whose fragment shader is
 * HEADER plus a short per-filter body, always paired with the default vertex shader. HEADER
 * samples the input pixel into color and leaves main open. Each body writes gl_FragColor from
 * color, keeps its alpha and closes the brace.
 */
package com.bradalio.newvideo.creator.lib.filter.gpu;

import android.content.Context;

/**
 * Builds the colour filter for a GPUFilterType. Each is one fragment shader over the default
 * vertex shader; building needs no GL context, init does.
 */
public final class GPUFilterFactory {

    /**
     * Opens main without closing it, so it only compiles with a body appended; the three weights
     * sum to 1.0, so a grey pixel keeps its level.
     */
    private static final String HEADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n";

    private static final String GRAYSCALE = HEADER +
            "    float luminance = dot(color.rgb, luminanceWeighting);\n" +
            "    gl_FragColor = vec4(vec3(luminance), color.a);\n" +
            "}";

    /**
     * GLSL fills a mat3 by columns, so red becomes 0.393r + 0.769g + 0.189b; white gives (1.351,
     * 1.203, 0.937), which the clamp cuts to (1.0, 1.0, 0.937).
     */
    private static final String SEPIA = HEADER +
            "    mat3 sepia = mat3(0.393, 0.349, 0.272,\n" +
            "                      0.769, 0.686, 0.534,\n" +
            "                      0.189, 0.168, 0.131);\n" +
            "    gl_FragColor = vec4(clamp(sepia * color.rgb, 0.0, 1.0), color.a);\n" +
            "}";

    private static final String INVERT = HEADER +
            "    gl_FragColor = vec4(vec3(1.0) - color.rgb, color.a);\n" +
            "}";

    /**
     * Scales each channel, so a red of 0.9 becomes 1.008 and is clamped to 1.0.
     */
    private static final String WARM = HEADER +
            "    gl_FragColor = vec4(clamp(color.rgb * vec3(1.12, 1.02, 0.85), 0.0, 1.0), color.a);\n" +
            "}";

    private static final String COOL = HEADER +
            "    gl_FragColor = vec4(clamp(color.rgb * vec3(0.88, 0.98, 1.15), 0.0, 1.0), color.a);\n" +
            "}";

    /**
     * Stretches channels away from mid-grey by 1.4: 0.7 becomes 0.78 and 0.3 becomes 0.22.
     */
    private static final String CONTRAST = HEADER +
            "    gl_FragColor = vec4(clamp((color.rgb - vec3(0.5)) * 1.4 + vec3(0.5), 0.0, 1.0), color.a);\n" +
            "}";

    /**
     * A mix weight above 1 extrapolates past the colour, away from its grey: a channel of 0.7 over
     * a grey of 0.5 becomes 0.5 + 1.6 * 0.2 = 0.82.
     */
    private static final String SATURATION = HEADER +
            "    vec3 gray = vec3(dot(color.rgb, luminanceWeighting));\n" +
            "    gl_FragColor = vec4(clamp(mix(gray, color.rgb, 1.6), 0.0, 1.0), color.a);\n" +
            "}";

    private static final String VIGNETTE = HEADER +
            "    float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    float shade = smoothstep(0.75, 0.3, d);\n" +
            "    gl_FragColor = vec4(color.rgb * shade, color.a);\n" +
            "}";

    private GPUFilterFactory() {
    }

    /**
     * A new, uninitialised filter for type; null for a null type.
     */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case GRAYSCALE:
                return shaderFilter(GRAYSCALE);
            case SEPIA:
                return shaderFilter(SEPIA);
            case INVERT:
                return shaderFilter(INVERT);
            case WARM:
                return shaderFilter(WARM);
            case COOL:
                return shaderFilter(COOL);
            case CONTRAST:
                return shaderFilter(CONTRAST);
            case SATURATION:
                return shaderFilter(SATURATION);
            case VIGNETTE:
                return shaderFilter(VIGNETTE);
            // NOFILTER and any unlisted type get the pass-through shaders.
            case NOFILTER:
            default:
                return new GPUImageFilter();
        }
    }

    private static GPUImageFilter shaderFilter(String fragmentShader) {
        return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, fragmentShader);
    }
}
