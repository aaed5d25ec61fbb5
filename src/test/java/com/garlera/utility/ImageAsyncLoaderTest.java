/*
 * Tests ImageAsyncLoader under Robolectric with native graphics, so PNGs written under the app's
 * files/data folder decode to real bitmaps. Every loader here reads and fills the shared
 * BitmapStorage.instance(), so each test uses its own image names. Asynchronous tests poll against
 * a ten-second deadline, idling the main looper so that posted UI work runs. A timeout shows up as
 * a failed assertion, not an exception. Storage, preloader window and resize helpers are also
 * checked directly with worked sizes.
 */
package com.garlera.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Native mode makes Bitmap.compress and BitmapFactory produce real pixel data, which the width and
 * height assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAsyncLoaderTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a blank PNG of the given size that the tests then fetch by bare name.
     */
    void writePng(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), "data/" + name);
        // FileOutputStream creates no folders, so without this the first write would fail.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void fetchImageShowsAStoredBitmapAtOnce() {
        Bitmap stored = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        ImageAsyncLoader.BitmapStorage.instance().PutInsteadOldByImageName("stored.png", stored);
        ImageView view = new ImageView(app);
        // A bitmap already in storage is set during fetchImage itself, fully opaque, with no
        // looper idling.
        new ImageAsyncLoader(app, 100, 2, false).fetchImage("stored.png", view);
        assertSame(stored, ((BitmapDrawable)view.getDrawable()).getBitmap());
        assertEquals(1f, view.getAlpha(), 0f);
    }

    @Test
    public void fetchImageDecodesTheFileSubsampledThenShowsIt() throws Exception {
        writePng("file.png", 40, 20);
        ImageView view = new ImageView(app);
        new ImageAsyncLoader(app, 100, 2, false).fetchImage("file.png", view);
        // The view stays hidden while its image is still being decoded.
        assertEquals(0f, view.getAlpha(), 0f);
        // Idling the main looper runs the result posted by the loader thread, and the 10 ms sleep
        // gives that thread time between checks.
        for (long end = System.currentTimeMillis() + 10000; view.getAlpha() < 1f && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, view.getAlpha(), 0f);
        // The 40×20 file shows 20 wide, so it was decoded at half size.
        assertEquals(20, ((BitmapDrawable)view.getDrawable()).getBitmap().getWidth());
        assertTrue(ImageAsyncLoader.BitmapStorage.instance().IsImageLoaded("file.png"));
    }

    @Test
    public void aReusedViewShowsOnlyItsLatestImage() throws Exception {
        writePng("reused1.png", 40, 20);
        Bitmap latest = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        ImageAsyncLoader.BitmapStorage.instance().PutInsteadOldByImageName("reused2.png", latest);
        ImageView view = new ImageView(app);
        ImageAsyncLoader loader = new ImageAsyncLoader(app, 100, 2, false);
        loader.fetchImage("reused1.png", view);
        // reused1.png is loaded and its message waits on the UI thread when the view is reused.
        for (long end = System.currentTimeMillis() + 10000; (loader.LoadImageThreadList.isEmpty() || loader.LoadImageThreadList.get(0).isAlive()
                || !ImageAsyncLoader.BitmapStorage.instance().IsImageLoaded("reused1.png")) && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        // After the view is refetched for a stored image, idling runs the older message for
        // reused1.png; the assertion proves it does not replace the newer bitmap.
        loader.fetchImage("reused2.png", view);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(latest, ((BitmapDrawable)view.getDrawable()).getBitmap());
        assertEquals(1f, view.getAlpha(), 0f);
    }

    @Test
    public void aRequestDroppedFromAFullQueueLeavesItsViewVisible() {
        // With 1 in place of 100, three fetches made while the lock is held overflow the queue,
        // and queued2's view is expected to be the one dropped.
        ImageAsyncLoader loader = new ImageAsyncLoader(app, 1, 2, false);
        ImageView dropped = new ImageView(app);
        // Held, so that the processing thread pulls nothing meanwhile.
        synchronized (loader) {
            loader.fetchImage("queued1.png", new ImageView(app));
            loader.fetchImage("queued2.png", dropped);
            loader.fetchImage("queued3.png", new ImageView(app));
        }
        // A dropped request must make its view visible again, or it would stay at alpha 0 with
        // nothing to show it.
        assertEquals(1f, dropped.getAlpha(), 0f);
    }

    @Test
    public void clearDropsQueuedRequests() {
        ImageAsyncLoader loader = new ImageAsyncLoader(app, 100, 2, false);
        // The queue field is filled directly; clear must empty it and leave no loader threads.
        loader.QueryImages.add(loader.new QueryElement());
        loader.clear();
        assertTrue(loader.QueryImages.isEmpty());
        assertTrue(loader.LoadImageThreadList.isEmpty());
    }

    @Test
    public void storageDropsNewPastItsSizeOrEvictsTheOldest() {
        // A fresh storage, not the singleton, so these 400 entries don't reach other tests.
        ImageAsyncLoader.BitmapStorage storage = new ImageAsyncLoader.BitmapStorage();
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 400; i++)
            storage.PutByImageName("b" + i, bitmap);
        // Once full, a plain put is refused rather than evicting.
        storage.PutByImageName("dropped", bitmap);
        assertFalse(storage.IsImageLoaded("dropped"));
        // This put evicts the earliest entry, b0, and keeps b1.
        storage.PutInsteadOldByImageName("new", bitmap);
        assertTrue(storage.IsImageLoaded("new"));
        assertFalse(storage.IsImageLoaded("b0"));
        assertTrue(storage.IsImageLoaded("b1"));
    }

    @Test
    public void preloaderWindowStaysInsideTheList() {
        // A window of 41 indexes around the position (30..70 for 50) slides instead of shrinking
        // at an edge: 5 gives 0..40 and 90 gives 59..99.
        assertWindow(0, 40, ImageAsyncLoader.DynamicBitmapPreloader.normalizeForRadiusAndSizeBegin(5, 20, 100));
        assertWindow(30, 70, ImageAsyncLoader.DynamicBitmapPreloader.normalizeForRadiusAndSizeBegin(50, 20, 100));
        assertWindow(59, 99, ImageAsyncLoader.DynamicBitmapPreloader.normalizeForRadiusAndSizeBegin(90, 20, 100));
        // A list of 10 is shorter than the window, which is then clipped to 0..9.
        assertWindow(0, 9, ImageAsyncLoader.DynamicBitmapPreloader.normalizeForRadiusAndSizeBegin(5, 20, 10));
    }

    static void assertWindow(int begin, int end, ImageAsyncLoader.DynamicBitmapPreloader.BeginEnd window) {
        assertEquals(begin, window.begin);
        assertEquals(end, window.end);
    }

    @Test
    public void preloaderLoadsTheWindowAndEvictsTheRest() throws Exception {
        ImageAsyncLoader.DynamicBitmapPreloader preloader = new ImageAsyncLoader.DynamicBitmapPreloader(app);
        for (int i = 0; i < 50; i++) {
            writePng("pre" + i + ".png", 4, 4);
            preloader.AddItemToItemList("pre" + i + ".png", i);
        }
        ImageAsyncLoader.BitmapStorage storage = ImageAsyncLoader.BitmapStorage.instance();
        // Seeding pre0 lets its eviction be observed.
        storage.PutByImageName("pre0.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Position 40 in 50 items gives 9..49, a 41-index window slid back from 20..60, so pre0 to
        // pre8 are evicted and pre9 to pre49 loaded.
        preloader.UpdateCurrentPosition(40);
        for (long end = System.currentTimeMillis() + 10000; storage.IsImageLoaded("pre0.png") && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        assertFalse(storage.IsImageLoaded("pre0.png"));
        assertFalse(storage.IsImageLoaded("pre8.png"));
        assertTrue(storage.IsImageLoaded("pre9.png"));
        assertTrue(storage.IsImageLoaded("pre49.png"));

        // release must let the processing thread end within five seconds.
        preloader.release();
        preloader.imageProcessingControl.join(5000);
        assertFalse(preloader.imageProcessingControl.isAlive());
    }

    @Test
    public void resizeInMemoryFitsTheLongerSideTo512() throws Exception {
        writePng("wide.png", 2000, 1000);
        writePng("square.png", 300, 300);
        ImageAsyncLoader.DoResizeAndStoreBitmapInMemory(app, "wide.png");
        ImageAsyncLoader.DoResizeAndStoreBitmapInMemory(app, "square.png");
        Bitmap wide = ImageAsyncLoader.BitmapStorage.instance().GetByImageName("wide.png");
        // The longer side becomes 512 and the ratio is kept: 2000×1000 gives 512×256.
        assertEquals(512, wide.getWidth());
        assertEquals(256, wide.getHeight());
        // A smaller image is scaled up too: 300 gives 512.
        assertEquals(512, ImageAsyncLoader.BitmapStorage.instance().GetByImageName("square.png").getHeight());

        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "data/notanimage.png"));
        out.write("not an image".getBytes());
        out.close();
        // Bytes that do not decode leave nothing stored and raise nothing.
        ImageAsyncLoader.DoResizeAndStoreBitmapInMemory(app, "notanimage.png");
        assertFalse(ImageAsyncLoader.BitmapStorage.instance().IsImageLoaded("notanimage.png"));
    }

    @Test
    public void resizedBitmapTakesHeightBeforeWidth() {
        Bitmap resized = ImageAsyncLoader.getResizedBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 20, 40);
        // Height comes before width in the arguments, so (20, 40) gives a bitmap 40 wide and 20
        // high.
        assertEquals(40, resized.getWidth());
        assertEquals(20, resized.getHeight());
    }

    @Test
    public void saveAsJpgCreatesTheFolder() throws Exception {
        String path = ImageAsyncLoader.saveBitmapAsJpg(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), app.getFilesDir() + "/new/dir/shot.jpg");
        // Missing folders new/dir are created, and the given path comes back unchanged.
        assertEquals(app.getFilesDir() + "/new/dir/shot.jpg", path);
        assertEquals(8, BitmapFactory.decodeStream(new FileInputStream(path)).getWidth());
    }
}
