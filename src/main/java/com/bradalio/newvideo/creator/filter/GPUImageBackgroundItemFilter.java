/*
 * Builds, from a blur size, one pass of a separable Gaussian blur whose fragment shader can also
 * paint a solid colour or a gradient instead. getInstance turns the size into an even radius and
 * generates GLSL with the weights written in as numbers; isWidth decides whether the pass steps
 * along x or y. onInit looks up the uniforms and sets the step, and onOutputSizeChanged resets the
 * step for the new size. setBackground switches the shader between blurring (colour 0) and a flat
 * colour (any other value). setBackground uses locations that onInit fetches, so it must come
 * after onInit.
 */
package com.bradalio.newvideo.creator.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;
import com.bradalio.newvideo.creator.lib.filter.gpu.OpenGlUtils;

import java.util.Locale;

public class GPUImageBackgroundItemFilter extends GPUImageFilter {

    private int type = 0;

    /**
     * Uniform locations fetched in onInit; a name the generated shader does not declare yields -1.
     */
    private int typeLocation;
    private int colorLocation;

    private int orientationLocation;
    private int startColorLocation;
    private int endColorLocation;

    private int texelWidthOffsetLocation;
    private int texelHeightOffsetLocation;
    /**
     * Step length in texels, where 1.0 moves one texel per unit of offset; a new value takes
     * effect at the next onInit or size change.
     */
    private float texelSpacingMultiplier = 1.0f;

    /**
     * When true the step runs along the width (horizontal pass); when false, along the height.
     */
    private final boolean isWidth;

    private static String fragmentShader;

    /**
     * Reads the raw background shader once under a class lock, passing a passthrough shader as the
     * third argument; later calls return the cached string.
     */
    private static String getFragmentShader(Context context) {
        if (fragmentShader == null) {
            synchronized (GPUImageBackgroundItemFilter.class) {
                if (fragmentShader == null) {
                    fragmentShader = OpenGlUtils.readRawTextFile(context, R.raw.background_frag,
                            "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
                }
            }
        }
        return fragmentShader;
    }

    public static GPUImageBackgroundItemFilter getInstance(int blurSize, boolean isWidth) {
        // Blur radius derived from sigma, rounded up to an even number
        int radius = 0;
        // The radius is the distance at which the unnormalised Gaussian weight falls to
        // 0.00390625. For blurSize 2 this is sqrt(-8·ln(0.00390625·5.013)) ≈ 5.61, floored to 5,
        // then raised to 6; blurSize 1 gives 3.04, then 3, then 4. Below 1 the radius stays 0 and
        // the passthrough shader results.
        if (blurSize >= 1) {
            double sigma = blurSize;
            // For sigma above about 102 the log becomes positive, the square root is NaN and the
            // int cast gives 0, so the passthrough shader is used.
            radius = (int) Math.floor(Math.sqrt(-2.0 * Math.pow(sigma, 2.0) * Math.log(0.00390625 * Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0)))));
            // Adding radius % 2 raises odd values (5 becomes 6), and the tap pairing in
            // fragmentShaderForOptimizedBlurOfRadius depends on an even radius.
            radius += radius % 2;
        }
        String newShader = fragmentShaderForOptimizedBlurOfRadius(radius, blurSize);
        return new GPUImageBackgroundItemFilter(newShader, isWidth);
    }

    /**
     * Uses the standard vertex shader; which of onInit's uniform lookups succeed depends on the
     * fragment shader passed in.
     */
    public GPUImageBackgroundItemFilter(String fragmentShader, boolean isWidth) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fragmentShader);
        this.isWidth = isWidth;
    }

    @Override
    public void onInit() {
        super.onInit();
        typeLocation = GLES20.glGetUniformLocation(getProgram(), "type");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "color");
        orientationLocation = GLES20.glGetUniformLocation(getProgram(), "orientation");
        endColorLocation = GLES20.glGetUniformLocation(getProgram(), "startColor");
        startColorLocation = GLES20.glGetUniformLocation(getProgram(), "endColor");
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        // Only one direction gets a non-zero step, so the shader's singleStepOffset points along x
        // or along y.
        if (isWidth)
            setTexelWidthOffset();
        else
            setTexelHeightOffset();
    }

    /**
     * Colour 0 selects type 0, the blur; any other int selects type 1 and paints the colour from
     * colorToArray. Type 2 is never chosen here.
     */
    public void setBackground(int background) {
        float[] color = OpenGlUtils.colorToArray(background);
        setFloatVec4(colorLocation, color);
        setInteger(typeLocation, background == 0 ? 0 : 1);
    }

    /**
     * Only stores the value; it is applied the next time onInit or onOutputSizeChanged recomputes
     * the step.
     */
    public void setTexelSpacingMultiplier(float texelSpacingMultiplier) {
        this.texelSpacingMultiplier = texelSpacingMultiplier;
    }

    public void setTexelWidthOffset() {
        // Example: multiplier 1 and width 720 give 0.001389, one texel in texture coordinates. If
        // mOutputWidth is 0, the float division gives infinity until a size change recomputes it.
        setFloat(texelWidthOffsetLocation, texelSpacingMultiplier / mOutputWidth);
        setFloat(texelHeightOffsetLocation, 0);
    }

    public void setTexelHeightOffset() {
        setFloat(texelHeightOffsetLocation, texelSpacingMultiplier / mOutputHeight);
        setFloat(texelWidthOffsetLocation, 0);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // super runs first; the step is then recomputed from mOutputWidth or mOutputHeight for
        // this pass's direction.
        super.onOutputSizeChanged(width, height);
        if (isWidth)
            setTexelWidthOffset();
        else
            setTexelHeightOffset();
    }

    private static String fragmentShaderForOptimizedBlurOfRadius(int radius, int blurSize) {
        // A radius below 1 yields a passthrough shader without the type, color or offset uniforms;
        // their locations come back -1, and GL ignores uniform calls on -1.
        if (radius < 1) {
            return "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
        }
        // First, generate the normal Gaussian weights for a given sigma
        float[] standardGaussianWeights = new float[radius + 1];
        // Weight i is the Gaussian density at distance i. The centre counts once and every other
        // weight twice, since each is sampled on both sides; dividing by this sum makes all taps
        // add up to 1.
        float sumOfWeights = 0.0f;
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            double sigma = blurSize;
            standardGaussianWeights[currentGaussianWeightIndex] = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0))));
            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }
        // For blurSize 1 and radius 4, the weights 0.3989, 0.2420, 0.0540, 0.0044 and 0.0001 sum
        // with doubling to about 1.0, so normalising barely changes them.
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }
        // radius is always even here, so this is radius / 2 pairs of taps, capped at 7; pair k
        // covers indices 2k+1 and 2k+2, which stay within radius.
        int numberOfOptimizedOffsets = Math.min(radius / 2 + (radius % 2), 7);
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            // Each pair becomes one sample at the weighted mean of its two offsets; with linear
            // texture filtering, a sample there returns both texels mixed by their weights. For
            // radius 4, pair 0 gives (0.2420·1 + 0.0540·2) / 0.2960 ≈ 1.182, with weight 0.2960.
            float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;
            optimizedGaussianOffsets[currentOptimizedOffset] = (firstWeight * (currentOptimizedOffset * 2 + 1) + secondWeight * (currentOptimizedOffset * 2 + 2)) / optimizedWeight;
        }

        StringBuilder shaderString = new StringBuilder();

        // The header declares every uniform the three modes use; type 0 starts the blur sum, with
        // singleStepOffset having one non-zero axis set from the Java side.
        shaderString.append("" +
                "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                " precision highp float;\n" +
                "#else \n" +
                " precision mediump float;\n" +
                "#endif \n" +
                "" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "uniform highp int type;\n" +
                "\n" +
                "uniform highp vec4 color;\n" +
                "\n" +
                "uniform highp int orientation;\n" +
                "\n" +
                "uniform highp vec4 startColor;\n" +
                "\n" +
                "uniform highp vec4 endColor;\n" +
                "void main()\n" +
                "{\n" +
                "            if (type == 0) { lowp vec4 sum = vec4(0.0);\n " +
                "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
                "");


        // Locale.US keeps a period as the decimal separator, which GLSL needs, and %.5f rounds
        // each value to five places. The centre is sampled once; each pair is sampled at plus and
        // minus its offset.
        shaderString.append(String.format(Locale.US, " sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", standardGaussianWeights[0]));
        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
            float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
            float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;
            shaderString.append(String.format(Locale.US, " sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight));
            shaderString.append(String.format(Locale.US, " sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight));
        }
        // Pairs beyond the first 7 are emitted here, with their offsets computed inline; radius 20
        // has 10 pairs, so pairs 7 to 9 come from this loop, giving 21 samples in all.
        if (radius / 2 + (radius % 2) > numberOfOptimizedOffsets) {
            for (int currentBlurCoordinateIndex = numberOfOptimizedOffsets; currentBlurCoordinateIndex < radius / 2 + (radius % 2); currentBlurCoordinateIndex++) {
                float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
                float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                float optimizedOffset = (firstWeight * (currentBlurCoordinateIndex * 2 + 1) + secondWeight * (currentBlurCoordinateIndex * 2 + 2)) / optimizedWeight;
                shaderString.append(String.format(Locale.US, " sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                shaderString.append(String.format(Locale.US, " sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
            }
        }

        // Type 1 outputs color unchanged. Type 2 blends startColor and endColor along an axis
        // chosen by orientation 0 to 7; x1 and y1 are the coordinates rotated 45 degrees about the
        // origin, with x1 shifted by 0.5, and x equal to 0 takes a separate formula instead of
        // atan.
        shaderString.append(" gl_FragColor = sum;" +
                "} else if (type == 1) {\n" +
                "        gl_FragColor = color;\n" +
                "    } else if (type == 2) {\n" +
                "        highp float x;\n" +
                "        highp float y;\n" +
                "        highp float x1;\n" +
                "        highp float y1;\n" +
                "\n" +
                "        x = textureCoordinate.x;\n" +
                "        y = textureCoordinate.y;\n" +
                "        if (x == 0.0) {\n" +
                "            x1 = 0.5 + y * 1.414;\n" +
                "            y1 = y * 1.414;\n" +
                "        } else {\n" +
                "            x1 = cos(atan(y,x) + 3.1415/4.0) * sqrt(x*x +y*y) + 0.5;\n" +
                "            y1 = sin(atan(y,x) + 3.1415/4.0) * sqrt(x*x +y*y);\n" +
                "        }\n" +
                "\n" +
                "        if (orientation == 0) {\n" +
                "            // /** draw the gradient from the top to the bottom */\n" +
                "            //        TOP_BOTTOM,\n" +
                "            gl_FragColor = endColor +(startColor-endColor) * y;\n" +
                "        } else if (orientation == 1) {\n" +
                "            //        /** draw the gradient from the top-right to the bottom-left */\n" +
                "            //        TR_BL,\n" +
                "            gl_FragColor = startColor +(endColor-startColor) * x1;\n" +
                "        } else if (orientation == 2) {\n" +
                "            //        /** draw the gradient from the right to the left */\n" +
                "            //        RIGHT_LEFT,\n" +
                "            gl_FragColor = startColor +(endColor-startColor) * x;\n" +
                "        } else if (orientation == 3) {\n" +
                "            //        /** draw the gradient from the bottom-right to the top-left */\n" +
                "            //        BR_TL,\n" +
                "            gl_FragColor = startColor +(endColor-startColor) * y1;\n" +
                "        } else if (orientation == 4) {\n" +
                "            //        /** draw the gradient from the bottom to the top */\n" +
                "            //        BOTTOM_TOP,\n" +
                "            gl_FragColor = startColor +(endColor-startColor) * y;\n" +
                "        } else if (orientation == 5) {\n" +
                "            //        /** draw the gradient from the bottom-left to the top-right */\n" +
                "            //        BL_TR,\n" +
                "            gl_FragColor = endColor +(startColor-endColor) * x1;\n" +
                "        } else if (orientation == 6) {\n" +
                "            //        /** draw the gradient from the left to the right */\n" +
                "            //        LEFT_RIGHT,\n" +
                "            gl_FragColor = endColor +(startColor-endColor) * x;\n" +
                "        } else if (orientation == 7) {\n" +
                "            //        /** draw the gradient from the top-left to the bottom-right */\n" +
                "            //        TL_BR,\n" +
                "            gl_FragColor = endColor +(startColor-endColor) * y1;\n" +
                "        }\n" +
                "    }\n" +
                "}\n" +
                "");

        return shaderString.toString();
    }

}
