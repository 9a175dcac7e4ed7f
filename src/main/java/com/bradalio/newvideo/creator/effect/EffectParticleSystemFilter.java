/*
 * Draws textured point particles over each frame. ParticleSystem holds the particles,
 * ParticleShooter emits them and ParticleShaderProgram renders them. setType turns an integer type
 * into an emitter preset: position, direction, color, spread and sizes, each with random
 * variation. It then scales the sizes by mPointScale and pushes everything into the shooter.
 * onBlendParticle runs once per frame: it creates missing parts on demand, fires an initial burst,
 * adds particles at intervals counted in frames, picks a time source and draws. setRevers only
 * stores the type, texture and scale, so it must run before onInit for them to take effect.
 */
package com.bradalio.newvideo.creator.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.bradalio.newvideo.creator.VideoApplication;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.filter.GPUImageAbstractParticleSystemFilter;

public class EffectParticleSystemFilter extends GPUImageAbstractParticleSystemFilter implements MvIEffectFilter {

    /**
     * A value of -1 means no GL texture is held. An existing texture is deleted before a new one
     * is loaded, and again on destroy.
     */
    private int texture = -1;
    /**
     * The type selects the preset in setType, the particle capacity at first init, and the burst
     * and refill counts per frame.
     */
    private int mType = 0;
    /**
     * This resource id comes from setRevers and is loaded by setType through setTexture.
     */
    private int textureResId = 0;

    private ParticleSystem particleSystem;
    private ParticleShooter particleShooter;
    private ParticleShaderProgram particleProgram;
    // 发射器的配置参数
    private Geometry.Point startPoint = new Geometry.Point(0, 0, 0);//发射点
    private Geometry.Vector mDirection = new Geometry.Vector(0.0f, 0.5f, 0.0f);//发射方向
    private int mTexureColor = Color.rgb(255, 50, 5);//染色
    private float angleVarianceInDegrees = 360f;//发射角 单位角度
    private float speedVariance = 2f;//速度
    private float mPointSize = 160f;// 粒子大小

    private float diffX = 0.0f;//发射点坐标差异
    private float diffY = 0.0f;//发射点坐标差异
    private float diffZ = 0.0f;//发射点坐标差异
    private float diffColorR = 255f;//颜色差异
    private float diffColorG = 255f;//颜色差异
    private float diffColorB = 255f;//颜色差异
    private float diffPointSize = 50f;// 粒子大小差异

    /**
     * Makes mPointScale apply to the sizes once, so repeated setType calls do not multiply the
     * scale again. Types that reset the sizes clear it, so their new sizes are scaled too.
     */
    private boolean isAdjustPointSize = false;

    /**
     * Applied only inside setType. Speeds are scaled on every pass, sizes only while
     * isAdjustPointSize is false.
     */
    private float mPointScale = 1f;// 粒子放大倍数

    private MvSpecialEffectRes specialEffectRes;

    public EffectParticleSystemFilter() {
        super(null);
    }

    @Override
    public Context getContext() {
        return VideoApplication.applicationContext;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Types 1 and 6 get 20 particle slots; every other type gets 6.
        int maxParticleCount = 6;
        if (mType == 1 || mType == 6) {
            maxParticleCount = 20;
        }
        // The system is built only once, so its capacity is fixed by the type at first init, and a
        // later setType does not resize it.
        if (particleSystem == null) {
            particleSystem = new ParticleSystem(maxParticleCount);
            globalStartTime = System.nanoTime();
        }
        if (globalStartTime == -1) {
            globalStartTime = System.nanoTime();
        }
        // On the first init particleProgram is null, so setType's early return does not skip the
        // preset.
        setType(mType);
    }

    /**
     * Creates the shooter from the current fields, or updates the existing one. The variation
     * values are applied on both paths, so any setter that calls this takes effect right away.
     */
    private void initParticleShooter() {
        if (particleShooter == null) {
            particleShooter = new ParticleShooter(startPoint, mDirection, mTexureColor, angleVarianceInDegrees, speedVariance, mPointSize);
        } else {
            particleShooter.setPointSize(mPointSize);
            particleShooter.setPosition(startPoint);
            particleShooter.setDirection(mDirection);
            particleShooter.setTextureColor(mTexureColor);
            particleShooter.setAngleVariance(angleVarianceInDegrees);
            particleShooter.setSpeedVariance(speedVariance);
        }
        particleShooter.setPointSizeDiff(diffPointSize);
        particleShooter.setPositionDiff(diffX, diffY, diffZ);
        particleShooter.setColorDiff(diffColorR, diffColorG, diffColorB);

        particleShooter.setPointSizeDiff(diffPointSize);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    protected void onBlendParticle(final float currentTimeS) {
        if (particleShooter == null) {
            // Lazy creation covers frames drawn before onInit has set up the shooter.
            initParticleShooter();
        }

        // onDestroy nulls the program, so the next frame runs onInit again and reuses the existing
        // particle system.
        if (particleSystem == null || particleProgram == null) {
            onInit();
        }

        // The first frame seeds a burst: 5 particles for type 1, 10 for type 6 and 2 otherwise.
        if (isFirstTime) {
            isFirstTime = false;
            if (mType == 1) {
                particleShooter.addParticles(particleSystem, currentTimeS, 5);
            } else if (mType == 6) {
                particleShooter.addParticles(particleSystem, currentTimeS, 10);
            } else {
                particleShooter.addParticles(particleSystem, currentTimeS, 2);
            }
        }
        showCnt++;

        // 按帧计数周期性地补充粒子
        if (mType == 1 || mType == 6) {
            // After a reset the count reaches 21 before passing the check, so types 1 and 6 add 3
            // particles every 21st frame.
            if (showCnt > 20) {
                showCnt = 0;
                particleShooter.addParticles(particleSystem, currentTimeS, 3);
            }
        } else if (mType == 3) {
            // Type 3 adds 3 particles every 31st frame.
            if (showCnt > 30) {
                showCnt = 0;
                particleShooter.addParticles(particleSystem, currentTimeS, 3);
            }
        } else {
            // All other types add one particle every 21st frame.
            if (showCnt > 20) {
                showCnt = 0;
                particleShooter.addParticles(particleSystem, currentTimeS, 1);
            }
        }

        float curTime;
        // Once runningArgs has set a start time, the clock is the media time from curTimeMs in
        // seconds; otherwise it is the time passed in by the caller.
        if (startTimeMs >= 0) {
            curTime = curTimeMs / 1000.f;
        } else {
            curTime = currentTimeS;
        }
        // The program must be in use before uniforms are set, and the data is unbound after the
        // draw in bind order.
        particleProgram.useProgram();
        particleProgram.setUniforms(viewProjectionMatrix, curTime, texture);
        particleSystem.bindData(particleProgram);
        particleSystem.draw();
        particleSystem.unBindData(particleProgram);
    }

    public void setPointSize(float size) {
        // This size is not multiplied by mPointScale, unlike the sizes that setType sets.
        mPointSize = size;
        initParticleShooter();
    }

    public float getPointSize() {
        return mPointSize;
    }

    public void setType(int type) {
        // A repeated call with the same type, once a program exists, does nothing, so the texture
        // and preset are not rebuilt.
        if (this.particleProgram != null && this.mType == type) {
            return;
        }
        mType = type;

        // Position, direction, spread and speed are reset on each call. mTexureColor is not reset,
        // so types 1, 5, 6 and others keep the color left by the previous type, starting from
        // rgb(255, 50, 5).
        startPoint = new Geometry.Point(0, 0, 0);//发射点
        mDirection = new Geometry.Vector(0.0f, 0.5f, 0.0f);//发射方向
        angleVarianceInDegrees = 360f;//发射角 单位角度
        speedVariance = 2f;//速度

        if (this.particleProgram != null) {
            // The previous program is released before a new instance is fetched, so switching
            // types does not keep two programs.
            this.particleProgram.onDestroy();
            this.particleProgram = null;
        }

        // 差异参数设置
        diffColorR = 255f;
        diffColorG = 255f;
        diffColorB = 255f;
        diffX = 2;
        diffY = 2;
        diffZ = 2;

        // Only types 1 and 6 reset mPointSize and diffPointSize and clear isAdjustPointSize. Every
        // other type keeps the earlier sizes, which are already scaled.
        if (type == 1) {
            mPointSize = 35f;// 粒子大小
            diffPointSize = 15f;// 粒子大小差异
            isAdjustPointSize = false;

            diffX = 3.0f;//发射点坐标差异
            diffY = 0.0f;//发射点坐标差异
            diffZ = 0.0f;//发射点坐标差异

            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
            startPoint = new Geometry.Point(0f, 2f, 0f);//发射点
            mDirection = new Geometry.Vector(0f, -0.5f, 0f);//发射方向
            angleVarianceInDegrees = 5f;//发射角 单位角度
        } else if (type == 2) {
            diffX = 3.0f;//发射点坐标差异
            diffY = 0.0f;//发射点坐标差异
            diffZ = 0.0f;//发射点坐标差异

            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
            startPoint = new Geometry.Point(0f, -2f, 0f);//发射点
            mDirection = new Geometry.Vector(0f, 0.5f, 0f);//发射方向
            angleVarianceInDegrees = 5f;//发射角 单位角度
            mTexureColor = Color.rgb(220, 20, 5);
            diffColorR = 30.0f;//颜色差异
            diffColorG = 0.0f;//颜色差异
            diffColorB = 0.0f;//颜色差异
        } else if (type == 3) {
            diffX = 0.0f;//发射点坐标差异
            diffY = 1.0f;//发射点坐标差异
            diffZ = 0.0f;//发射点坐标差异

            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
            startPoint = new Geometry.Point(-2.0f, 1.5f, 0f);//发射点
            mDirection = new Geometry.Vector(0.5f, 0.0f, 0f);//发射方向
            angleVarianceInDegrees = 5f;//发射角 单位角度
            mTexureColor = Color.rgb(220, 20, 5);
            diffColorR = 30.0f;//颜色差异
            diffColorG = 0.0f;//颜色差异
            diffColorB = 0.0f;//颜色差异
        } else if (type == 4) {
            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
            startPoint = new Geometry.Point(2.1f, 2.1f, 0f);//发射点
            mDirection = new Geometry.Vector(-0.5f, -0.08f, 0f);//发射方向
            angleVarianceInDegrees = 0f;//发射角 单位角度
            mTexureColor = Color.rgb(0, 50, 180);
            diffColorR = 0.0f;//颜色差异
            diffColorG = 80.0f;//颜色差异
            diffColorB = 140.0f;//颜色差异
        } else if (type == 5) {
            // Type 5 and any unknown type keep the reset values and only get a program.
            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
        } else if (type == 6) {
            mPointSize = 35f;// 粒子大小
            diffPointSize = 15f;// 粒子大小差异
            isAdjustPointSize = false;
            speedVariance = 0.6f;//速度

            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
        } else {
            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
        }

        // Reloads the particle texture from textureResId on every preset change.
        setTexture(textureResId);

        // For example, with mPointScale 2 the type 1 size 35 becomes 70 and speedVariance 2
        // becomes 4. The speed is reset above on every call, so it is scaled on every call.
        speedVariance = speedVariance * mPointScale;
        if (!isAdjustPointSize) {
            isAdjustPointSize = true;
            mPointSize = mPointSize * mPointScale;
            diffPointSize = diffPointSize * mPointScale;
        }
        initParticleShooter();
    }

    /**
     * The coordinates are integers, so only whole-unit positions can be set here. The presets use
     * fractional points.
     */
    public void setStartPoint(int x, int y, int z) {
        startPoint = new Geometry.Point(x, y, z);
        initParticleShooter();
    }

    public void setDirection(int x, int y, int z) {
        mDirection = new Geometry.Vector(x, y, z);
        initParticleShooter();
    }

    public void setTexureColor(int texureColor) {
        mTexureColor = texureColor;
        initParticleShooter();
    }

    public void setAngleVarianceInDegrees(float angleVarianceInDegrees) {
        this.angleVarianceInDegrees = angleVarianceInDegrees;
        initParticleShooter();
    }

    public void setSpeedVariance(float speedVariance) {
        this.speedVariance = speedVariance;
        initParticleShooter();
    }

    public void setDiffPosition(float diffX, float diffY, float diffZ) {
        this.diffX = diffX;
        this.diffY = diffY;
        this.diffZ = diffZ;
        initParticleShooter();
    }

    public void setDiffColor(float diffColorR, float diffColorG, float diffColorB) {
        this.diffColorR = diffColorR;
        this.diffColorG = diffColorG;
        this.diffColorB = diffColorB;
        initParticleShooter();
    }

    public void setDiffPointSize(float diffPointSize) {
        this.diffPointSize = diffPointSize;
        initParticleShooter();
    }

    /**
     * The old GL texture is deleted first, so repeated calls do not leave textures allocated.
     */
    public void setTexture(int textureId) {
        if (texture != -1) {
            int[] textures = new int[]{texture};
            GLES20.glDeleteTextures(1, textures, 0);
            texture = -1;
        }
        texture = TextureHelper.loadTexture(getContext(), textureId);
    }

    public void setTexture(Bitmap bitmap, boolean flip) {
        if (texture != -1) {
            int[] textures = new int[]{texture};
            GLES20.glDeleteTextures(1, textures, 0);
            texture = -1;
        }
        texture = TextureHelper.loadTexture(bitmap, flip);
    }

    /**
     * The scale only takes effect on the next setType that passes its early return.
     */
    public void setPointScale(float pointScale) {
        mPointScale = pointScale;
    }

    @Override
    public void setRevers(Object... args) {
        // Needs at least 2 args: the type and the texture id, both unboxed as int. An optional
        // third arg must be a Float scale. Nothing is rebuilt here; onInit applies the values.
        if (args.length >= 2) {
            mType = (int) args[0];
            textureResId = (int) args[1];
            if (args.length > 2) {
                float pointScale = (float) args[2];
                mPointScale = pointScale;
            }
        }
    }

    @Override
    public void runningArgs(Object... args) {
        // args[0] must be true, and args[1] is the media time in ms. The first such call fixes the
        // start time, and every call updates the current time used in onBlendParticle.
        if (args.length >= 1 && args[0] instanceof Boolean && (boolean) args[0]) {
            if (startTimeMs < 0) {
                setStartTimeMs((int) args[1]);
            }
            setCurTimeMs((int) args[1]);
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
        // The texture and program are released, but the particle system and shooter stay, so a
        // later frame rebuilds only what was released.
        super.onDestroy();
        if (texture != -1) {
            int[] textures = new int[]{texture};
            GLES20.glDeleteTextures(1, textures, 0);
            texture = -1;
        }
        if (particleProgram != null) {
            particleProgram.onDestroy();
            particleProgram = null;
        }
        specialEffectRes = null;
    }
}
