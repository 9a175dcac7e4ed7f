/*
 * Draws a textured particle effect using a SolarSystem particle store and a SolarProgram shader,
 * sharing the abstract particle filter's timing and counters. The first blend call fills the
 * system with the full particle count. After that, about every 81 calls adds eight more particles,
 * each given the program's texture particle length. Output size changes are forwarded to the
 * system. onDestroy drops the program, and the next blend call creates a new one.
 */
package com.bradalio.newvideo.creator.effect;

import android.content.Context;
import android.util.Log;

import com.bradalio.newvideo.creator.VideoApplication;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.filter.GPUImageAbstractParticleSystemFilter;

public class EffectSolarSystemFilter extends GPUImageAbstractParticleSystemFilter implements MvIEffectFilter {
    private static final int DEFAULT_PARTICLE_COUNT = 40;

    private final AbstractParticleSystem mSystem;
    private SolarProgram mProgram;

    /**
     * Used only for the first-frame burst; later bursts are fixed at eight.
     */
    private final int mMaxCount;
    private MvSpecialEffectRes specialEffectRes;

    /**
     * Passes a null context and 40 particles; getContext returns the application context
     * regardless.
     */
    public EffectSolarSystemFilter() {

        this(null, DEFAULT_PARTICLE_COUNT);
    }

    public EffectSolarSystemFilter(Context context, int count) {
        super(context);
        mMaxCount = count;
        mSystem = new SolarSystem(count);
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
        // The program is built once; the start time is stamped only while it still holds -1.
        if (mProgram != null) return;

        mProgram = new SolarProgram(getContext());
        if (globalStartTime == -1) {
            globalStartTime = System.nanoTime();
        }
    }

    @Override
    public void onOutputSizeChanged(int newWidth, int newHeight) {
        super.onOutputSizeChanged(newWidth, newHeight);
        // Passes the new output dimensions to the particle store each time they change.
        mSystem.setSize(newWidth, newHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgram != null) mProgram.onDestroy();
        mProgram = null;
        specialEffectRes = null;
    }

    @Override
    protected void onBlendParticle(float currentTime) {
        // Rebuilds the program directly rather than through onInit, so globalStartTime is not
        // checked on this path; the log line records that this path ran.
        if (mProgram == null){
            mProgram = new SolarProgram(getContext());
            Log.i("SolarSystem", "onBlendParticle: program is null, why?");
        }
        if (isFirstTime) {
            isFirstTime = false;
            mSystem.addParticles(mMaxCount, currentTime, mProgram.getTextureParticleLength());
        }

        showCnt += 1;
        // showCnt counts blend calls; once it passes 80 it resets and eight particles are added.
        if(showCnt > 80) {
            showCnt = 0;
            mSystem.addParticles(8, currentTime, mProgram.getTextureParticleLength());
        }
        // When startTimeMs is non-negative, time comes from curTimeMs in seconds (1500 ms becomes
        // 1.5); otherwise the caller's currentTime is used.
        float curTime = (startTimeMs >= 0)?(curTimeMs / 1000.f):currentTime;
        mProgram.useProgram();
        mProgram.setUniforms(viewProjectionMatrix, curTime);

        // The program's attribute locations are bound before drawing and released afterwards.
        mSystem.bindData(mProgram.getLocations());
        mSystem.draw();
        mSystem.unBindData(mProgram.getLocations());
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
