/*
 * Draws a particle effect on top of the filter's output: a ParticleShooter emits particles into a
 * SnowSystem, and a SnowProgram draws them. Setup is lazy. onInit builds the program once, picks a
 * random point size scaled to the output width, and configures the shooter. onBlendParticle calls
 * onInit itself whenever the program is missing. Each blend call emits an initial burst on the
 * first frame and another burst about every eleven calls, then draws every particle at the current
 * time. onDestroy releases the program, so the next frame rebuilds it.
 */
package com.bradalio.newvideo.creator.effect;

import android.content.Context;

import com.bradalio.newvideo.creator.VideoApplication;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.filter.GPUImageAbstractParticleSystemFilter;

import java.util.Random;

@SuppressWarnings("unused")
public final class EffectSnowSystemFilter extends GPUImageAbstractParticleSystemFilter implements MvIEffectFilter {
    /**
     * Sized by the constructor's count; it is final, so unlike mProgram it is never replaced by
     * onDestroy.
     */
    private final ParticleSystem mSystem;
    private SnowProgram mProgram;
    private ParticleShooter mParticleShooter;
    private Geometry.Point mPosition;
    private float speedVariance;

    private float mPointSize = 10f;
    private final Random mRandom = new Random();
    private static final int DEFAULT_PARTICLE_COUNT = 50;
    private int mCount = DEFAULT_PARTICLE_COUNT;
    private MvSpecialEffectRes specialEffectRes;

    /**
     * Passes a null context and 50 particles; getContext returns the application context in any
     * case.
     */
    public EffectSnowSystemFilter() {
        this(null, DEFAULT_PARTICLE_COUNT);
    }

    public EffectSnowSystemFilter(Context context, int count) {
        super(context);
        mCount = count;
        mSystem = new SnowSystem(count);
    }

    @Override
    public void runningArgs(Object... params) {

    }

    @Override
    public void setRevers(Object... params) {

    }

    @Override
    public Context getContext(){
        return VideoApplication.applicationContext;
    }

    @Override
    public void onInit() {
        super.onInit();
        // After the first call this guard makes repeated onInit calls cheap, including the one
        // made from onBlendParticle.
        if (mProgram != null) return;

        mProgram = new SnowProgram(getContext());

        // Stamps the start time only while the field still holds the -1 unset marker.
        if (globalStartTime == -1) {
            globalStartTime = System.nanoTime();
        }
        // The emitter sits at y=2 and fires along negative y, so particles start above and move
        // down.
        mPosition = new Geometry.Point(0f, 2f, 0f);
        speedVariance = 1f;
        // The base size is a random 20..34, scaled by width relative to 500; for example, base 30
        // at width 1000 gives 60. A width of zero gives size zero until onOutputSizeChanged
        // recomputes it.
        mPointSize = mRandom.nextInt(15) + 20;
        mPointSize = mPointSize * mWidth / 500f;
        initParticleShooter();
    }

    @Override
    public void onOutputSizeChanged(int newWidth, int newHeight) {
        super.onOutputSizeChanged(newWidth, newHeight);
        // Resizes only once the shooter exists, and draws a new random base size on every resize.
        if (mParticleShooter != null) {
            mPointSize = mRandom.nextInt(15) + 20;
            mPointSize = mPointSize * mWidth / 500f;
            mParticleShooter.setPointSize(mPointSize);
        }
    }

    private void initParticleShooter() {
        // The first call creates the shooter; later calls reapply the current size, position and
        // variances to the existing one, so a re-init picks up new values. Both paths then set the
        // position and colour offsets.
        if (mParticleShooter == null) {
            mParticleShooter = new ParticleShooter(
                    mPosition,
                    new Geometry.Vector(0f, -0.5f, 0f),
                    -1,
                    90f, speedVariance, mPointSize);
        } else {
            mParticleShooter.setPointSize(mPointSize);
            mParticleShooter.setPosition(mPosition);
            mParticleShooter.setAngleVariance(90f);
            mParticleShooter.setSpeedVariance(speedVariance);
        }

        mParticleShooter.setPositionDiff(2f, 5f, 0);
        mParticleShooter.setColorDiff(0f, 0f, 0f);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mProgram!=null) mProgram.onDestroy();
        mProgram = null;
        specialEffectRes = null;
    }

    @Override
    protected void onBlendParticle(float currentTime) {
        // Rebuilds the program and reconfigures the shooter if onDestroy ran earlier.
        if(mProgram == null) onInit();
        if(isFirstTime){
            isFirstTime = false;
            if (mParticleShooter == null) {
                initParticleShooter();
            }
            // The first frame seeds five particles.
            mParticleShooter.addParticles(mSystem, currentTime, 5);
        }
        showCnt += 1;
        // showCnt counts blend calls; once it passes 10 it resets and five more particles are
        // emitted. Emission is therefore paced by frame count, not by elapsed time.
        if(showCnt > 10) {
            showCnt = 0;
            mParticleShooter.addParticles(mSystem, currentTime, 5);
        }

        // When startTimeMs is non-negative, the time comes from curTimeMs in seconds (2500 ms
        // becomes 2.5); otherwise the caller's currentTime is used.
        float curTime = (startTimeMs >= 0)?(curTimeMs / 1000.f):currentTime;
        mProgram.useProgram();
        mProgram.setUniforms(viewProjectionMatrix, curTime);

        // The system's data is bound to the program before drawing and unbound afterwards.
        mSystem.bindData(mProgram);
        mSystem.draw();
        mSystem.unBindData(mProgram);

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
