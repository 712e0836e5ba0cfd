/*
 * Opens AdPOPcornTracerSDKActivity through UnityHost and checks its screen: the app name, six
 * labelled buttons, and the CPE popup that launch shows with the adpopcorn icon. A second test
 * clicks each button and checks which clicks reach the tracker's server and which toast follows.
 */
package com.igaworks.AdPOPcornTracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.unity3d.player.UnityHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.UnityRunner;

@RunWith(UnityRunner.class)
public class AdPOPcornTracerSDKActivityTest {
    ActivityController<AdPOPcornTracerSDKActivity> app;

    @Before
    public void open() throws Exception {
        StandInServer.received.clear();
        app = UnityHost.start(AdPOPcornTracerSDKActivity.class);
    }

    @Test
    public void screenOpensWithItsButtonsAndTheCpePopup() throws Exception {
        AdPOPcornTracerSDKActivity screen = app.get();
        assertEquals("AdPOPcornTracer", screen.getString(R.string.app_name));
        int[] ids = {R.id.button_tutorial, R.id.button_level2, R.id.button_regist_phone, R.id.button_regist_profile,
                R.id.button_visit_shop, R.id.button_stage_clear};
        String[] labels = {"튜토리얼", "레벨2 달성", "전화번호 등록", "프로필 등록", "매장방문", "첫스테이지 클리어"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((Button) screen.findViewById(ids[i])).getText().toString());
        }
        ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("adPOPcorn", popup.getTitle());
        assertEquals("Step 1 of 3: init", popup.getMessage());
        // adpopcorn is the drawable that initCustomIcon looks up by name before it falls back to
        // the app icon.
        assertEquals(R.drawable.adpopcorn, popup.getIconId());
    }

    @Test
    public void eachButtonButLevel2ReportsItsActivity() throws Exception {
        // Each pair is a view id name and the activity it reports; null marks button_level2, which
        // reports nothing.
        String[][] buttons = {{"button_tutorial", "tutorial"}, {"button_level2", null},
                {"button_regist_phone", "regist_phone_number"}, {"button_regist_profile", "regist_profile"},
                {"button_visit_shop", "visit_shop"}, {"button_stage_clear", "first_stage_clear"}};
        for (String[] button : buttons) {
            // received is cleared and the toast count read for each button, so each click is
            // judged alone.
            StandInServer.received.clear();
            int toasts = ShadowToast.shownToastCount();
            UnityHost.call(app, "click " + button[0]);
            if (button[1] == null) {
                // Level 2 sends no request and shows no new toast.
                assertEquals(List.of(), StandInServer.received);
                assertEquals(toasts, ShadowToast.shownToastCount());
            } else {
                // Every other button sends exactly two requests. One is a Tracking request whose
                // query holds &activity= with the button's activity name, and then "<activity>
                // connected" is toasted.
                assertEquals(2, StandInServer.received.size());
                assertTrue(StandInServer.received.stream().anyMatch(line -> line.contains("svc/Tracking ")
                        && line.contains("&activity=" + button[1] + "&")));
                assertEquals(button[1] + " connected", ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
