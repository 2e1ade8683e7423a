package com.zenretra.base;

import static org.junit.Assert.*;

import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView l = a.findViewById(R.id.list);
        System.out.println("TITLE " + a.getTitle() + " rows " + l.getAdapter().getCount());
        assertEquals(7, l.getAdapter().getCount());
    }
}
