/*
 * Compiles and links a particle vertex and fragment shader pair, then looks up each uniform and
 * attribute location once. A caller makes the program current with useProgram, sets the matrix,
 * time and sprite with setUniforms, and passes the attribute locations from the getters to the
 * particle buffer before drawing. Every GL call here needs a current GL context on the calling
 * thread, and onDestroy frees the program.
 */
package com.bradalio.newvideo.creator.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.bradalio.newvideo.creator.lib.filter.gpu.OpenGlUtils;

/**
 * GL program for point-sprite particles laid out as ParticleSystem writes them: position, colour,
 * direction, start time and size. Subclasses pass their own shaders and look up extra locations
 * on program.
 */
public class ParticleShaderProgram {

    /**
     * These names must match the shader sources; a name the linked program lacks yields location
     * -1, which VertexArray skips.
     */
    protected static final String U_MATRIX = "u_Matrix";
    protected static final String U_TIME = "u_Time";
    protected static final String U_TEXTURE_UNIT = "u_TextureUnit";

    protected static final String A_POSITION = "a_Position";
    protected static final String A_COLOR = "a_Color";
    protected static final String A_DIRECTION_VECTOR = "a_DirectionVector";
    protected static final String A_PARTICLE_START_TIME = "a_ParticleStartTime";
    protected static final String A_POINT_SIZE = "a_PointSize";

    /**
     * Moves each particle in a straight line from its start position, at its own speed.
     */
    private static final String PARTICLE_VERTEX_SHADER =
            "uniform mat4 u_Matrix;\n"
                    + "uniform float u_Time;\n"
                    + "\n"
                    + "attribute vec3 a_Position;\n"
                    + "attribute vec3 a_Color;\n"
                    + "attribute vec3 a_DirectionVector;\n"
                    + "attribute float a_ParticleStartTime;\n"
                    + "attribute float a_PointSize;\n"
                    + "\n"
                    + "varying vec3 v_Color;\n"
                    + "varying float v_ElapsedTime;\n"
                    + "\n"
                    + "void main()\n"
                    + "{\n"
                    + "    v_Color = a_Color;\n"
                    + "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n"
                    + "    vec3 currentPosition = a_Position + a_DirectionVector * v_ElapsedTime;\n"
                    + "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n"
                    + "    gl_PointSize = a_PointSize;\n"
                    + "}";

    /**
     * Tints the sprite with the particle colour. Particles are hidden before their start time.
     */
    private static final String PARTICLE_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D u_TextureUnit;\n"
                    + "varying vec3 v_Color;\n"
                    + "varying float v_ElapsedTime;\n"
                    + "\n"
                    + "void main()\n"
                    + "{\n"
                    + "    if (v_ElapsedTime < 0.0) discard;\n"
                    + "    vec4 sprite = texture2D(u_TextureUnit, gl_PointCoord);\n"
                    + "    gl_FragColor = vec4(v_Color * sprite.rgb, sprite.a);\n"
                    + "}";

    /**
     * Protected so subclasses with their own shaders can look up extra locations on it.
     */
    protected final int program;

    private final int uMatrixLocation;
    private final int uTimeLocation;
    private final int uTextureUnitLocation;

    private final int aPositionLocation;
    private final int aColorLocation;
    private final int aDirectionVectorLocation;
    private final int aParticleStartTimeLocation;
    private final int aPointSizeLocation;

    public ParticleShaderProgram(Context context, String vertexShader, String fragmentShader) {
        // Runs on the GL thread: the shaders are compiled and linked here, in the constructor.
        program = OpenGlUtils.loadProgram(vertexShader, fragmentShader);

        // Locations of a linked program do not change, so they are looked up once here.
        uMatrixLocation = GLES20.glGetUniformLocation(program, U_MATRIX);
        uTimeLocation = GLES20.glGetUniformLocation(program, U_TIME);
        uTextureUnitLocation = GLES20.glGetUniformLocation(program, U_TEXTURE_UNIT);

        aPositionLocation = GLES20.glGetAttribLocation(program, A_POSITION);
        aColorLocation = GLES20.glGetAttribLocation(program, A_COLOR);
        aDirectionVectorLocation = GLES20.glGetAttribLocation(program, A_DIRECTION_VECTOR);
        aParticleStartTimeLocation = GLES20.glGetAttribLocation(program, A_PARTICLE_START_TIME);
        aPointSizeLocation = GLES20.glGetAttribLocation(program, A_POINT_SIZE);
    }

    /**
     * Builds a new program each time, so a caller that destroyed its program gets a live one.
     * Type 0 (and any other) is the plain particle program.
     */
    public static ParticleShaderProgram getInstance(Context context, int type) {
        // The returned program is the caller's to free with onDestroy.
        return new ParticleShaderProgram(context, PARTICLE_VERTEX_SHADER, PARTICLE_FRAGMENT_SHADER);
    }

    /**
     * Must be called before setUniforms, because glUniform calls write to the program currently in
     * use.
     */
    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    /**
     * The texture is bound to unit 0.
     */
    public void setUniforms(float[] matrix, float elapsedTime, int textureId) {
        // One column-major 4x4 matrix from index 0, untransposed, as android.opengl.Matrix
        // produces it.
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
        // The vertex shader subtracts each particle's start time from this value: a particle
        // started at 1.5 has, at time 2.0, moved half its direction vector, and at time 1.0 it is
        // discarded.
        GLES20.glUniform1f(uTimeLocation, elapsedTime);
        // Unit 0 is made active before binding so the texture lands there, and the sampler is then
        // pointed at the same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uTextureUnitLocation, 0);
    }

    /**
     * These feed the locations array of bindData, which must list them in the order of the buffer
     * layout in getCounts.
     */
    public int getPositionAttributeLocation() {
        return aPositionLocation;
    }

    public int getColorAttributeLocation() {
        return aColorLocation;
    }

    public int getDirectionVectorAttributeLocation() {
        return aDirectionVectorLocation;
    }

    public int getParticleStartTimeAttributeLocation() {
        return aParticleStartTimeLocation;
    }

    public int getPointSizeAttributeLocation() {
        return aPointSizeLocation;
    }

    /**
     * The handle is invalid afterwards; a fresh instance from getInstance is needed to draw again.
     */
    public void onDestroy() {
        GLES20.glDeleteProgram(program);
    }
}
