package com.velnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void keepsSettings() {
        DatabaseManager settings = new DatabaseManager(RuntimeEnvironment.getApplication());

        // Defaults before anything is saved: the counter is "-1", the link is "", the version is
        // "1", and unknown keys read as "".
        assertEquals("-1", settings.getSetting("alertedMailCount"));
        assertEquals("", settings.getSetting("appDownloadLink"));
        assertEquals("1", settings.getSetting("appVer"));
        assertEquals("", settings.getSetting("unknown"));

        assertTrue(settings.saveSetting("unknown", "known"));
        assertEquals("known", settings.getSetting("unknown"));
        assertTrue(settings.saveSetting("brandNew", "new"));
        assertEquals("new", settings.getSetting("brandNew"));

        // Both the counter and its Temp twin go back to "-1" on reset. The test checks no other
        // keys after reset.
        assertTrue(settings.saveSetting("alertedMailCount", "5"));
        assertTrue(settings.saveSetting("alertedMailCountTemp", "7"));
        settings.resetSettings();
        assertEquals("-1", settings.getSetting("alertedMailCount"));
        assertEquals("-1", settings.getSetting("alertedMailCountTemp"));
    }
}
