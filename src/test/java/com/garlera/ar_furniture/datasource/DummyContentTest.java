/*
 * Checks DummyContent's parsing and lookups against small fixtures written into the app's files
 * dir, where parseData reads data/data.json and prepareCollisions reads the model files. Before
 * each test the fixture catalog is parsed, so every test starts from products a and c and from
 * groups 0 and 2. The static maps survive between calls, which is why several tests can show that
 * bad input keeps the earlier result.
 */
package com.garlera.ar_furniture.datasource;

import static org.junit.Assert.*;

import android.app.Application;

import com.garlera.components.CallbackEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DummyContentTest {

    /**
     * Single-quoted JSON. Product b has no pictures and is dropped. Group 0 also names an unknown
     * id, x. Group 1 holds only b and so disappears. Product c sets scale and gestureType.
     */
    static final String CATALOG = "{'created': 1700000000, 'catalog': ["
            + "{'id': 'a', 'name': 'Диван', 'category': 'Диваны', 'pictures': ['a.png'], 'models': ['a.obj']},"
            + "{'id': 'b', 'name': 'Без картинки', 'category': 'Пусто', 'pictures': [], 'models': ['b.obj']},"
            + "{'id': 'c', 'name': 'Стул', 'category': 'Стулья', 'pictures': ['c.png'], 'models': ['c.obj'], 'scale': 0.5, 'gestureType': 'house'}],"
            + "'groups': ["
            + "{'name': 'Мягкие', 'description': '', 'category': 'Мягкая мебель', 'material': '', 'products': [{'id': 'a'}, {'id': 'x'}]},"
            + "{'name': 'Пустая', 'description': '', 'category': 'Пустая категория', 'material': '', 'products': [{'id': 'b'}]},"
            + "{'name': 'Стулья', 'description': '', 'category': 'Стулья', 'material': '', 'products': [{'id': 'c'}]}]}";

    Application app;

    @Before
    public void load() throws Exception {
        app = RuntimeEnvironment.getApplication();
        write("data/data.json", CATALOG);
        // A null callback is allowed when no progress is needed.
        DummyContent.parseData(app, null);
    }

    void write(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void parseDataReportsProgressAndKeepsOnlyUsableProductsAndGroups() {
        final List<Float> progress = new ArrayList<Float>();
        DummyContent.parseData(app, new CallbackEvent<Float>() {
            @Override
            public void onEvent(Float value) {
                progress.add(value);
            }
        });
        // Progress comes in percent steps and ends at 100.
        assertEquals(List.of(10f, 30f, 50f, 90f, 100f), progress);
        // The all-items name comes first, then the categories of the kept products; Пусто is gone
        // along with b.
        assertEquals(List.of("ВСЕ ТОВАРЫ", "Диваны", "Стулья"), DummyContent.getCatalogCategoriesList());
        assertNull(DummyContent.CATALOG_ITEM_MAP.get("b"));
        assertEquals(0.5f, DummyContent.CATALOG_ITEM_MAP.get("c").scale, 0f);
        // A product without gestureType gets an empty string.
        assertEquals("", DummyContent.CATALOG_ITEM_MAP.get("a").gestureType);
        assertEquals(List.of("ВСЕ ТОВАРЫ", "Мягкая мебель", "Стулья"), DummyContent.getGroupCategoriesList());
        assertEquals(1, DummyContent.GROUP_ITEMS_MAP.get("0").products.size());
        // Group keys are positions in the JSON array and are not renumbered, so after group 1 is
        // dropped the next one is still 2.
        assertNull(DummyContent.GROUP_ITEMS_MAP.get("1"));
        assertEquals("Стулья", DummyContent.GROUP_ITEMS_MAP.get("2").name);
        // The catalog's 'created' value is stored as the last-updated time.
        assertEquals(1700000000L, DummyContent.getLongFromPreferences(DummyContent.stringLastUpdatedName, app));
    }

    @Test
    public void missingOrMalformedDataKeepsWhatWasLoaded() throws Exception {
        // Malformed JSON, and then a missing file, each leave the two products from the last good
        // parse.
        write("data/data.json", "{'catalog': [");
        DummyContent.parseData(app, null);
        assertEquals(2, DummyContent.CATALOG_ITEMS.size());
        new File(app.getFilesDir(), "data/data.json").delete();
        DummyContent.parseData(app, null);
        assertEquals(2, DummyContent.CATALOG_ITEMS.size());
    }

    @Test
    public void productMissingARequiredFieldEndsTheList() throws Exception {
        // When c lacks a name, the parse stops at it, so only the products before it are kept.
        write("data/data.json", CATALOG.replace("'name': 'Стул', ", ""));
        DummyContent.parseData(app, null);
        assertEquals(1, DummyContent.CATALOG_ITEMS.size());
        assertEquals("a", DummyContent.CATALOG_ITEMS.get(0).id);
    }

    @Test
    public void pricesDefaultTheOldPriceAndSurviveAMalformedUpdate() {
        DummyContent.parsePricesData("{'prices': [{'id': 'a', 'price': 900, 'old_price': 1000}, {'id': 'c', 'price': 50}]}");
        assertEquals(1000, DummyContent.PRICES_ITEMS_MAP.get("a").old_price);
        // A missing old_price becomes 0.
        assertEquals(0, DummyContent.PRICES_ITEMS_MAP.get("c").old_price);
        // A malformed update keeps the two prices already parsed.
        DummyContent.parsePricesData("{'prices': [");
        assertEquals(2, DummyContent.PRICES_ITEMS.size());
    }

    @Test
    public void categoryLookupsMatchTheAllItemsNameAndIgnoreCase() {
        // Group lookup ignores case, so the lowercased all-items name still returns every group,
        // here 0 and 2.
        assertEquals(2, DummyContent.getGroupsByCategory("все товары").size());
        assertEquals("Стулья", DummyContent.getGroupsByCategory("стулья").get(0).name);
        // Product lookup returns CATALOG_ITEMS itself for the exact all-items name. A lowercased
        // one is treated as an ordinary category and matches nothing.
        assertSame(DummyContent.CATALOG_ITEMS, DummyContent.getProductsByCategory(DummyContent.allCategoryName));
        assertTrue(DummyContent.getProductsByCategory("все товары").isEmpty());
        // Ordinary categories are compared without regard to case.
        assertEquals("c", DummyContent.getProductsByCategory("СТУЛЬЯ").get(0).id);
    }

    @Test
    public void firstPricedProductOfAGroup() {
        DummyContent.parsePricesData("{'prices': [{'id': 'c', 'price': 50}]}");
        // Group 2's product c has a price; group 0 has only the unpriced a, which gives null.
        assertEquals("c", DummyContent.getFirstWherePriceNotNull("2").id);
        assertNull(DummyContent.getFirstWherePriceNotNull("0"));
    }

    @Test
    public void favoritesKeepOnlyKnownProducts() throws Exception {
        DummyContent.FAVORITE_ITEM_MAP.put("a", DummyContent.CATALOG_ITEM_MAP.get("a"));
        DummyContent.FAVORITE_ITEM_MAP.put("c", DummyContent.CATALOG_ITEM_MAP.get("c"));
        DummyContent.saveFavorites(app);
        // Saved favorites are checked against the reloaded catalog; with c renamed to d, only a
        // remains.
        write("data/data.json", CATALOG.replace("'id': 'c'", "'id': 'd'"));
        DummyContent.parseData(app, null);
        assertEquals(List.of("a"), new ArrayList<String>(DummyContent.FAVORITE_ITEM_MAP.keySet()));
    }

    @Test
    public void collisionBoxesComeFromVertexLinesAndAreCached() throws Exception {
        // Only lines starting with "v " count; comments, normals and faces are skipped. That gives
        // a minimum of (-1, -2, 0) and a maximum of (3, 4, 5).
        write("data/a.obj", "# box\nv -1 -2 0\nv  3 4 5\nvn 9 9 9\nf 1 2 1\n");
        write("data/c.obj", "v 0 0 0\n");
        DummyContent.COLLISION_INFOS.clear();
        DummyContent.COLLISION_INFOS_MAP.clear();
        DummyContent.prepareCollisions(app);
        DummyContent.DummyCollisionInfo box = DummyContent.COLLISION_INFOS_MAP.get("a.obj");
        assertEquals(-1f, box.minX, 0f);
        assertEquals(-2f, box.minY, 0f);
        assertEquals(0f, box.minZ, 0f);
        assertEquals(3f, box.maxX, 0f);
        assertEquals(4f, box.maxY, 0f);
        assertEquals(5f, box.maxZ, 0f);

        // The file changes but the old bounds come back, so prepareCollisions reuses what it
        // stored on the first call instead of rereading the file.
        write("data/a.obj", "v 7 7 7\n");
        DummyContent.COLLISION_INFOS.clear();
        DummyContent.COLLISION_INFOS_MAP.clear();
        DummyContent.prepareCollisions(app);
        assertEquals(3f, DummyContent.COLLISION_INFOS_MAP.get("a.obj").maxX, 0f);
    }

    @Test
    public void preferencesAndTheFirstRunFlag() {
        assertNull(DummyContent.getStringFromPreferences("k", app));
        DummyContent.saveStringToPreferences("k", "значение", app);
        assertEquals("значение", DummyContent.getStringFromPreferences("k", app));
        DummyContent.saveLongToPreferences("n", 5000000000L, app);
        // 5000000000 is beyond the int range, so this checks that the full long is kept.
        assertEquals(5000000000L, DummyContent.getLongFromPreferences("n", app));

        // A new app counts as a first run until setItNotFirstRun is called.
        assertTrue(DummyContent.isFirstRun(app));
        DummyContent.setItNotFirstRun(app);
        assertFalse(DummyContent.isFirstRun(app));
    }

    @Test
    public void convertDateFallsBackToToday() {
        // Text that is not a date falls back to today in yyyy-MM-dd; a full timestamp keeps only
        // its date part.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DummyContent.getconvertdate("вчера"));
        assertEquals("2024-03-05", DummyContent.getconvertdate("2024-03-05 12:00:00"));
    }

    @Test
    public void cartTotalAndFileText() throws Exception {
        DummyContent.DummyCartItem two = new DummyContent.DummyCartItem();
        two.quantity = 2;
        two.price = 150;
        DummyContent.DummyCartItem one = new DummyContent.DummyCartItem();
        one.quantity = 1;
        one.price = 40;
        // Each quantity times its price, summed: 2 * 150 + 1 * 40 = 340.
        assertEquals(340, DummyContent.getTotalSumForCartsItems(List.of(two, one)));

        write("text.txt", "а\r\nб\n");
        // CRLF becomes LF, and the trailing newline is dropped.
        assertEquals("а\nб", DummyContent.readFileAsString(new File(app.getFilesDir(), "text.txt").getPath()));
    }
}
