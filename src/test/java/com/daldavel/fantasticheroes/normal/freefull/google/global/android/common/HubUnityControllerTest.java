/*
 * Drives MainActivity with UnityHost.call text commands to test the Hub calls. Before Initialize
 * each call returns -16 and sends nothing. After Initialize each returns 0 and yields one answer
 * in the UnitySendMessage log. Further tests check that malformed JSON arguments give 1201 with no
 * answer, the phone values, and the FiksuTrackingManager and IMAdTracker log lines.
 */
package com.daldavel.fantasticheroes.normal.freefull.google.global.android.common;

import static com.daldavel.fantasticheroes.normal.freefull.google.global.android.common.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import standin.UnityRunner;

@RunWith(UnityRunner.class)
public class HubUnityControllerTest {
    ActivityController<MainActivity> app;

    @Before
    public void launch() throws Exception {
        app = UnityHost.start(MainActivity.class);
    }

    /**
     * Returns what the command yields: an Integer status for Hub calls and a String for phone
     * values.
     */
    Object call(String line) throws Exception {
        return UnityHost.call(app, line);
    }

    @Test
    public void peppermintCallsAnswerThroughUnitySendMessage() throws Exception {
        String[] calls = {"Auth Hub OnAuth", "Logout Hub OnLogout", "GuestAcquireUid Hub OnUid",
                "GuestBind guest1 user2 Hub OnBind", "ShowDialog notice/1 Hub OnDialog",
                "AsyncRequest profile {\"level\":3} Hub OnRequest", "FBOpenActiveSession true \"\" Hub OnSession",
                "FBShowDialog feed null Hub OnFeed", "FBAsyncRequest me {} Hub OnMe"};
        for (String line : calls) {
            // Before Initialize, every call returns -16.
            assertEquals(-16, call(line));
        }
        // The rejected calls also send no answer.
        assertTrue(logs("UnitySendMessage").isEmpty());

        assertEquals(0, call("Initialize app 1 false"));
        for (String line : calls) {
            assertEquals(0, call(line));
        }
        // The answers are read after Uninitialize, and the test expects exactly one per call, in
        // call order.
        assertEquals(0, call("Uninitialize"));
        List<String> answers = logs("UnitySendMessage");
        assertEquals(calls.length, answers.size());
        // An answer is object.method(json), where call is the command name with its first letter
        // lower-cased and args holds the arguments in order; GuestBind guest1 user2 Hub OnBind
        // gives args ["guest1","user2"].
        assertEquals("Hub.OnAuth({\"call\":\"auth\",\"args\":[]})", answers.get(0));
        assertEquals("Hub.OnBind({\"call\":\"guestBind\",\"args\":[\"guest1\",\"user2\"]})", answers.get(3));
        // A JSON argument is sent as an object, not as a string.
        assertEquals("Hub.OnRequest({\"call\":\"asyncRequest\",\"args\":[\"profile\",{\"level\":3}]})", answers.get(5));
        // true stays a boolean, and the empty string "" becomes {}.
        assertEquals("Hub.OnSession({\"call\":\"fBOpenActiveSession\",\"args\":[true,{}]})", answers.get(6));
        // The word null also becomes {}.
        assertEquals("Hub.OnFeed({\"call\":\"fBShowDialog\",\"args\":[\"feed\",{}]})", answers.get(7));
    }

    @Test
    public void malformedParamsGive1201WithoutAnAnswer() throws Exception {
        call("Initialize app 1 false");
        // Unparseable JSON, an array ([1]) where an object is expected, and plain text (nojson)
        // each return 1201.
        assertEquals(1201, call("AsyncRequest profile {level Hub OnRequest"));
        assertEquals(1201, call("FBOpenActiveSession false [1] Hub OnSession"));
        assertEquals(1201, call("FBShowDialog feed nojson Hub OnFeed"));
        assertEquals(1201, call("FBAsyncRequest me {\"a\": Hub OnMe"));
        assertTrue(logs("UnitySendMessage").isEmpty());
    }

    @Test
    public void phoneValues() throws Exception {
        assertEquals("+821012345678", call("GetPhoneNumber"));
        assertEquals("02:1a:11:f0:c3:5e", call("GetMacAddress"));
        assertEquals("US", call("GetCountry"));
    }

    @Test
    public void fiksuAndInmobiEventsAreLogged() throws Exception {
        call("FiksuInit");
        call("UploadRegistrationEvent alice");
        call("UploadPurchaseEventUSDolor alice 4.99");
        call("InmobiInit");
        call("ReportAppDownloadGoal");
        call("ReportCustomGoal level10");
        // FiksuTrackingManager logs initialize with the package name, then the registration, then
        // the purchase with USD appended to the amount.
        assertEquals(List.of("initialize(" + app.get().getPackageName() + ")", "registration event: alice",
                "purchase event: alice 4.99 USD"), logs("FiksuTrackingManager"));
        List<String> inmobi = logs("IMAdTracker");
        // Only log entries 2 to 4 are compared; entries 0 and 1 are left unchecked.
        assertEquals(List.of("init(YOUR_INMOBI_APP_ID)", "app download goal, app YOUR_INMOBI_APP_ID",
                "custom goal level10, app YOUR_INMOBI_APP_ID"), inmobi.subList(2, 5));
    }
}
