package com.bradalio.newvideo.creator.effect;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.element.MvSpecialEffectRes;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue of special effects offered in the effect list. Each entry names its filter class
 * and the arguments createInstance hands to setRevers: reserve1 is the filter's mode, reserve2 a
 * sprite drawable, pointSize a particle scale. cycleMs is the length of one cycle of the effects
 * driven by setMix.
 */
public class AppSpecialEffectManager {

    private static final String ICON_FOLDER = "effect/";

    private final List<MvSpecialEffectRes> resList = new ArrayList<>();

    public AppSpecialEffectManager() {
        resList.add(initRes("Zoom", "effect_zoom.png", EffectZoomFilter.class, 0, 0, 1000));
        resList.add(initRes("Shake", "effect_shake.png", EffectZoomFilter.class, 1, 0, 500));
        resList.add(initRes("Pulse", "effect_pulse.png", EffectZoomFilter.class, 2, 0, 1000));
        resList.add(initRes("Swirl", "effect_swirl.png", EffectSwirlFilter.class, 0, 0, 2000));
        resList.add(initRes("Color", "effect_color.png", EffectGrayToColorFilter.class, 0, 0, 2000));
        resList.add(initRes("Grid", "effect_grid.png", EffectGrayToColorFilter.class, 1, 0, 2000));
        resList.add(initRes("RGB", "effect_rgb.png", EffectGrayToColorFilter.class, 2, 0, 1000));
        // Particle modes 1..6 of EffectParticleSystemFilter, all with the light sprite so that
        // their colours show.
        resList.add(initRes("Rain", "effect_rain.png", EffectParticleSystemFilter.class, 1, R.drawable.particle_snow, -1));
        resList.add(initRes("Fire", "effect_fire.png", EffectParticleSystemFilter.class, 2, R.drawable.particle_snow, -1));
        resList.add(initRes("Wind", "effect_wind.png", EffectParticleSystemFilter.class, 3, R.drawable.particle_snow, -1));
        resList.add(initRes("Comet", "effect_comet.png", EffectParticleSystemFilter.class, 4, R.drawable.particle_snow, -1));
        resList.add(initRes("Burst", "effect_burst.png", EffectParticleSystemFilter.class, 5, R.drawable.particle_snow, -1));
        resList.add(initRes("Sparkle", "effect_sparkle.png", EffectParticleSystemFilter.class, 6, R.drawable.particle_snow, -1));
        resList.add(initRes("Music", "effect_music.png", EffectSolarSystemFilter.class, 0, 0, -1));
        resList.add(initRes("Snow", "effect_snow.png", EffectSnowSystemFilter.class, 0, 0, -1));
    }

    private MvSpecialEffectRes initRes(String name, String iconFileName, Class filterClass,
                                       int reserve1, int reserve2, int cycleMs) {
        MvSpecialEffectRes res = new MvSpecialEffectRes();
        res.setName(name);
        res.setIconType(MvBaseRes.LocationType.ASSERT);
        res.setIconFileName(ICON_FOLDER + iconFileName);
        res.setFilterClass(filterClass);
        res.setFilterClassName(filterClass.getName());
        res.setReserve1(reserve1);
        res.setReserve2(reserve2);
        res.setCycleMs(cycleMs);
        return res;
    }

    public int getCount() {
        return resList.size();
    }

    /**
     * Null outside 0..getCount()-1.
     */
    public MvSpecialEffectRes getRes(int index) {
        if (index < 0 || index >= resList.size()) {
            return null;
        }
        return resList.get(index);
    }
}
