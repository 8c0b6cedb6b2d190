package com.velnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    private FloatingWindow service;
    private ShadowWindowManagerImpl windowManager;
    private ActivityController<MainActivity> app;
    private int appViews;

    @Before
    public void stopTheApp() {
        // Registered before the activity is built so its bindService receives this service's
        // binder.
        service = MainActivityTest.registerFloatingWindow();
        windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // Windows already added by the activity. Stopping it should add exactly one more: the
        // floating window.
        appViews = windowManager.getViews().size();
        app.pause().stop();
    }

    private void click(int control) {
        List<View> views = windowManager.getViews();
        // Exactly one floating window; control is the child index inside its root view.
        assertEquals(appViews + 1, views.size());
        ((ViewGroup) views.get(appViews)).getChildAt(control).performClick();
        // Runs anything the click posted to the main looper before checking the result.
        shadowOf(Looper.getMainLooper()).idle();
        // Either control removes the window and stops the service.
        assertEquals(appViews, windowManager.getViews().size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void firstControlOpensTheApp() {
        click(0);

        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masks off unrelated flags; both of these must be set.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, started.getFlags() & flags);
    }

    @Test
    public void secondControlClosesTheWindow() {
        click(1);

        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void stoppingAgainKeepsOneWindow() {
        // A second stop calls show again. click still expects one extra window.
        app.restart().resume().pause().stop();

        click(1);
    }
}
