/*
 * Tests TracerLauncher against the tracer server requests that StandInServer records. It covers
 * what IgawInit and IgawActionCPI send, how application meta-data chooses the scheme and the
 * vendor, and how Connect replies reach a screen's ConnectResult. It also covers the ATParserModel
 * rules for replies. requests reduces each recorded tracer request to scheme, service and
 * activity, sorted, so the order of the sending threads does not matter.
 */
package com.igaworks.AdPOPcornTracerSDK.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.daldavel.fantasticheroes.normal.freefull.google.global.android.common.MainActivity;
import com.daldavel.fantasticheroes.normal.freefull.google.global.android.common.R;
import com.igaworks.AdPOPcornTracerSDK.cores.ATParserModel;
import com.unity3d.player.UnityHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.UnityRunner;

@RunWith(UnityRunner.class)
public class TracerLauncherTest {
    ActivityController<MainActivity> app;

    /** A screen with the handler that AdPOPcornTracerSDKActivity has, recording what it gets. */
    public static class ResultScreen extends Activity {
        List<String> results = new ArrayList<>();

        /**
         * showResult finds this method by reflection, by its exact name and its (boolean, String,
         * int) parameters; each call records the three values as one line.
         */
        public void ConnectResult(boolean isSuccess, String message, int resultCode) {
            results.add(isSuccess + " " + message + " " + resultCode);
        }
    }

    @Before
    @After
    public void newTracer() {
        // tracerInstance is static, so it is cleared before and after each test; the next
        // TracerLauncher call then builds a new tracer from the current meta-data.
        ReflectionHelpers.setStaticField(TracerLauncher.class, "tracerInstance", null);
        StandInServer.received.clear();
    }

    @Before
    public void launch() throws Exception {
        app = UnityHost.start(MainActivity.class);
    }

    /** The requests that reached the tracer's server, as "scheme call activity", sorted. */
    static List<String> requests() {
        List<String> requests = new ArrayList<>();
        for (String line : StandInServer.received) {
            if (line.contains("tracking-api.example")) {
                requests.add(line.replaceAll("://.*svc/(\\w+) .*&activity=(\\w+).*", " $1 $2"));
            }
        }
        // The requests come from separate threads, so sorting removes their arrival order.
        requests.sort(null);
        return requests;
    }

    @Test
    public void igawInitAndCpiReachTheServerWithTheirQuery() throws Exception {
        UnityHost.call(app, "IgawInit");
        UnityHost.call(app, "IgawActionCPI");
        List<String> requests = requests();
        // IgawInit sends CallForCS, Connect and Tracking for init, and IgawActionCPI sends Connect
        // and Tracking for cpi, all over http by default.
        assertEquals(List.of("http CallForCS init", "http Connect cpi", "http Connect init", "http Tracking cpi",
                "http Tracking init"), requests);
        String cpi = StandInServer.received.stream()
                .filter(line -> line.contains("Tracking") && line.contains("&activity=cpi&")).findFirst().get();
        // The query's fields come in this order: YOUR_TRACER_APP_KEY fills both mc and appkey, and
        // the space in the carrier name is encoded as +.
        assertTrue(cpi, cpi.matches(".*Tracking puid=[^&]+&mc=YOUR_TRACER_APP_KEY&appkey=YOUR_TRACER_APP_KEY"
                + "&vendor=YOUR_TRACER_MARKET_INFO&version=2.1.3&.*&activity=cpi&.*"
                + "&android_id=OTc3NGQ1NmQ2ODJlNTQ5Yw==&carrier=StandIn\\+Telecom&.*&category=cpi&track_code=default"));
        ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Step 1 of 3: init", popup.getMessage());
        // With MainActivity's context the popup shows R.drawable.icon, the app icon that
        // initCustomIcon falls back to.
        assertEquals(R.drawable.icon, popup.getIconId());
    }

    @Test
    public void metaDataChoosesSchemeAndMissingKeyGivesNull() throws Exception {
        // The package's meta-data bundle is edited in place, so the next tracer built reads the
        // new values.
        Bundle metaData = shadowOf(app.get().getPackageManager())
                .getInternalMutablePackageInfo(app.get().getPackageName()).applicationInfo.metaData;
        metaData.putBoolean("tracer_high_security", true);
        UnityHost.call(app, "IgawActionCPI");
        // tracer_high_security sends both requests over https.
        assertEquals(List.of("https Connect cpi", "https Tracking cpi"), requests());

        newTracer();
        metaData.putBoolean("use_test_server", true);
        metaData.remove("tracer_market_info");
        UnityHost.call(app, "IgawActionCPI");
        // use_test_server, now set as well, wins over tracer_high_security and brings http back;
        // the removed tracer_market_info shows up as vendor=null.
        assertEquals(List.of("http Connect cpi", "http Tracking cpi"), requests());
        assertTrue(StandInServer.received.stream().allMatch(line -> line.contains("&vendor=null&")));
    }

    @Test
    public void connectRepliesReachConnectResultThroughTheParser() throws Exception {
        ResultScreen screen = Robolectric.buildActivity(ResultScreen.class).setup().get();
        for (String activity : new String[] {"1", "100", "1000", "1100", "4900", "77", "fail", "broken"}) {
            UnityHost.run(() -> TracerLauncher.activity(activity, screen));
        }
        // Codes 1, 100, 1000, 1100 and 4900 pass through unchanged, 77 becomes 100, and fail gives
        // Result false with code 100. broken sends its Tracking request but leaves no
        // ConnectResult line.
        assertEquals(List.of("true 1 connected 1", "true 100 connected 100", "true 1000 connected 1000",
                "true 1100 connected 1100", "true 4900 connected 4900", "true 77 connected 100",
                "false fail connected 100"), screen.results);
        assertTrue(requests().contains("http Tracking broken"));
    }

    @Test
    public void parserRules() throws Exception {
        ATParserModel popup = new ATParserModel("{\"Result\":true,\"ResultCode\":1100,\"ResultMsg\":\"m\",\"IsCPE\":true,"
                + "\"CPEInfo\":{\"IsPopUp\":true,\"Title\":\"t\",\"Message\":\"s\",\"MaxStep\":3,\"CurrentStep\":2}}");
        // A CPE reply with a popup keeps ResultCode 1100 and fills the popup's title, message and
        // MaxStep and CurrentStep.
        assertEquals(1100, popup.AnalyzeActivateResponse());
        assertEquals(List.of(true, "t", "s", 3, 2), List.of(popup.getIsPopup(), popup.getPopup_title(),
                popup.getPopup_message(), popup.getMax(), popup.getCurrent()));
        // With Result false and no CPE, ResultCode 1 is analysed as 100.
        assertEquals(100, new ATParserModel("{\"Result\":false,\"ResultCode\":1,\"ResultMsg\":\"m\",\"IsCPE\":false}")
                .AnalyzeActivateResponse());
        // A reply without ResultMsg and IsCPE, an empty reply, and CPEInfo without Title, Message
        // and the steps must each throw JSONException.
        for (String reply : new String[] {"{\"Result\":true,\"ResultCode\":1}", "",
                "{\"Result\":true,\"ResultCode\":1,\"ResultMsg\":\"m\",\"IsCPE\":true,\"CPEInfo\":{\"IsPopUp\":true}}"}) {
            try {
                new ATParserModel(reply).AnalyzeActivateResponse();
                // This line runs only when no exception was thrown, and the failure names the
                // reply.
                throw new AssertionError(reply);
            } catch (JSONException expected) {
            }
        }
    }
}
