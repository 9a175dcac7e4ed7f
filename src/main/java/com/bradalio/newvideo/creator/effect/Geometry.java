/*
 * Two immutable float triples: Point for a position and Vector for a direction scaled by speed, as
 * ParticleShooter builds them per particle.
 */
package com.bradalio.newvideo.creator.effect;

/**
 * Points and vectors in the particle scene's model space.
 */
public class Geometry {

    public static class Point {
        public final float x, y, z;

        public Point(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public static class Vector {
        public final float x, y, z;

        public Vector(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
