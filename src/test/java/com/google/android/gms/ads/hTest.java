/*
 * Robolectric tests of h, using a controller that records each aju it is handed or throws
 * RemoteException when refusing: setting h.a_2 values and a controller in either order must keep
 * handing it callbacks, and a refusal must only be logged.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.RemoteException;

import com.google.android.gms.internal.aiv;
import com.google.android.gms.internal.aju;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class hTest {

    /** A video controller that records the callbacks it is handed, or refuses them. */
    static class Controller implements aiv {
        /**
         * The tests count these, one per hand-over, and check that the first is not null.
         */
        final List<aju> handed = new ArrayList<>();
        /**
         * Makes a() throw before recording, so nothing is added.
         */
        boolean refuse;

        @Override
        public void a(aju callbacks) throws RemoteException {
            if (refuse) throw new RemoteException("controller gone");
            handed.add(callbacks);
        }
    }

    @Test
    public void appliesStoredCallbacksToEachController() {
        h video = new h();
        video.a(new h.a_2());
        Controller later = new Controller();
        video.a(later);
        assertEquals(1, later.handed.size());
        assertNotNull(later.handed.get(0));

        // This one is set after the controller, so it must reach the controller at once, making
        // two in all.
        video.a(new h.a_2());
        assertEquals(2, later.handed.size());
        assertEquals(later, video.a());
    }

    @Test
    public void aRefusingControllerIsOnlyLogged() {
        h video = new h();
        Controller refusing = new Controller();
        refusing.refuse = true;
        video.a(refusing);
        video.a(new h.a_2());
        assertEquals(refusing, video.a());
        // ShadowLog keeps the test's Log calls; the first one under the Ads tag must be this
        // message.
        assertEquals("Unable to call setVideoLifecycleCallbacks on video controller.",
                ShadowLog.getLogsForTag("Ads").get(0).msg);
    }
}
