package com.velnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Does the host's part: bindService hands MainActivity this FloatingWindow's real binder. */
    static FloatingWindow registerFloatingWindow() {
        Application application = RuntimeEnvironment.getApplication();
        FloatingWindow service = Robolectric.setupService(FloatingWindow.class);
        // Maps the FloatingWindow component to the binder from onBind, so bindService connects
        // with a real LocalBinder.
        shadowOf(application).setComponentNameAndServiceForBindService(
            new ComponentName(application, FloatingWindow.class), service.onBind(null));
        return service;
    }

    @Test
    public void startsAndBindsFloatingWindow() throws Exception {
        FloatingWindow service = registerFloatingWindow();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Reads the private field by reflection. Renaming serviceCallbacks breaks this test.
        Field callbacks = FloatingWindow.class.getDeclaredField("serviceCallbacks");
        callbacks.setAccessible(true);
        assertSame(activity, callbacks.get(service));
        // MainActivity must also start the service, not only bind it.
        assertEquals(FloatingWindow.class.getName(),
            shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
