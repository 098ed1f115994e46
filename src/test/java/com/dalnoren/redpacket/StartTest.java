/*
 * Runs the app under Robolectric from the login screen to the main screen, then checks the tabs,
 * the version dialog and the back key. Each test first calls Backend.fresh(). login grants
 * location permission, sets the GPS fix at the given point, taps the login button and waits until
 * LoginActivity finishes, then returns the intent it started. start builds MainActivity from that
 * intent. The helpers home, shown and versionDialog find a fragment's view, the visible fragment
 * and the open alert dialog for the checks. The test waits on conditions through Backend.await and
 * idles the main looper wherever work is queued there.
 */
package com.dalnoren.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dalnoren.redpacket.activity.LoginActivity;
import com.dalnoren.redpacket.activity.MainActivity;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.fragment.RedpacketFragment;
import com.dalnoren.redpacket.fragment.RenWuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app from its launcher, logged in, on the main screen. Prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // JUnit calls this before every test, so each one starts from the state Backend.fresh sets
        // up rather than from what an earlier test left behind.
        Backend.fresh();
    }

    /** Logs in from the launcher, with the device at lat, lng, and returns the main screen it opens. */
    public static MainActivity start(double lat, double lng) throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // and views exist when get() returns. It is built from the intent LoginActivity started,
        // extras included.
        return Robolectric.buildActivity(MainActivity.class, login(lat, lng)).setup().get();
    }

    /** Logs in from the launcher, with the device at lat, lng; returns the intent it starts. */
    public static Intent login(double lat, double lng) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Granted before LoginActivity is built, so a permission check made while it starts up
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric's LocationManager hands this fix back from getLastKnownLocation for the GPS
        // provider; that is how lat and lng reach the app.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // Reading the started intent before login has finished could find none, and next would
        // then be null when its component is read.
        Backend.await(() -> login.isFinishing());
        // getNextStartedActivity removes the intent from Robolectric's queue, so it can be read
        // only once.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The home map tab's view. */
    public static View home(MainActivity main) {
        // Finds the RedpacketFragment whether or not its tab is the one showing; gives null when
        // the fragment manager holds none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof RedpacketFragment) return f.getView();
        return null;
    }

    private static Fragment shown(MainActivity main) {
        // Fragment.isVisible needs the fragment to be added and not hidden, with its view attached
        // and shown. With tabs switched by hide and show, this gives the current tab; null when no
        // fragment qualifies.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    private static Dialog versionDialog() {
        // ShadowDialog lists the dialogs shown so far, dismissed ones too, so isShowing is checked
        // and the first open AlertDialog is taken as the version dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) return d;
        return null;
    }

    @Test
    public void launcherLogsInAndMainScreenWorks() throws Exception {
        // The same coordinates as the first row of the search stub's PLACES table.
        final MainActivity main = start(31.2304, 121.4737);
        assertNotNull(Global.readSerializeData(main, Global.TOKEN_KEY));
        // H5Map may still be empty when the screen appears; waiting for the renwudating entry
        // keeps the URL checks below from comparing against null.
        Backend.await(() -> Global.H5Map != null && Global.H5Map.containsKey("renwudating"));
        assertTrue(shown(main) instanceof RedpacketFragment);
        System.out.println("Main screen shows: " + Backend.texts(main.getWindow().getDecorView()));

        main.findViewById(R.id.view_nav_renwu).performClick();
        // The click only queues the fragment transaction; idling the main looper runs it, so the
        // new tab is visible before shown() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment renwu = shown(main);
        assertTrue(renwu instanceof RenWuFragment);
        assertEquals(Global.H5Map.get("renwudating"), shadowOf((WebView) renwu.getView()).getLastLoadedUrl());
        assertTrue(main.findViewById(R.id.view_nav_renwu).isSelected());
        assertFalse(main.findViewById(R.id.view_nav_redpacket).isSelected());
        main.findViewById(R.id.view_nav_wallet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Global.H5Map.get("mywallet"), shadowOf((WebView) shown(main).getView()).getLastLoadedUrl());
        // The task tab is hidden, not removed, once the wallet tab is shown, so the same fragment
        // object stays in the manager.
        assertTrue(renwu.isHidden());

        // Advances the main looper's clock two seconds so that posts delayed by up to that much
        // run before the wait for the dialog starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.await(() -> versionDialog() != null);
        System.out.println("Version check shows: " + Backend.texts(versionDialog().getWindow().getDecorView()));

        // Keys other than back are not consumed: volume up gives false.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // A single back press must not close the main screen; only a second one straight after it
        // does.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
