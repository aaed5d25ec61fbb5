/*
 * Runs the real start-up once and checks two things: that the splash finished at full progress,
 * and that the AR screen shows the shipped catalog, prices and model bounds.
 */
package com.garlera.ar_furniture;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlera.ar_furniture.datasource.DummyContent;
import com.garlera.furniture_demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startLoadsTheShippedCatalogIntoTheArScreen() throws Exception {
        MainActivity main = AppStarter.start();
        // 100 is the last progress value that parseData reports.
        assertEquals(100, ((ProgressBar)AppStarter.splash.get().findViewById(R.id.progressBar1)).getProgress());
        assertTrue(AppStarter.splash.get().isFinishing());
        assertEquals(List.of("ВСЕ ТОВАРЫ", "Мягкая мебель", "Столы и стулья", "Интерьер"), DummyContent.getGroupCategoriesList());

        GridView grid = (GridView)main.findViewById(R.id.gridView1);
        assertEquals(5, grid.getAdapter().getCount());
        View sofa = grid.getAdapter().getView(0, null, grid);
        assertEquals("Диван «Уют»", text(sofa, R.id.grid_item_label));
        assertEquals("15900 руб", text(sofa, R.id.priceTextView));
        assertEquals("19900 руб", text(sofa, R.id.oldPriceTextView));
        // With 15900 and an old price of 19900: 4000 * 100 / 19900 = 20.1, rounded to 20.
        assertEquals("-20%", text(sofa, R.id.saleTextView));
        assertEquals(View.VISIBLE, sofa.findViewById(R.id.saleTextView).getVisibility());
        View armchair = grid.getAdapter().getView(1, null, grid);
        assertEquals("8900 руб", text(armchair, R.id.priceTextView));
        // Without a discount, the sale label is hidden.
        assertEquals(View.INVISIBLE, armchair.findViewById(R.id.saleTextView).getVisibility());
        // Group 3 has no priced product, so its cell shows the out-of-stock text.
        assertEquals("нет в наличии", text(grid.getAdapter().getView(3, null, grid), R.id.priceTextView));

        DummyContent.DummyCollisionInfo box = DummyContent.COLLISION_INFOS_MAP.get("sofa.obj");
        // The sofa's bounds are the minimum and maximum of its model's vertex coordinates.
        assertEquals(-20f, box.minX, 0f);
        assertEquals(9f, box.maxY, 0f);
        assertEquals(8f, box.maxZ, 0f);
        // One box per shipped model name.
        assertEquals(5, DummyContent.COLLISION_INFOS_MAP.size());
    }

    static String text(View cell, int id) {
        return ((TextView)cell.findViewById(id)).getText().toString();
    }
}
