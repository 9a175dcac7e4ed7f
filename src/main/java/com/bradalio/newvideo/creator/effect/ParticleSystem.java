/*
 * Keeps a fixed-size ring of point particles in one interleaved float array and mirrors it into a
 * VertexArray, so each particle can be drawn by a ParticleShaderProgram. addParticle writes a
 * particle into the next slot, wrapping to slot 0 once the array is full so that the oldest
 * particle is overwritten. bindData points the program's five attributes into that interleaved
 * layout, draw renders every filled slot as GL_POINTS, and unBindData disables the attributes
 * again. Calls for a frame go bindData, then draw, then unBindData.
 */
package com.bradalio.newvideo.creator.effect;

import android.graphics.Color;
import android.opengl.GLES20;

public class ParticleSystem {

    private static final int POSITION_COMPONENT_COUNT = 3;
    private static final int COLOR_COMPONENT_COUNT = 3;
    private static final int VECTOR_COMPONENT_COUNT = 3;
    private static final int PARTICLE_START_TIME_COMPONENT_COUNT = 1;
    private static final int POINT_SIZE_COMPONENT_COUNT = 1;

    /**
     * Each particle takes 11 floats, so STRIDE is 44 bytes and slot n starts at float n * 11.
     */
    private static final int TOTAL_COMPONENT_COUNT
            = POSITION_COMPONENT_COUNT
            + COLOR_COMPONENT_COUNT
            + VECTOR_COMPONENT_COUNT
            + PARTICLE_START_TIME_COMPONENT_COUNT
            + POINT_SIZE_COMPONENT_COUNT;

    // 4 bytes per float
    private static final int STRIDE = TOTAL_COMPONENT_COUNT * 4;

    private final float[] particles;

    private final VertexArray vertexArray;

    protected final int maxParticleCount;

    /**
     * Number of filled slots, capped at maxParticleCount, and used as the draw count.
     */
    private int currentParticleCount;

    /**
     * Slot the next addParticle writes, cycling 0 to maxParticleCount - 1.
     */
    private int nextParticle;

    public ParticleSystem(int maxParticleCount) {
        this.particles = new float[maxParticleCount * TOTAL_COMPONENT_COUNT];
        this.vertexArray = new VertexArray(particles);
        this.maxParticleCount = maxParticleCount;
    }

    public void addParticle(Geometry.Point position, int color, Geometry.Vector direction,
                            float particleStartTime, float radius) {
        // The offset is taken before nextParticle advances, so this call fills the current slot.
        // With a maximum of 3, four calls fill slots 0, 1, 2, 0 and leave currentParticleCount at
        // 3.
        final int particleOffset = nextParticle * TOTAL_COMPONENT_COUNT;

        int currentOffset = particleOffset;
        nextParticle++;

        if (currentParticleCount < maxParticleCount) {
            currentParticleCount++;
        }

        if (nextParticle == maxParticleCount) {
            nextParticle = 0;
        }

        particles[currentOffset++] = position.x;
        particles[currentOffset++] = position.y;
        particles[currentOffset++] = position.z;

        // Android packs colour channels as 0 to 255, and they are scaled to 0.0 to 1.0 for the
        // shader's a_Color.
        particles[currentOffset++] = Color.red(color) / 255f;
        particles[currentOffset++] = Color.green(color) / 255f;
        particles[currentOffset++] = Color.blue(color) / 255f;

        particles[currentOffset++] = direction.x;
        particles[currentOffset++] = direction.y;
        particles[currentOffset++] = direction.z;

        particles[currentOffset++] = particleStartTime;
        particles[currentOffset++] = radius;

        // Only this particle's 11 floats, starting at its slot offset, are passed on to the vertex
        // array.
        vertexArray.updateBuffer(particles, particleOffset, TOTAL_COMPONENT_COUNT);
    }

    public void bindData(ParticleShaderProgram program) {
        // The first argument is each attribute's float offset within a particle: position 0,
        // colour 3, direction 6, start time 9 and point size 10, all with the same 44-byte stride.
        vertexArray.setVertexAttribPointer(
                0,
                program.getPositionAttributeLocation(),
                POSITION_COMPONENT_COUNT,
                STRIDE);

        vertexArray.setVertexAttribPointer(
                POSITION_COMPONENT_COUNT,
                program.getColorAttributeLocation(),
                COLOR_COMPONENT_COUNT,
                STRIDE);

        vertexArray.setVertexAttribPointer(
                POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT,
                program.getDirectionVectorAttributeLocation(),
                VECTOR_COMPONENT_COUNT,
                STRIDE);

        vertexArray.setVertexAttribPointer(
                POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT + VECTOR_COMPONENT_COUNT,
                program.getParticleStartTimeAttributeLocation(),
                PARTICLE_START_TIME_COMPONENT_COUNT,
                STRIDE);

        vertexArray.setVertexAttribPointer(
                POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT + VECTOR_COMPONENT_COUNT + PARTICLE_START_TIME_COMPONENT_COUNT,
                program.getPointSizeAttributeLocation(),
                POINT_SIZE_COMPONENT_COUNT,
                STRIDE);
    }

    public void draw() {
        // Once the ring has wrapped, every slot holds a live particle, so drawing vertices 0 to
        // currentParticleCount - 1 always covers exactly the filled slots.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, currentParticleCount);
    }

    public void unBindData(ParticleShaderProgram program) {
        if (vertexArray != null) {
            vertexArray.disableVertexAttribPointer(program.getPositionAttributeLocation());
            vertexArray.disableVertexAttribPointer(program.getColorAttributeLocation());
            vertexArray.disableVertexAttribPointer(program.getDirectionVectorAttributeLocation());
            vertexArray.disableVertexAttribPointer(program.getParticleStartTimeAttributeLocation());
            vertexArray.disableVertexAttribPointer(program.getPointSizeAttributeLocation());
        }
    }
}
