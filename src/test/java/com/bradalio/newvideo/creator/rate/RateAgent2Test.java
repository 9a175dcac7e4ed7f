/*
 * Calls showRateDialog six times on one activity and records the visits on which a new dialog was
 * shown; with default settings only the first and fourth should show one.
 */
package com.bradalio.newvideo.creator.rate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** With the default settings the share page asks for a rating on the first visit, again after two skipped visits, then never. */
@RunWith(RobolectricTestRunner.class)
public class RateAgent2Test {
    @Test
    public void sharePageShowsDialogOnFirstAndFourthVisitOnly() throws Exception {
        Activity share = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> shownOn = new ArrayList<>();
        for (int visit = 1; visit <= 6; visit++) {
            int before = ShadowDialog.getShownDialogs().size();
            // A new RateAgent2 on each visit, so what it remembers between visits lives outside
            // the instance.
            new RateAgent2(false).showRateDialog(share);
            shadowOf(Looper.getMainLooper()).idle();
            // A new shown dialog marks this visit.
            if (ShadowDialog.getShownDialogs().size() > before) {
                shownOn.add(visit);
            }
        }
        assertEquals("[1, 4]", shownOn.toString());
    }
}
