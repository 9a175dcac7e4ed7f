/*
 * Builds the shader program for snow particles, which drift in a straight line and show a spinning
 * snowflake cut from a 4x4 texture atlas. Its shaders consume ParticleSystem's attributes plus an
 * extra per-particle a_Location cell that SnowSystem supplies. The constructor loads the texture
 * and looks up the u_Theta and a_Location handles. setUniforms is then called each frame, and
 * onDestroy frees the texture.
 */
package com.bradalio.newvideo.creator.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.bradalio.newvideo.creator.R;

public class SnowProgram extends ParticleShaderProgram {

    private static final String U_THETA = "u_Theta";
    private static final String A_LOCATION = "a_Location";

    /**
     * Moves each particle from a_Position along a_DirectionVector by the time since its start
     * time, and passes on the elapsed time, the rotation speed and the atlas cell.
     */
    private static final String SnowVertexShader =
            "uniform mat4 u_Matrix;\n"
                    + "uniform float u_Time;\n"
                    + "uniform float u_Theta;\n"
                    + "\n"
                    + "attribute vec3 a_Position;\n"
                    + "attribute vec3 a_Color;\n"
                    + "attribute vec3 a_DirectionVector;\n"
                    + "attribute float a_ParticleStartTime;\n"
                    + "attribute float a_PointSize;\n"
                    + "attribute vec2 a_Location;\n"
                    + "varying vec3 v_Color;\n"
                    + "varying float v_ElapsedTime;\n"
                    + "varying float v_Theta;\n"
                    + "varying vec2 v_Location;\n"
                    + "void main()\n"
                    + "{\n"
                    + "    v_Color = a_Color;\n"
                    + "    v_Theta = u_Theta;\n"
                    + "    v_Location = a_Location;\n"
                    + "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n"
                    + "    vec3 currentPosition = a_Position + a_DirectionVector * v_ElapsedTime;\n"
                    + "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n"
                    + "    gl_PointSize = a_PointSize;\n"
                    + "}";

    /**
     * Pixels more than 0.4 from the point's centre are painted opaque black. Inside that circle,
     * the point coordinate is rotated about the centre by elapsed time times u_Theta, shifted by
     * the cell and divided by 4.0. With cell (1, 2) and the centre at (0.5, 0.5), the sample lands
     * at (0.375, 0.625).
     */
    private static final String SnowFragmentShader =
            "precision mediump float;\n"
                    + "uniform sampler2D u_TextureUnit;\n"
                    + "varying vec3 v_Color;\n"
                    + "varying float v_ElapsedTime;\n"
                    + "varying float v_Theta;\n"
                    + "varying vec2 v_Location;\n"
                    + "vec2 rotate(vec2, float);\n"
                    + "void main()\n"
                    + "{\n"
                    + "    vec4 color;\n"
                    + "    vec2 coord = gl_PointCoord;\n"
                    + "    if (length(coord - vec2(0.5)) > 0.4)\n"
                    + "        color = vec4(vec3(0.0), 1.0);\n"
                    + "    else\n"
                    + "        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / 4.0);\n"
                    + "    gl_FragColor = color;\n"
                    + "}" + "\n"
                    + "vec2 rotate(vec2 r, float angle)\n"
                    + "{\n"
                    + "    vec2 vRot = vec2(cos(angle), sin(angle));\n"
                    + "    mat2 textureRot;\n"
                    + "    textureRot[0] = vec2(vRot.x, -vRot.y);\n"
                    + "    textureRot[1] = vec2(vRot.y, vRot.x);\n"
                    + "    return textureRot * r;\n"
                    + "}";

    /**
     * -1 marks that no texture is held, so onDestroy deletes the texture at most once.
     */
    private int mSnowTexId = -1;
    private final int mThetaLocation;
    private final int mLocation;

    /**
     * Angular speed in radians per time unit. At 0.5, a flake has turned 1 radian after 2 units,
     * and the value is re-sent on every setUniforms call.
     */
    protected float mRotationSpeed = 0.5f;

    public SnowProgram(Context context) {
        super(context, SnowVertexShader, SnowFragmentShader);
        // getParticleResId is called from the constructor, so an override runs before the
        // subclass's own field initialisers.
        mSnowTexId = TextureHelper.loadTexture(context, getParticleResId());
        mThetaLocation = GLES20.glGetUniformLocation(program, U_THETA);
        mLocation = GLES20.glGetAttribLocation(program, A_LOCATION);
    }

    public void setUniforms(float[] V, float elapsedTime) {
        super.setUniforms(V, elapsedTime, mSnowTexId);
        // u_Theta is set after the base uniforms, which are given this program's snowflake
        // texture.
        GLES20.glUniform1f(mThetaLocation, mRotationSpeed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSnowTexId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mSnowTexId}, 0);
            mSnowTexId = -1;
        }
    }

    /**
     * Drawable loaded as the snowflake atlas, and overriding it changes the texture.
     */
    protected int getParticleResId() {
        return R.drawable.particle_snow;
    }

    public int getLocation() {
        return mLocation;
    }
}
