/*
 * Spawns orbiting particles whose seven attributes match SolarProgram's shader, through
 * AbstractParticleSystem. addParticles draws random values into staging fields for each particle
 * and calls addParticle. updateValues copies those fields into one 8-float slot in the order that
 * getCounts reports.
 */
package com.bradalio.newvideo.creator.effect;

import java.util.Random;

public class SolarSystem extends AbstractParticleSystem {

    private static final int RADIUS_COMPONENT_COUNT = 1;
    private static final int POINT_SIZE_COMPONENT_COUNT = 1;
    private static final int THETA_COMPONENT_COUNT = 1;
    private static final int DELTA_THETA_COMPONENT_COUNT = 1;
    private static final int START_TIME_COMPONENT_COUNT = 1;
    private static final int LOCATION_COMPONENT_COUNT = 2;
    private static final int DELTA_POINT_SIZE_COMPONENT_COUNT = 1;

    /**
     * The counts add up to 8 floats per particle, with two of them used for the atlas cell.
     */
    private static final int TOTAL_COMPONENT_COUNT = RADIUS_COMPONENT_COUNT
            + POINT_SIZE_COMPONENT_COUNT
            + THETA_COMPONENT_COUNT
            + DELTA_THETA_COMPONENT_COUNT
            + START_TIME_COMPONENT_COUNT
            + LOCATION_COMPONENT_COUNT
            + DELTA_POINT_SIZE_COMPONENT_COUNT;

    private float mPointSize;
    private float mRadius;
    private float mVPointSize;

    private float mStartTime;
    private float mTheta;
    private float mVTheta;

    private final Random mRandom = new Random();

    /**
     * Atlas cell of the particle being built, reused from one particle to the next.
     */
    private int[] mLocation = new int[LOCATION_COMPONENT_COUNT];

    public SolarSystem(int maxParticleCount) {
        super(maxParticleCount, TOTAL_COMPONENT_COUNT);
    }

    /**
     * The write order must match getCounts and SolarProgram.getLocations, or the attributes would
     * read each other's values.
     */
    @Override
    protected void updateValues(int currentOffset) {
        mParticles[currentOffset++] = mRadius;
        mParticles[currentOffset++] = mPointSize;
        mParticles[currentOffset++] = mTheta;
        mParticles[currentOffset++] = mVTheta;
        mParticles[currentOffset++] = mStartTime;
        mParticles[currentOffset++] = mLocation[0];
        mParticles[currentOffset++] = mLocation[1];
        mParticles[currentOffset++] = mVPointSize;
    }

    @Override
    protected int[] getCounts() {
        return new int[]{RADIUS_COMPONENT_COUNT, POINT_SIZE_COMPONENT_COUNT,
                THETA_COMPONENT_COUNT, DELTA_THETA_COMPONENT_COUNT, START_TIME_COMPONENT_COUNT,
                LOCATION_COMPONENT_COUNT, DELTA_POINT_SIZE_COMPONENT_COUNT};
    }

    @Override
    public void addParticles(int count, float startTime, int tag) {
        for (int i = 0; i < count; i++) {
            // The base size falls in [12.5, 27.5) and is then scaled by mWidth / 600, so at a
            // width of 1200 it doubles.
            mPointSize = 20 + (mRandom.nextFloat() - 0.5f) * 15f;
            mPointSize = mPointSize * mWidth / 600f;
            mStartTime = startTime;
            // The radius falls in [0.8, 2.0), and theta is a whole number of degrees from 0 to
            // 359, converted to radians.
            mRadius = 1.4f + (mRandom.nextFloat() - 0.5f) * 6f / 5;
            mTheta = (float) (mRandom.nextInt(360) * Math.PI / 180);
            mVTheta = (float) ((mRandom.nextInt(20) - 10) * Math.PI / 180);
            // tag must be positive for Random.nextInt, and each cell coordinate falls from 0 to
            // tag - 1.
            mLocation[0] = mRandom.nextInt(tag);
            mLocation[1] = mRandom.nextInt(tag);
            // The size change falls in [-8, 2), so most particles shrink over their first 8 time
            // units.
            mVPointSize = (mRandom.nextFloat() - 0.8f) * 10;
            addParticle();
        }
    }
}
