/*
 * Applies one of three zoom-style looks to the input image, chosen by zoomType and driven by a
 * progress value passed to setMix. Type 0 blends the image with a centre-scaled copy of itself.
 * Type 1 averages horizontally shifted samples into a smear. Any other type shows only the
 * centre-scaled copy. onInit looks up the mscale and scaleType uniform locations and pushes the
 * stored values, so a scale or type set before init is applied once the program exists. Callers
 * pick the type through setRevers.
 */
package com.bradalio.newvideo.creator.effect;

import android.opengl.GLES20;

import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;

public class EffectZoomFilter extends GPUImageFilter implements MvIEffectFilter {
    /**
     * x=((s−1)/2+u)/s samples about the centre: with s=2, u=0 reads 0.25 and u=1 reads 0.75,
     * magnifying the middle. Only s below 1 can push x or y out of 0..1, and the branches fall
     * back to the plain image there. Type 0 mixes in the scaled copy with weight base.a·0.5. Type
     * 1 reads 0.05·s to the left and 0.1·s to the right, using the base colour past an edge, so
     * the result is half base and a quarter each of the shifted samples. The float scaleType is
     * tested against 0.5 and 1.5 rather than for equality.
     */
    public static final String ZOOM_FRAG_SHADER = "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
            "   precision highp float;\n" +
            "#else \n" +
            "   precision mediump float;\n" +
            "#endif \n" +
            "varying vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform float scaleType;" +
            "uniform float mscale;" +
            "void main(){" +
            "     if(scaleType<0.5){" +
            "         float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale; " +
            "         float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale; " +
            "         vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);" +
            "         if(x>1.0 || y>1.0 || x<0.0 || y<0.0){" +
            "             gl_FragColor = base;" +
            "         }else{" +
            "             vec4 overlay = texture2D(inputImageTexture, vec2(x,y));" +
            "             gl_FragColor = vec4(mix(base.rgb,overlay.rgb,base.a*0.5),base.a);\n" +
            "         }" +
            "     }else if(scaleType<1.5){" +
            "         vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);" +
            "         vec2 newCoor = textureCoordinate.xy;" +
            "         newCoor.x = textureCoordinate.x - 0.05*mscale;" +
            "         vec4 base2 = base;" +
            "         if(newCoor.x>=0.0)base2 = texture2D(inputImageTexture, newCoor.xy);" +
            "         newCoor.x = textureCoordinate.x + 0.1*mscale;" +
            "         vec4 base3 = base;" +
            "         if(newCoor.x<=1.0)base3 = texture2D(inputImageTexture, newCoor.xy);" +
            "         base2 = vec4(mix(base2.rgb,base3.rgb,0.5),base.a);" +
            "         gl_FragColor = vec4(mix(base.rgb,base2.rgb,0.5),base.a);" +
            "     }else{" +
            "        float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale;\n" +
            "        float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale;\n" +
            "        if(x>1.0 || y>1.0 || x<0.0 || y<0.0){\n" +
            "            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "        }else{\n" +
            "            gl_FragColor = texture2D(inputImageTexture, vec2(x,y));\n" +
            "        }" +
            "     }" +
            " }";
    /**
     * Holds 0 until onInit looks up the real location for mscale.
     */
    int zoomUniform = 0;
    /**
     * The last scale sent; onInit sends it again.
     */
    float zoomScale = 1.0f;
    int zoomTypeUniform = 0;
    int zoomType = 0;
    boolean isAdd = true;
    private MvSpecialEffectRes specialEffectRes;

    public EffectZoomFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ZOOM_FRAG_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations are looked up only after super.onInit, once getProgram has a program.
        zoomUniform = GLES20.glGetUniformLocation(getProgram(), "mscale");
        setZoomScale(zoomScale);//初始值
        zoomTypeUniform = GLES20.glGetUniformLocation(getProgram(), "scaleType");
        setZoomType(zoomType);//初始值
    }

    public void setZoomScale(float value) {
        this.zoomScale = value;
        setFloat(zoomUniform, value);
    }

    public void setZoomType(int value) {
        this.zoomType = value;
        // Sent as a float because the shader compares the type against the 0.5 and 1.5 thresholds.
        setFloat(zoomTypeUniform, value * 1.0f);
    }

    @Override
    public void setRevers(Object... params) {
        if(params.length > 0){
            // The first parameter must be an Integer; the cast from Object throws
            // ClassCastException for any other type. An empty array leaves the type unchanged.
            setZoomType((int)params[0]);
        }
    }

    @Override
    public void runningArgs(Object... params) {

    }

    @Override
    public MvSpecialEffectRes filterRes() {
        return specialEffectRes;
    }

    @Override
    public void setFilterRes(MvSpecialEffectRes specialEffectRes) {
        this.specialEffectRes = specialEffectRes;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        specialEffectRes = null;
    }

    @Override
    public void setMix(float mix0_1) {
        // Type 0 uses 1+mix and wraps back to 1 once it reaches 2: 0.6 gives 1.6, and 1.0 gives
        // 1.0.
        if (this.zoomType == 0) {
            zoomScale = 1.0f + mix0_1;
            if (zoomScale >= 2.0f) {
                zoomScale = 1.0f;
            }
            setZoomScale(zoomScale);
        } else if (zoomType == 1) {
            // Type 1 uses a triangle wave as the shift factor: 0→0, 0.25→0.5, 0.5→1, 1→0.
            if (0 <= mix0_1 && mix0_1 <= 0.5) {
                zoomScale = mix0_1 * 2.0f;
            } else {
                zoomScale = 2.0f - mix0_1 * 2.0f;
            }
            setZoomScale(zoomScale);
        } else {
            // Other types climb from 1 towards 2 over 0..0.2 (0.1 gives 1.5). From 0.2 the scale
            // drops to 1.4 and falls to 1 by 0.4 (0.3 gives 1.2), and stays at 1 after that.
            if (0 <= mix0_1 && mix0_1 < 0.2) {
                zoomScale = 1.0f + mix0_1 * 5.0f;
            } else if (0.2 <= mix0_1 && mix0_1 < 0.4) {
                zoomScale = 2.0f - (mix0_1 * 2.0f + 0.2f);
            } else {
                zoomScale = 1.0f;
            }
            setZoomScale(zoomScale);
        }

    }
}
