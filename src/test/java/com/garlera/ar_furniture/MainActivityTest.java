/*
 * Each test starts the app fresh through AppStarter, so MainActivity has the shipped catalog,
 * prices and model bounds loaded. The test then drives the screen with clicks and synthetic
 * touches and checks the views, the static ObjectInfoList and the SDK object read by reflection.
 * Time moves only through frames(), which idles the main looper, so placements, screenshots and
 * delayed visibility changes take effect only after a frame call. The helpers place, touch and
 * twoFingers turn grid positions and screen points into events on the camera view around its
 * centre.
 */
package com.garlera.ar_furniture;

import static com.garlera.ar_furniture.AppStarter.frames;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlera.ar_furniture.datasource.DummyContent;
import com.garlera.catalog.MainCatalogItemAdapter;
import com.garlera.furniture_demo.R;
import com.garlera.utility.ImageAsyncLoader;
import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.MetaioSDK;
import com.metaio.sdk.jni.IGeometry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The AR screen's jobs, each from MainActivity as the app starts it with the shipped data.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity main;
    GridView grid;
    View camera;
    float cx, cy;

    @Before
    public void startApp() throws Exception {
        main = AppStarter.start();
        grid = (GridView)main.findViewById(R.id.gridView1);
        // The view that receives touches is the first child of the layout's root inside the
        // content frame; cx and cy are its centre.
        camera = ((ViewGroup)((ViewGroup)main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        cx = camera.getWidth() / 2f;
        cy = camera.getHeight() / 2f;
    }

    @Test
    public void startsWithEveryControlLinkedAndThePanelsHidden() {
        assertNotNull(main.hideShowButton);
        assertNotNull(main.CatalogListView);
        assertEquals(View.INVISIBLE, main.ShareSocialView.getVisibility());
        assertEquals(View.INVISIBLE, main.helpWithPageSlideFragmentView.getVisibility());
        assertSame(main.ShareSocialView, main.SocialShareFragment.ShareSocialView);
        assertSame(main.helpWithPageSlideFragmentView, main.helpWithPageSlideFragment.HelpView);
        assertTrue(main.findViewById(R.id.takeShot).hasOnClickListeners());
        assertTrue(main.findViewById(R.id.removeObjButton).hasOnClickListeners());
        assertTrue(main.findViewById(R.id.HelpButton).hasOnClickListeners());
        assertTrue(main.findViewById(R.id.SendMarkerButton).hasOnClickListeners());
        assertTrue(main.findViewById(R.id.hdModeButton).hasOnClickListeners());
        // The SDK log confirms that the tracking data from the extracted files was loaded.
        assertTrue(ShadowLog.getLogsForTag("MetaioSDK").toString().contains("Tracking data loaded: true"));
    }

    @Test
    public void categorySpinnerShowsOnlyItsGroupsAndPicturesArrive() throws Exception {
        Spinner spinner = (Spinner)main.findViewById(R.id.spinner);
        // The position comes from getGroupCategoriesList, so this relies on the spinner listing
        // its categories in that same order.
        spinner.setSelection(DummyContent.getGroupCategoriesList().indexOf("Столы и стулья"));
        frames(2);
        List<String> names = new ArrayList<String>();
        for (DummyContent.DummyGroupItem group : ((MainCatalogItemAdapter)grid.getAdapter()).getDataSourceGroup())
            names.add(group.name);
        // Only the two groups of that category remain in the grid's adapter.
        assertEquals(List.of("Стол обеденный", "Стул «Венский»"), names);

        ImageView icon = (ImageView)grid.getChildAt(0).findViewById(R.id.grid_item_image);
        // Pictures load on another thread. Frames run until the icon's alpha reaches 1 or ten
        // seconds pass, with a sleep in each round so the loader can work.
        for (long end = System.currentTimeMillis() + 10000; icon.getAlpha() < 1f && System.currentTimeMillis() < end; Thread.sleep(10))
            frames(1);
        assertEquals(1f, icon.getAlpha(), 0f);
        assertEquals(60, ((BitmapDrawable)icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRecycledCellOfAGroupWithoutProductsKeepsNoOldPrice() {
        MainCatalogItemAdapter adapter = (MainCatalogItemAdapter)grid.getAdapter();
        // Group 1 loses its products, and getView reuses cell 0, whose sale and old-price labels
        // were showing, so any stale label would survive.
        adapter.getDataSourceGroup().get(1).products.clear();
        View cell = adapter.getView(1, grid.getChildAt(0), grid);
        assertEquals("нет в наличии", ((TextView)cell.findViewById(R.id.priceTextView)).getText().toString());
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.saleTextView).getVisibility());
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.oldPriceTextView).getVisibility());
    }

    @Test
    public void removingTheCatalogEndsItsImageThread() throws Exception {
        // The loader and its thread are private, so both are read by reflection before the catalog
        // fragment goes away.
        Field loader = MainCatalogItemAdapter.class.getDeclaredField("imageLoader");
        loader.setAccessible(true);
        Field thread = ImageAsyncLoader.class.getDeclaredField("imageProcessing");
        thread.setAccessible(true);
        Thread processing = (Thread)thread.get(loader.get(grid.getAdapter()));
        FragmentManager fragments = main.getSupportFragmentManager();
        // commitNow removes the fragment synchronously, before the join below starts its
        // five-second wait.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.catalogitem_list)).commitNow();
        processing.join(5000);
        assertFalse(processing.isAlive());
    }

    @Test
    public void showListButtonHidesAndShowsTheCatalog() {
        main.hideShowButton.performClick();
        assertEquals(View.GONE, main.CatalogListView.getVisibility());
        assertEquals(View.INVISIBLE, main.hideShowButton.getVisibility());
        // Twenty frames are 680 ms, after which the button shows again.
        frames(20);
        assertEquals(View.VISIBLE, main.hideShowButton.getVisibility());

        main.hideShowButton.performClick();
        assertEquals(View.VISIBLE, main.CatalogListView.getVisibility());
        frames(20);
        assertEquals(View.VISIBLE, main.hideShowButton.getVisibility());
    }

    @Test
    public void tapOnAGroupPlacesItsModelOnTheNextFrame() throws Exception {
        IGeometry sofa = place(0);
        assertEquals(10f, sofa.getScale().getX(), 0f);
        assertEquals(Math.PI / 2, sofa.getRotation().x, 1e-6);
        assertEquals(1, sdk().getLoadedGeometries().size());

        // Deleting the armchair model makes its load fail: nothing is added, the error is logged,
        // and the sofa can still be dragged.
        new File(main.getFilesDir(), "data/armchair.obj").delete();
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        frames(1);
        assertEquals(1, MainActivity.ObjectInfoList.size());
        assertTrue(ShadowLog.getLogsForTag("MetaioSDK").toString().contains("Error loading geometry"));
        touch(MotionEvent.ACTION_DOWN, cx, cy + 1);
        touch(MotionEvent.ACTION_MOVE, cx + 20, cy + 1);
        assertEquals(20 * MetaioSDK.UNITS_PER_PIXEL, sofa.getTranslation().getX(), 0.01f);
    }

    @Test
    public void dragMovesFurnitureWithinBoundsAndNotIntoAnother() throws Exception {
        IGeometry sofa = place(0);
        touch(MotionEvent.ACTION_DOWN, cx, cy + 1);
        touch(MotionEvent.ACTION_MOVE, cx + 20, cy + 1);
        // The drag is 20 pixels, so x becomes 20 * UNITS_PER_PIXEL.
        assertEquals(20 * MetaioSDK.UNITS_PER_PIXEL, sofa.getTranslation().getX(), 0.01f);
        assertTrue(sofa.isSelectionBoxVisible());
        touch(MotionEvent.ACTION_UP, cx + 20, cy + 1);

        place(1);
        // The touch begins on the sofa's new spot, so it picks the sofa and not the armchair.
        touch(MotionEvent.ACTION_DOWN, cx + 20, cy + 1);
        touch(MotionEvent.ACTION_MOVE, cx, cy + 1);
        // Dragging back to the centre would overlap the armchair, so the sofa keeps its 20-pixel
        // offset.
        assertEquals(20 * MetaioSDK.UNITS_PER_PIXEL, sofa.getTranslation().getX(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, cx + 300, cy + 1);
        // A 300-pixel drag would pass the limit, so x is held at 4000.
        assertEquals(4000f, sofa.getTranslation().getX(), 0f);
    }

    @Test
    public void houseIsNotDraggedButPinchScalesAndTwoFingersTurnIt() throws Exception {
        // Scrolls cell 4 into view so that place can find its child.
        grid.setSelection(4);
        frames(2);
        IGeometry room = place(4);
        touch(MotionEvent.ACTION_DOWN, cx, cy + 1);
        touch(MotionEvent.ACTION_MOVE, cx + 20, cy + 1);
        // The house gesture type ignores one-finger drags.
        assertEquals(0f, room.getTranslation().getX(), 0f);

        // The second finger goes down 20 pixels from the first. Its pointer index 1 is packed into
        // the action with ACTION_POINTER_INDEX_SHIFT.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx + 20, cy + 1);
        twoFingers(MotionEvent.ACTION_MOVE, cx + 40, cy + 1);
        // The distance between the fingers grows from 20 to 40 pixels, and the scale follows it to
        // 20.
        assertEquals(20f, room.getScale().getX(), 0.01f);
        twoFingers(MotionEvent.ACTION_MOVE, cx + 40, cy - 39);
        // The second finger moves from (40, 0) to (40, -40) relative to the first, a 45-degree
        // turn, so the z rotation is π/4.
        assertEquals(Math.PI / 4, room.getRotation().z, 1e-3);
    }

    @Test
    public void removeDeletesOnlyTheSelectedObject() throws Exception {
        IGeometry sofa = place(0);
        main.findViewById(R.id.removeObjButton).performClick();
        // Placing does not select the object, so the first remove leaves the sofa.
        assertEquals(1, MainActivity.ObjectInfoList.size());

        // A touch on the sofa followed by a move selects it; after that, remove deletes its
        // geometry and clears lastSelectedObject.
        touch(MotionEvent.ACTION_DOWN, cx, cy + 1);
        touch(MotionEvent.ACTION_MOVE, cx + 1, cy + 1);
        main.findViewById(R.id.removeObjButton).performClick();
        assertTrue(MainActivity.ObjectInfoList.isEmpty());
        assertEquals(0, sdk().getLoadedGeometries().size());
        assertNull(main.lastSelectedObject);
    }

    @Test
    public void screenshotOpensTheSharePanelThatSharesAJpeg() throws Exception {
        main.findViewById(R.id.takeShot).performClick();
        // The screenshot arrives on the next frame, so one frame runs before the panel is checked.
        frames(1);
        assertEquals(View.VISIBLE, main.ShareSocialView.getVisibility());
        assertNotNull(((BitmapDrawable)((ImageView)main.findViewById(R.id.ShareImageView)).getDrawable()).getBitmap());

        main.findViewById(R.id.shareEveryWhere).performClick();
        Intent send = sharedIntent();
        assertEquals("image/jpeg", send.getType());
        // The stream Uri points at the JPEG the panel wrote, and the file must not be empty.
        assertTrue(new File(((Uri)send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        main.findViewById(R.id.CloseSocialShare).performClick();
        assertEquals(View.INVISIBLE, main.ShareSocialView.getVisibility());
    }

    @Test
    public void sendMarkerSharesThePdf() {
        main.findViewById(R.id.SendMarkerButton).performClick();
        Intent send = sharedIntent();
        assertEquals("application/pdf", send.getType());
        // The marker is shared straight from the extracted data folder.
        assertEquals(new File(main.getFilesDir(), "data/ar_marker.pdf").getPath(), ((Uri)send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new File(main.getFilesDir(), "data/ar_marker.pdf").exists());
    }

    @Test
    public void hdModeSwitchesTheCameraAndTheButton() throws Exception {
        View hd = main.findViewById(R.id.hdModeButton);
        hd.performClick();
        assertEquals(R.drawable.text_button_button_draw_selected, shadowOf(hd.getBackground()).getCreatedFromResId());
        assertTrue(sdk().isCameraRunning());
        // HD mode restarts the camera at 1200 by 800; switching back returns it to width 640.
        assertEquals(1200, sdk().getCameraWidth());
        assertEquals(800, sdk().getCameraHeight());

        hd.performClick();
        assertEquals(R.drawable.text_button_button_draw, shadowOf(hd.getBackground()).getCreatedFromResId());
        assertEquals(640, sdk().getCameraWidth());
    }

    @Test
    public void helpPanelTurnsPagesAndCloses() {
        main.findViewById(R.id.HelpButton).performClick();
        assertEquals(View.VISIBLE, main.helpWithPageSlideFragmentView.getVisibility());
        ViewPager pager = (ViewPager)main.findViewById(R.id.HelpPager);
        main.findViewById(R.id.helpRightButton).performClick();
        main.findViewById(R.id.helpRightButton).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.helpLeftButton).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.helpCloseButton).performClick();
        assertEquals(View.INVISIBLE, main.helpWithPageSlideFragmentView.getVisibility());
    }

    @Test
    public void backClosesThePanelsThenAsksBeforeExit() {
        main.ShareSocialView.setVisibility(View.VISIBLE);
        main.helpWithPageSlideFragmentView.setVisibility(View.VISIBLE);
        // Back closes one panel per press, share before help, and only when both are closed does
        // it ask to exit.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.ShareSocialView.getVisibility());
        assertEquals(View.VISIBLE, main.helpWithPageSlideFragmentView.getVisibility());
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.helpWithPageSlideFragmentView.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The negative button keeps the activity open. onButtonClick opens the same dialog again,
        // and its positive button finishes the activity.
        main.onBackPressed();
        ((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frames(1);
        assertFalse(main.isFinishing());
        main.onButtonClick(null);
        ((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(1);
        assertTrue(main.isFinishing());
    }

    IGeometry place(int position) {
        // GridView children are only the visible cells, so the position is made relative to the
        // first visible one.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
        frames(1);
        // The newest object is last in ObjectInfoList.
        return MainActivity.ObjectInfoList.get(MainActivity.ObjectInfoList.size() - 1).geom;
    }

    MetaioSDK sdk() throws Exception {
        // The SDK instance is private in ARViewActivity, so it is read by reflection.
        Field field = ARViewActivity.class.getDeclaredField("metaioSDK");
        field.setAccessible(true);
        return (MetaioSDK)field.get(main);
    }

    Intent sharedIntent() {
        // getNextStartedActivity consumes the intent; the share intent is wrapped in a chooser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = (Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    void touch(int action, float x, float y) {
        // Down and event times are 0; only the action and the point matter.
        camera.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The first finger rests where the touch began, the second is at (x, y). */
    void twoFingers(int action, float x, float y) {
        // Ids 0 and 1 let the view track each finger across events.
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = cx;
        coords[0].y = cy + 1;
        coords[1].x = x;
        coords[1].y = y;
        camera.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
