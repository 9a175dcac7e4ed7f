/*
 * Renders each frame partly in color and partly in gray, using two shader uniforms. ProcType picks
 * one of three modes: a horizontal wipe, four quadrants, or an RGB offset overlay. process sets
 * how far the effect has moved on. setMix turns an effect progress value into process, and its
 * scaling depends on the mode. setRevers chooses the mode. Both values are kept in fields so that
 * onInit can send them again once the program is linked.
 */
package com.bradalio.newvideo.creator.effect;

import android.opengl.GLES20;

import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUImageFilter;

/**
 * 灰度到彩色特效滤镜
 */
@SuppressWarnings("unused")
public class EffectGrayToColorFilter extends GPUImageFilter implements MvIEffectFilter {

    /**
     * The thresholds 0.5 and 1.5 map the integer types 0, 1 and 2 or more to the three branches.
     * Gray uses the Rec. 601 luma weights and keeps alpha. In mode 1 each quadrant samples a
     * region shifted 0.25 toward the centre, so all four show the middle half of the frame; for
     * example x=0.1, y=0.1 samples 0.35, 0.35. The colored quadrant depends on process: below 0.99
     * it is x,y<=0.5; from 0.99 to 1.99 it is x>0.5, y<=0.5; from 1.99 to 2.99 it is x<=0.5,
     * y>0.5; from 2.99 up it is x,y>0.5. The last branch screen-blends red, green and blue from
     * copies scaled by 0.98 and shifted by 0.02, each mixed in at 0.8.
     */
    public static final String GRAY_TO_COLOR_FRAG_SHADER = "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            " precision highp float;\n" +
            "#else\n" +
            " precision mediump float;\n" +
            "#endif\n" +
            " varying highp vec2 textureCoordinate;" +
            " uniform sampler2D inputImageTexture;" +
            " uniform highp float ProcType;" +
            " uniform highp float process;" +

            " void main()" +
            " {" +
            "     if(ProcType<0.5){" +
            // left to right
            "         highp vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);" +
            "         if(textureCoordinate.x<=process){" +
            "            gl_FragColor = base;" +
            "         }else{" +
            "            highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "            gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "         }" +
            "     }else if(ProcType<1.5){" + // left ,top to right,bottom
            "         highp vec2 texture = textureCoordinate.xy;" +
            "         if (texture.x <= 0.5 && texture.y <= 0.5){" +

            "             texture.x = texture.x + 0.25 ;" +
            "             texture.y = texture.y + 0.25 ;" +
            "             highp vec4 base = texture2D(inputImageTexture, texture.xy);" +
            "             if(process>0.99){" +
            "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "             }else{" +
            "                 gl_FragColor = base;" +
            "             }" +
            "         }else if (texture.y > 0.5 && texture.x <= 0.5 ){" +
            "             texture.x = texture.x + 0.25 ;" +
            "             texture.y = texture.y - 0.25 ;" +
            "             highp vec4 base = texture2D(inputImageTexture, texture.xy);" +

            "             if(process>2.99 || process<1.99){" +
            "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "             }else{" +
            "                 gl_FragColor = base;" +
            "             }" +
            "         }else if (texture.y > 0.5 && texture.x > 0.5){" +
            "             texture.x = texture.x - 0.25 ;" +
            "             texture.y = texture.y - 0.25 ;" +
            "             highp vec4 base = texture2D(inputImageTexture, texture.xy);" +

            "             if(process<2.99){" +
            "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "             }else{" +
            "                 gl_FragColor = base;" +
            "             }" +
            "         }else{" +
            "             texture.x = texture.x - 0.25 ;" +
            "             texture.y = texture.y + 0.25 ;" +
            "             highp vec4 base = texture2D(inputImageTexture, texture.xy);" +

            "             if(process>1.99 || process<0.99){" +
            "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "             }else{" +
            "                 gl_FragColor = base;" +
            "             }" +
            "         }" +
            "     }else{" +
            "        vec2 tex1 = vec2(textureCoordinate.x*0.98+0.02,textureCoordinate.y*0.98);\n" +
            "        vec2 tex2 = vec2(textureCoordinate.x*0.98,textureCoordinate.y*0.98+0.02);\n" +
            "        vec2 tex3 = vec2(textureCoordinate.x*0.98+0.02,textureCoordinate.y*0.98+0.02);\n" +
            "        vec4 textureColor = texture2D(inputImageTexture, textureCoordinate.xy);\n" +
            "        vec4 textureColorR = texture2D(inputImageTexture, tex1);\n" +
            "        vec4 textureColorG = texture2D(inputImageTexture, tex2);\n" +
            "        vec4 textureColorB = texture2D(inputImageTexture, tex3);\n" +

            "        vec4 whiteColor = vec4(1.0);\n" +
            "        vec4 textureColor1 = whiteColor - ((whiteColor - vec4(textureColorR.r, 0.0, 0.0, 1.0)) * (whiteColor - textureColor));\n" +
            "        vec4 fragColor1 = vec4(mix(textureColor.rgb, textureColor1.rgb, textureColor1.a* 0.8), textureColor.a);\n" +

            "        vec4 textureColor2 = whiteColor - ((whiteColor - vec4(0.0, textureColorG.g, 0.0, 1.0)) * (whiteColor - fragColor1));\n" +
            "        vec4 fragColor2 = vec4(mix(fragColor1.rgb, textureColor2.rgb, textureColor2.a* 0.8), fragColor1.a);\n" +

            "        vec4 textureColor3 = whiteColor - ((whiteColor - vec4(0.0, 0.0, textureColorB.b, 1.0)) * (whiteColor - fragColor2));\n" +
            "        gl_FragColor = vec4(mix(fragColor2.rgb, textureColor3.rgb, textureColor3.a* 0.8), fragColor2.a);" +
            "     }" +
            " }";

    /**
     * These are uniform locations. They stay 0 until onInit looks them up in the linked program.
     */
    int procUniform = 0;
    int procTypeUniform = 0;
    /**
     * The last values set are cached here so onInit can send them again. process runs over 0..1 in
     * wipe mode and 0..4 in quadrant mode.
     */
    float process = 0.0f;
    int procType = 0;

    private MvSpecialEffectRes specialEffectRes;

    public EffectGrayToColorFilter() {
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
                "}", GRAY_TO_COLOR_FRAG_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The lookups must follow super.onInit, because getProgram is only usable after the
        // program is built there.
        procUniform = GLES20.glGetUniformLocation(getProgram(), "process");
        procTypeUniform = GLES20.glGetUniformLocation(getProgram(), "ProcType");
        // Setters called before init were sent to location 0, so the cached values are pushed
        // again with the real locations.
        setProcess(process);
        setProcType(procType);
    }


    public void setProcess(final float newProcess) {
        // There is no range check here, and setMix is the caller that normalises the value.
        process = newProcess;
        setFloat(procUniform, newProcess);
    }

    // 0-left to right 1-left,top to right,bottom 2 and above-RGB offset
    public void setProcType(final int type) {
        procType = type;
        // The type is sent as a float because the shader compares it against 0.5 and 1.5; for
        // example, type 3 becomes 3.0 and takes the RGB offset branch.
        setFloat(procTypeUniform, type * 1.0f);
    }

    @Override
    public void runningArgs(Object... args) {

    }

    @Override
    public void setRevers(Object... args) {
        // args[0] must be an Integer, or the cast throws. Empty args leave the mode unchanged.
        if (args.length > 0) {
            setProcType((Integer) args[0]);
        }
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
        // Drops the effect resource reference, so filterRes returns null after destruction.
        specialEffectRes = null;
    }

    @Override
    public void setMix(float process) {
        // Types below 1 use the wipe, where process is the colored fraction from the left. For
        // example, 0.3 leaves the left 30% in color.
        if (procType < 1) {
            this.process = process;
            // Values above 1 wrap to 0 rather than clamping, which makes the frame gray apart from
            // the x=0 edge.
            if (this.process > 1.0f) {
                this.process = 0.0f;
            }
        } else {
            // Quadrant mode stretches progress to 0..4; for example, 0.6 becomes 2.4 and colors
            // the x<=0.5, y>0.5 quadrant. Values above 4 wrap to 0.
            this.process = process * 4.0f;
            if (this.process > 4.0f) {
                this.process = 0.0f;
            }
        }
        setProcess(this.process);
    }
}
