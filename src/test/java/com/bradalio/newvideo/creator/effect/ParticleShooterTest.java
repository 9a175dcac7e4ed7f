package com.bradalio.newvideo.creator.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.bradalio.newvideo.creator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The snow emitter's spread: flakes start inside the position box, keep their colour and size, and fall; a scaled emitter stays scaled. */
@RunWith(RobolectricTestRunner.class)
public class ParticleShooterTest {

    private static class Recorder extends ParticleSystem {
        final List<Geometry.Point> points = new ArrayList<>();
        final List<Geometry.Vector> directions = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final List<Float> sizes = new ArrayList<>();

        Recorder() {
            super(400);
        }

        @Override
        public void addParticle(Geometry.Point position, int color, Geometry.Vector direction,
                                float particleStartTime, float radius) {
            super.addParticle(position, color, direction, particleStartTime, radius);
            points.add(position);
            directions.add(direction);
            colors.add(color);
            sizes.add(radius);
        }
    }

    @Test
    public void snowSettingsSpreadInsideTheirBounds() {
        // The settings EffectSnowSystemFilter gives its shooter.
        ParticleShooter shooter = new ParticleShooter(new Geometry.Point(0f, 2f, 0f),
                new Geometry.Vector(0f, -0.5f, 0f), -1, 90f, 1f, 30f);
        shooter.setPositionDiff(2f, 5f, 0);
        shooter.setColorDiff(0f, 0f, 0f);
        Recorder system = new Recorder();
        shooter.addParticles(system, 1.5f, 200);

        assertEquals(200, system.points.size());
        boolean turned = false;
        for (int i = 0; i < 200; i++) {
            Geometry.Point p = system.points.get(i);
            assertTrue(p.x >= -2f && p.x <= 2f);
            assertTrue(p.y >= -3f && p.y <= 7f);
            assertEquals(0f, p.z, 0f);
            assertEquals(Color.WHITE, (int) system.colors.get(i));
            assertEquals(30f, system.sizes.get(i), 0f);
            Geometry.Vector d = system.directions.get(i);
            // Turned by at most 45 degrees about each axis: still falling; sped up 1x to 2x.
            double speed = Math.sqrt(d.x * d.x + d.y * d.y + d.z * d.z);
            assertTrue(d.y < 0f);
            assertTrue(speed >= 0.5 - 1e-4 && speed <= 1.0 + 1e-4);
            turned |= Math.abs(d.x) > 0.01f;
        }
        assertTrue(turned);

        // Without an angle spread the direction only grows in length.
        shooter.setAngleVariance(0f);
        shooter.addParticles(system, 2f, 20);
        for (int i = 200; i < 220; i++) {
            Geometry.Vector d = system.directions.get(i);
            assertEquals(0f, d.x, 1e-5f);
            assertEquals(0f, d.z, 1e-5f);
            assertTrue(d.y <= -0.5f + 1e-5f && d.y >= -1f - 1e-5f);
        }
    }

    @Test
    public void rainKeepsItsPointScaleWhenBuiltAgain() {
        EffectParticleSystemFilter rain = new EffectParticleSystemFilter();
        rain.setRevers(1, R.drawable.particle_snow, 2f, -1);
        rain.setType(1);
        assertEquals(70f, rain.getPointSize(), 0f);
        // after onDestroy the filter sets its type up again when it next draws
        rain.onDestroy();
        rain.setType(1);
        assertEquals(70f, rain.getPointSize(), 0f);
    }
}
