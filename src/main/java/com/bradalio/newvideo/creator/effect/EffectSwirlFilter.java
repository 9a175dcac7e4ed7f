/*
 * Twists the input image around its centre with a fragment shader: the rotation is largest at the
 * centre and falls to zero at radius 0.5. setMix turns a 0..1 progress into a triangle wave, so
 * over one pass the twist grows and then unwinds. The vertex shader applies transformMatrix to
 * positions and passes texture coordinates through unchanged.
 */
package com.bradalio.newvideo.creator.effect;

import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;

public class EffectSwirlFilter extends GPUImageFilter implements MvIEffectFilter {
    /**
     * A pixel at distance r from the centre has its angle shifted by
     * radians(120·mixturePercent)·2·(1−(r/0.5)²). At r=0 with mixturePercent 1 that is 240
     * degrees; at r=0.5 it is zero. Pixels farther than 0.5 sample their own coordinate.
     */
    private static final String SWIRL_FRGMENT = "precision mediump float;\n" +
            "const float PI = 3.14159265;\n" +
            "const float uD = 120.0;\n" +
            "const float uR = 0.5; \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float mixturePercent;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "     vec2 dxy = textureCoordinate - vec2(0.5, 0.5);\n" +
            "     float r = length(dxy);\n" +
            "     float beta = atan(dxy.y, dxy.x) - radians(uD * mixturePercent) * 2.0 * (-(r/0.5)*(r/0.5) + 1.0);\n" +
            "     vec2 xy1 = textureCoordinate;\n" +
            "     if(r<=0.5){\n" +
            "          xy1 = 0.5 + r*vec2(cos(beta), sin(beta));\n" +
            "     }\n" +
            "     gl_FragColor = texture2D(inputImageTexture, xy1);\n" +
            "}";
    private MvSpecialEffectRes specialEffectRes;

    public EffectSwirlFilter() {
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
                "}", SWIRL_FRGMENT);
    }

    @Override
    public void runningArgs(Object... params) {

    }

    @Override
    public void setRevers(Object... params) {

    }

    @Override
    public void setMix(float mix0_1) {
        // Maps 0→0, 0.25→0.5, 0.5→1, 0.75→0.5 and 1→0. Negative input takes the else branch, so
        // −0.1 gives 2.2.
        float real = 0;
        if(0 <= mix0_1 && mix0_1 < 0.5){
            real = mix0_1*2.0f;
        }else{
            real = mix0_1*(-2.0f) + 2.0f;
        }
        super.setMix(real);
    }

    @Override
    public MvSpecialEffectRes filterRes() {
        return specialEffectRes;
    }

    @Override
    public void setFilterRes(MvSpecialEffectRes specialEffectRes) {
        this.specialEffectRes = specialEffectRes;
    }
}
