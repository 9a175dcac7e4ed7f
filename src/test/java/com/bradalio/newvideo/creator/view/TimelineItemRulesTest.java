package com.bradalio.newvideo.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.bradalio.newvideo.creator.adapter.VPAdapter;
import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.element.MvVideoSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The timeline's time-to-position rules that EffectLayout and VPAdapter apply to its items:
 * widthPerDPP pixels stand for 3000 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class TimelineItemRulesTest {
    private float savedWidthPerDPP;
    private Context context;

    @Before
    public void setUp() {
        savedWidthPerDPP = VPAdapter.widthPerDPP;
        VPAdapter.widthPerDPP = 120f;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        VPAdapter.widthPerDPP = savedWidthPerDPP;
    }

    @Test
    public void itemSizesFollowTheirDurations() {
        assertEquals(180f, VPAdapter.timeToDistance(4500), 0.001f);
        assertEquals(4500L, VPAdapter.distanceToTime(180f));
        // stickers and texts open 4000 ms wide, music as wide as its cut, effects 40 dp
        assertEquals(160, new StickerItem(new MvVideoSticker(), 0, 0, 0, 0).getSize(context));
        assertEquals(160, new TxtItem(new MvVideoSticker(), 0, 0, 0, 0).getSize(context));
        assertEquals(60, new MusicItem(music(1000, 2500, 10000), 0, 1500, 0, 0).getSize(context));
        assertEquals(40, new EffectItem(0, 0, 0, 0).getSize(context));
    }

    @Test
    public void movingAnItemKeepsItsMediaInStep() {
        MusicMedia media = music(1000, 3000, 4000);
        MusicItem music = new MusicItem(media, 0, 2000, 0, 0);
        music.setStartMs(500);
        music.setEndMs(5500);
        // 5000 ms from the cut start 1000 would pass the 4000 ms file: the cut stops at its end
        assertEquals(4000L, media.getEnd());
        assertEquals(500L, media.getTotalStart());

        MvVideoSticker sticker = new MvVideoSticker();
        StickerItem item = new StickerItem(sticker, 1000, 5000, 0, 0);
        item.setStartMs(2000);
        item.setEndMs(3500);
        assertEquals(2000L, sticker.startPosScale);
        assertEquals(3500L, sticker.endPosScale);
    }

    @Test
    public void addedItemsTakeTheFirstFreeRowAndStopAtTheNextItem() {
        VideoEffect lane = new VideoEffect(context);
        lane.layout(0, 0, 600, 100);
        EffectItem first = new EffectItem(3000, 6000, 120, -1);
        lane.addItemWithCheck(first, 120, 0);
        // overlaps the first one: goes to the middle row, 40 px (1000 ms) wide
        EffectItem second = new EffectItem(4000, 0, 160, -1);
        lane.addItemWithCheck(second, 160, 0);
        assertEquals(5000L, second.getEndMs());
        assertNotEquals(first.getY(), second.getY(), 0f);
        // before the first one in the bottom row: clipped where the first one starts
        EffectItem third = new EffectItem(1000, 0, 40, -1);
        lane.addItemWithCheck(third, 40, 200);
        assertEquals(first.getY(), third.getY(), 0f);
        assertEquals(3000L, third.getEndMs());

        // ranges are half-open
        assertEquals(2, lane.getCountThisTime(4000));
        assertEquals(1, lane.getCountThisTime(5000));
        assertEquals(0, lane.getCountThisTime(6000));

        // scrolling shifts every item; a rebuild puts each back at its start time
        lane.updateLocation(-50);
        assertEquals(70f, first.getX(), 0.001f);
        lane.outerUpdateX(10);
        assertEquals(130f, first.getX(), 0.001f);
        assertEquals(50f, third.getX(), 0.001f);
    }

    private static MusicMedia music(long start, long end, long duration) {
        MusicMedia media = new MusicMedia();
        media.setStart(start);
        media.setEnd(end);
        media.setDuration(duration);
        return media;
    }
}
