/*
 * Builds each particle by rotating the base direction with a random rotation about the x, y and z
 * axes, scaling it by a random speed, and jittering position, colour and size. It then hands the
 * particle to ParticleSystem.addParticle with the given time as its start time. One Random and
 * three scratch arrays are reused for every particle, and the setters change what later particles
 * get.
 */
package com.bradalio.newvideo.creator.effect;

import android.graphics.Color;
import android.opengl.Matrix;

import java.util.Random;

/**
 * Emits particles into a ParticleSystem from a position in a direction. Each particle gets its own
 * spread: the direction turns by up to half the angle variance about each axis, the speed grows
 * by up to speedVariance times, and position, colour and size move by up to their diffs either
 * way.
 */
public class ParticleShooter {

    private Geometry.Point position;
    private Geometry.Vector direction;
    private int color;
    private float angleVariance;
    private float speedVariance;
    private float pointSize;

    /**
     * The diffs start at 0, so until they are set, position, colour and size have no jitter.
     */
    private float pointSizeDiff;
    private float diffX;
    private float diffY;
    private float diffZ;
    private float diffR;
    private float diffG;
    private float diffB;

    private final Random random = new Random();
    /**
     * Scratch arrays that are overwritten for each particle, to avoid allocating in the loop.
     */
    private final float[] rotationMatrix = new float[16];
    private final float[] directionVector = new float[4];
    private final float[] resultVector = new float[4];

    public ParticleShooter(Geometry.Point position, Geometry.Vector direction, int color,
                           float angleVarianceInDegrees, float speedVariance, float pointSize) {
        this.position = position;
        this.direction = direction;
        this.color = color;
        this.angleVariance = angleVarianceInDegrees;
        this.speedVariance = speedVariance;
        this.pointSize = pointSize;
    }

    public void setPosition(Geometry.Point position) {
        this.position = position;
    }

    public void setDirection(Geometry.Vector direction) {
        this.direction = direction;
    }

    public void setTextureColor(int color) {
        this.color = color;
    }

    public void setAngleVariance(float angleVarianceInDegrees) {
        this.angleVariance = angleVarianceInDegrees;
    }

    public void setSpeedVariance(float speedVariance) {
        this.speedVariance = speedVariance;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public void setPointSizeDiff(float pointSizeDiff) {
        this.pointSizeDiff = pointSizeDiff;
    }

    public void setPositionDiff(float diffX, float diffY, float diffZ) {
        this.diffX = diffX;
        this.diffY = diffY;
        this.diffZ = diffZ;
    }

    /**
     * Spread of each channel in 0..255 units.
     */
    public void setColorDiff(float diffR, float diffG, float diffB) {
        this.diffR = diffR;
        this.diffG = diffG;
        this.diffB = diffB;
    }

    public void addParticles(ParticleSystem particleSystem, float currentTime, int count) {
        for (int i = 0; i < count; i++) {
            // Reset for each particle; otherwise the random rotations of earlier particles would
            // pile up.
            Matrix.setIdentityM(rotationMatrix, 0);
            // Each axis turns by spread(angleVariance / 2) degrees; a variance of 10 gives angles
            // in [-5, 5).
            Matrix.rotateM(rotationMatrix, 0, spread(angleVariance / 2f), 1f, 0f, 0f);
            Matrix.rotateM(rotationMatrix, 0, spread(angleVariance / 2f), 0f, 1f, 0f);
            Matrix.rotateM(rotationMatrix, 0, spread(angleVariance / 2f), 0f, 0f, 1f);

            directionVector[0] = direction.x;
            directionVector[1] = direction.y;
            directionVector[2] = direction.z;
            // w is 0 so the vector is treated as a direction.
            directionVector[3] = 0f;
            Matrix.multiplyMV(resultVector, 0, rotationMatrix, 0, directionVector, 0);

            // The factor lies in [1, 1 + speedVariance); with variance 0.5 and a draw of 0.4 it is
            // 1.2, turning an unrotated (0, 2, 0) into (0, 2.4, 0).
            float speed = 1f + random.nextFloat() * speedVariance;
            Geometry.Vector particleDirection = new Geometry.Vector(
                    resultVector[0] * speed,
                    resultVector[1] * speed,
                    resultVector[2] * speed);

            Geometry.Point particlePosition = new Geometry.Point(
                    position.x + spread(diffX),
                    position.y + spread(diffY),
                    position.z + spread(diffZ));

            // Each channel is jittered and clamped, e.g. red 250 plus 15 becomes 255; Color.rgb
            // makes the result opaque.
            int particleColor = Color.rgb(
                    channel(Color.red(color) + spread(diffR)),
                    channel(Color.green(color) + spread(diffG)),
                    channel(Color.blue(color) + spread(diffB)));

            // Unlike colour, size is not clamped: pointSize 10 with diff 4 gives a size in [6,
            // 14).
            float size = pointSize + spread(pointSizeDiff);

            // currentTime becomes the particle's start time, against which the shader measures its
            // travel.
            particleSystem.addParticle(particlePosition, particleColor, particleDirection,
                    currentTime, size);
        }
    }

    /**
     * A random value in [-diff, diff).
     */
    private float spread(float diff) {
        // nextFloat lies in [0, 1), so a draw of 0.75 gives 0.5 times diff, and a diff of 0 always
        // gives 0.
        return (random.nextFloat() * 2f - 1f) * diff;
    }

    private static int channel(float value) {
        // Rounds to the nearest whole number, then clamps to 0..255 so Color.rgb gets a valid
        // channel.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
