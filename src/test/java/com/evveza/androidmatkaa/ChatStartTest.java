package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatStartTest {
    @Test
    public void startsOnItsLayoutAndBackClosesIt() {
        ChatStart activity = Robolectric.buildActivity(ChatStart.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
