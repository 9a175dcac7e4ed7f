/*
 * Checks how VideoEffectFilter picks the effect to run at a play time and how far through its
 * cycle that effect is. Each effect is a zoom filter whose resource holds a start, an end (-1 when
 * not yet ended) and a cycle length.
 */
package com.bradalio.newvideo.creator.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bradalio.newvideo.creator.effect.EffectZoomFilter;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which timeline effect runs at a play time, and how far through its cycle it is. */
@RunWith(RobolectricTestRunner.class)
public class VideoEffectFilterTest {

    /**
     * end of -1 leaves the window open; cycleMs of -1 means no cycle.
     */
    private static EffectZoomFilter effect(long start, long end, int cycleMs) {
        MvSpecialEffectRes res = new MvSpecialEffectRes();
        res.setShowTimePositionSE(start, end);
        res.setCycleMs(cycleMs);
        EffectZoomFilter filter = new EffectZoomFilter();
        filter.setFilterRes(res);
        return filter;
    }

    @Test
    public void latestEffectWhoseWindowHoldsThePlayTimeRuns() {
        VideoEffectFilter filter = new VideoEffectFilter();
        EffectZoomFilter closed = effect(1000, 3000, 1000);
        // Still pressed: no end yet.
        EffectZoomFilter pressed = effect(2000, -1, 1000);
        filter.addEffectFilter(closed, false);
        // The later-added effect wins wherever the two windows overlap.
        filter.addEffectFilter(pressed, false);

        // 500 ms is before either effect starts.
        assertNull(filter.findActive(500));
        assertSame(closed, filter.findActive(1500));
        // At 2500 both windows hold the time, and the later-added pressed effect is chosen.
        assertSame(pressed, filter.findActive(2500));
        // An open-ended window still holds a time long after its start.
        assertSame(pressed, filter.findActive(9000));

        // 2500 is 1500 ms into the window; with a 1000 ms cycle that is half way through the
        // second cycle.
        assertEquals(0.5f, VideoEffectFilter.progress(closed.filterRes(), 2500), 1e-6f);
        // Without a cycle the progress runs over the window.
        assertEquals(0.25f, VideoEffectFilter.progress(effect(1000, 3000, -1).filterRes(), 1500), 1e-6f);
    }
}
