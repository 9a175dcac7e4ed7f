package com.bradalio.newvideo.creator.effect;

import android.opengl.GLES20;

/**
 * Ring buffer of particles with a free layout: a subclass says how many floats each attribute
 * takes (getCounts) and writes one particle's floats (updateValues). Once full, a new particle
 * overwrites the oldest.
 */
public abstract class AbstractParticleSystem {

    private static final int BYTES_PER_FLOAT = 4;

    protected final float[] mParticles;
    protected int mWidth;

    private final VertexArray mVertexArray;
    private final int mMaxParticleCount;
    private final int mComponentCount;

    private int mCurrentParticleCount;
    private int mNextParticle;

    public AbstractParticleSystem(int maxParticleCount, int componentCount) {
        mMaxParticleCount = maxParticleCount;
        mComponentCount = componentCount;
        mParticles = new float[maxParticleCount * componentCount];
        mVertexArray = new VertexArray(mParticles);
    }

    public void setSize(int width, int height) {
        mWidth = width;
    }

    /**
     * Writes one particle's floats from currentOffset on, in the order of getCounts.
     */
    protected abstract void updateValues(int currentOffset);

    /**
     * Floats per attribute, in buffer order; they add up to the component count.
     */
    protected abstract int[] getCounts();

    public abstract void addParticles(int count, float startTime, int tag);

    /**
     * Takes the next slot, lets the subclass fill it and uploads only that slot.
     */
    protected void addParticle() {
        final int particleOffset = mNextParticle * mComponentCount;
        mNextParticle++;
        if (mCurrentParticleCount < mMaxParticleCount) {
            mCurrentParticleCount++;
        }
        if (mNextParticle == mMaxParticleCount) {
            mNextParticle = 0;
        }
        updateValues(particleOffset);
        mVertexArray.updateBuffer(mParticles, particleOffset, mComponentCount);
    }

    /**
     * locations[i] receives the i-th attribute of getCounts.
     */
    public void bindData(int[] locations) {
        int[] counts = getCounts();
        int stride = mComponentCount * BYTES_PER_FLOAT;
        int offset = 0;
        for (int i = 0; i < counts.length; i++) {
            mVertexArray.setVertexAttribPointer(offset, locations[i], counts[i], stride);
            offset += counts[i];
        }
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mCurrentParticleCount);
    }

    public void unBindData(int[] locations) {
        for (int location : locations) {
            mVertexArray.disableVertexAttribPointer(location);
        }
    }
}
