package com.zenvavik.cngrainnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void firstOnlineLaunchRegistersShowsTheAdAndOpensTheGuide() {
        MainActivity main = start(MainActivity.class);
        ImageView welcome = main.findViewById(R.id.welcome_img);
        assertNotNull(welcome);
        waitUntil(() -> welcome.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        assertTrue(server.requests.contains("SZ051001"));
        assertEquals("1", server.devices.get("device-1"));
        waitUntil(() -> "ON".equals(prefs().getString("PushService", "")));
        pass(6500);
        assertTrue(main.isFinishing());
        assertNotNull(next(main, LeaderActivity.class));
    }
}
