/*
 * Extends ParticleSystem with a second, separate vertex array that holds a random 4x4 atlas cell
 * for each particle, feeding SnowProgram's a_Location. Each add writes the base particle and then
 * the cell into the matching slot. bindData and unBindData add that extra attribute around the
 * base ones, and both need a SnowProgram.
 */
package com.bradalio.newvideo.creator.effect;

import java.util.Random;

public class SnowSystem extends ParticleSystem {

    /**
     * Own slot counter, which stays in step with the base class's ring because both start at 0,
     * advance once per add and wrap at maxParticleCount.
     */
    private int nextParticle;

    private static final int LOCATION_COMPONENT_COUNT = 2;
    // 4 bytes per float
    private static final int STRIDE = LOCATION_COMPONENT_COUNT * 4;

    private final Random mRandom = new Random();

    private final float[] mLocationValue;
    private final VertexArray mLocationArray;

    public SnowSystem(int maxParticleCount) {
        super(maxParticleCount);
        mLocationValue = new float[maxParticleCount * LOCATION_COMPONENT_COUNT];
        mLocationArray = new VertexArray(mLocationValue);
    }

    /**
     * 每个雪花的位置对应的贴图坐标都不一样
     */
    @Override
    public void addParticle(Geometry.Point position, int color, Geometry.Vector direction,
                            float particleStartTime, float radius) {
        super.addParticle(position, color, direction, particleStartTime, radius);

        final int particleOffset = nextParticle * LOCATION_COMPONENT_COUNT;
        nextParticle++;

        if (nextParticle == maxParticleCount) {
            nextParticle = 0;
        }

        // 可以看到每个片元<随机一个贴图的位置(4X4的Texture中)>
        // 随机一个xy的偏移
        mLocationValue[particleOffset] = mRandom.nextInt(4);
        // Each coordinate is a whole number from 0 to 3, which picks one of the 16 cells of
        // SnowProgram's 4x4 atlas.
        mLocationValue[particleOffset + 1] = mRandom.nextInt(4);
        mLocationArray.updateBuffer(mLocationValue, particleOffset, LOCATION_COMPONENT_COUNT);
    }

    @Override
    public void bindData(ParticleShaderProgram program) {
        super.bindData(program);
        // This buffer holds only the two location floats per particle, so the offset is 0 and the
        // stride is 8 bytes.
        mLocationArray.setVertexAttribPointer(0,
                ((SnowProgram) program).getLocation(),
                LOCATION_COMPONENT_COUNT,
                STRIDE);
    }

    @Override
    public void unBindData(ParticleShaderProgram program) {
        super.unBindData(program);
        mLocationArray.disableVertexAttribPointer(((SnowProgram) program).getLocation());
    }
}
