/*
 * Starts AddModulesActivity on the simulated phone, makes nine script-style calls in order, and
 * compares the lines that logs gives under three tags with the expected ones.
 */
package com.module.addmodules;

import static com.daldavel.fantasticheroes.normal.freefull.google.global.android.common.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import standin.UnityRunner;

@RunWith(UnityRunner.class)
public class AddModulesActivityTest {

    @Test
    public void cpeFiksuAndInmobiCalls() throws Exception {
        ActivityController<AddModulesActivity> app = UnityHost.start(AddModulesActivity.class);
        for (String line : new String[] {"CpeRewardStart", "CpeRewardAction", "CpeRewardStart", "FiksuInit",
                "UploadRegistrationEvent bob", "UploadPurchaseEventUSDolor bob 2.5", "InmobiInit app-7",
                "ReportAppDownloadGoal", "ReportCustomGoal g1"}) {
            UnityHost.call(app, line);
        }
        // There are three cpe lines for three Cpe calls: the first start gives step 0, the action
        // raises it to 300, and a start after that fails with -20200 but still reports 300.
        assertEquals(List.of(
                "===start== result boolean : true===== result message : 1======result step : 0",
                "===start== result boolean : true===== result message : 1======result step : 300",
                "===start== result boolean : false===== result message : -20200======result step : 300"), logs("cpe"));
        assertEquals(List.of("initialize(" + app.get().getPackageName() + ")", "registration event: bob",
                "purchase event: bob 2.5 USD"), logs("FiksuTrackingManager"));
        // The app id given to InmobiInit is repeated in both later goal lines.
        assertEquals(List.of("init(app-7)", "app download goal, app app-7", "custom goal g1, app app-7"),
                logs("IMAdTracker"));
    }
}
