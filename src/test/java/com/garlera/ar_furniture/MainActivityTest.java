package com.garlera.ar_furniture;

import static org.junit.Assert.*;

import android.view.View;

import com.garlera.furniture_demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithCatalogAndHiddenPanels() throws Exception {
        MainActivity main = AppStarter.start();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.SocialShareView).getVisibility());
        assertNotNull(main.SocialShareFragment);
    }
}
