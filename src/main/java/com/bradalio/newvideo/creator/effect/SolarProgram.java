/*
 * Builds the shader program for particles that orbit the origin while their point size changes,
 * each textured from one cell of a square atlas. The constructor loads the texture and looks up
 * the handles for radius, angle, angular speed, atlas cell, size change and the atlas side length.
 * setUniforms passes that texture and the side length each frame. getLocations hands the attribute
 * handles out in the order SolarSystem lays out its per-particle floats.
 */
package com.bradalio.newvideo.creator.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.bradalio.newvideo.creator.R;

public class SolarProgram extends ParticleShaderProgram {

    protected static final String A_RADIUS = "a_Radius";
    protected static final String A_THETA = "a_Theta";
    protected static final String A_V_THETA = "a_VTheta";
    protected static final String A_LOCATION = "a_Location";
    protected static final String A_V_POINT_SIZE = "a_VPointSize";
    protected static final String U_LEN = "u_Len";

    /**
     * The position is (r cos θ, r sin θ) with θ = a_Theta + a_VTheta × elapsed. For size, elapsed
     * time outside 0 to 8 is treated as 0, so the point keeps a_PointSize before it starts and
     * after 8 units.
     */
    private static final String SOLAR_VERTEX_SHADER =
            "uniform mat4 u_Matrix;\n"
                    + "uniform float u_Time;\n"
                    + "\n"
                    + "attribute float a_Radius;\n"
                    + "attribute float a_ParticleStartTime;\n"
                    + "attribute float a_PointSize;\n"
                    + "attribute float a_VPointSize;\n"
                    + "attribute float a_Theta;\n"
                    + "attribute float a_VTheta;\n"
                    + "attribute vec2 a_Location;\n"
                    + "\n"
                    + "varying float v_ElapsedTime;\n"
                    + "varying vec2 v_TextureLoc;\n"
                    + "\n"
                    + "void main()\n"
                    + "{\n"
                    + "    v_TextureLoc = a_Location;\n"
                    + "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n"
                    + "    float theta = a_Theta + a_VTheta * v_ElapsedTime;\n"
                    + "    vec2 currentPosition = vec2(a_Radius * cos(theta), a_Radius * sin(theta));\n"
                    + "    gl_Position = u_Matrix * vec4(currentPosition, 0.0, 1.0);\n"
                    + "    if (v_ElapsedTime < 0.0 || v_ElapsedTime > 8.0) v_ElapsedTime = 0.0;\n"
                    + "    gl_PointSize = a_PointSize + a_VPointSize * v_ElapsedTime;\n"
                    + "}";


    /**
     * A negative cell x falls back to cell (0, 0). Otherwise the sample is (gl_PointCoord + cell)
     * / u_Len, so with u_Len 2 and cell (1, 0), the point's centre samples (0.75, 0.25).
     */
    private static final String SOLAR_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D u_TextureUnit;" + "\n"
                    + "uniform highp float u_Len;" + "\n"
                    + "\n"
                    + "varying highp vec2 v_TextureLoc;\n"
                    + "void main()\n"
                    + "{\n"
                    + "    vec2 loc = v_TextureLoc;\n"
                    + "    if (loc.x < 0.0)  loc = vec2(0.0);\n"
                    + "//    vec4 color = texture2D(u_TextureUnit, vec2(gl_PointCoord.x, 1.0 - gl_PointCoord.y) / u_Len + loc / u_Len);\n"
                    + "    vec4 color = texture2D(u_TextureUnit, gl_PointCoord / u_Len + loc / u_Len);\n"
                    + "    gl_FragColor = color;\n"
                    + "}";

    /**
     * -1 means no texture is held, and onDestroy resets it after deleting the texture.
     */
    private int mTextureId = -1;
    private final int mULengthLocation;
    private final int mARadiusLocation;
    private final int mAThetaLocation;
    private final int mAVThetaLocation;
    private final int mALocation;
    private final int mAVPointSizeLocation;

    public SolarProgram(Context context) {
        super(context, SOLAR_VERTEX_SHADER, SOLAR_FRAGMENT_SHADER);
        // getResourceId is called here, so an override chooses the atlas drawable before the
        // subclass's fields are initialised.
        mTextureId = TextureHelper.loadTexture(context, getResourceId());
        mULengthLocation = GLES20.glGetUniformLocation(program, U_LEN);
        mARadiusLocation = GLES20.glGetAttribLocation(program, A_RADIUS);
        mAThetaLocation = GLES20.glGetAttribLocation(program, A_THETA);
        mAVThetaLocation = GLES20.glGetAttribLocation(program, A_V_THETA);
        mALocation = GLES20.glGetAttribLocation(program, A_LOCATION);
        mAVPointSizeLocation = GLES20.glGetAttribLocation(program, A_V_POINT_SIZE);
    }

    protected int getResourceId() {
        return R.drawable.particle_music;
    }

    public void setUniforms(float[] V, float elapsedTime) {
        super.setUniforms(V, elapsedTime, mTextureId);
        // u_Len is re-sent each frame from getTextureParticleLength, so an override takes effect
        // without changing the shader.
        GLES20.glUniform1f(mULengthLocation, getTextureParticleLength());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }
    }

    /**
     * The order matches SolarSystem.getCounts and updateValues: radius, point size, theta, angular
     * speed, start time, atlas cell and size change.
     */
    public int[] getLocations() {
        return new int[]{
                mARadiusLocation,
                getPointSizeAttributeLocation(),
                mAThetaLocation,
                mAVThetaLocation,
                getParticleStartTimeAttributeLocation(),
                mALocation,
                mAVPointSizeLocation
        };
    }

    public int getRadiusLocation() {
        return mARadiusLocation;
    }

    public int getThetaLocation() {
        return mAThetaLocation;
    }

    public int getVThetaLocation() {
        return mAVThetaLocation;
    }

    public int getLocation() {
        return mALocation;
    }

    public int getVPointSizeLocation() {
        return mAVPointSizeLocation;
    }

    /**
     * The atlas is treated as this many cells per side, which is 2x2 here.
     */
    public int getTextureParticleLength() {
        return 2;
    }
}
