/*
 * Hosts an augmented-reality scene on the metaio ARViewActivity in which catalog picks become 3D
 * models that the user can drag, rotate, select, delete, photograph and share. A catalog selection
 * only queues an ObjectInfo. The next onDrawFrame creates its geometry on the render callback,
 * registers it with the gesture handler and adds it to the static ObjectInfoList, which selection,
 * picking and collision checks all search. Touches go to both the base view and the
 * GestureHandlerAndroid, whose callback switches gesture masks per picked object and clamps or
 * reverts translations. Controls are wired only after the SDK reports ready, and screenshots come
 * back through the SDK callback before they are shown in the share panel.
 */
package com.garlera.ar_furniture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garlera.ar_furniture.datasource.DummyContent;
import com.garlera.catalog.MainCatalogFragment;
import com.garlera.components.HelpWithPageSlideFragment;
import com.garlera.components.SocialNetworkFragment;
import com.garlera.furniture_demo.R;
import com.garlera.utility.MapUtility;
import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.GestureHandlerAndroid;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.BoundingBox;
import com.metaio.sdk.jni.EGESTURE_STATE;
import com.metaio.sdk.jni.ETOUCH_STATE;
import com.metaio.sdk.jni.GestureHandler;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.IGestureHandlerCallback;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.ImageStruct;
import com.metaio.sdk.jni.Rotation;
import com.metaio.sdk.jni.TrackingValuesVector;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.io.AssetsManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity  extends ARViewActivity implements MainCatalogFragment.Callbacks, SocialNetworkFragment.Callbacks {

    /**
     * Created in onCreate and handed to the base class through getMetaioSDKCallbackHandler. It is
     * deleted and nulled in onDestroy.
     */
    private MetaioSDKCallbackHandler mCallbackHandler;
    //GestureHandler
    private   GestureHandlerAndroid mGestureHandler;
    /**
     * Drag plus rotate, used for every object whose gestureType is not "house". The handler is
     * constructed with this mask, so it applies until something else is picked.
     */
    private int mGestureMaskFurniture;
    /**
     * Pinch plus rotate, enabled when the picked object's gestureType is "house".
     */
    private int mGestureMaskHouse;
    private   GestureHandlerCallback mGestureHandlerCallback;
    //EndGestureHandler

    View CatalogListView;
    Button hideShowButton;

    private ImageButton takeShotButton;
    private ImageButton removeObjButton;
    private Button hdModeButton;

    SocialNetworkFragment SocialShareFragment = null;
    View ShareSocialView = null;

    HelpWithPageSlideFragment helpWithPageSlideFragment = null;
    View helpWithPageSlideFragmentView = null;

    private Bitmap imageForShare = null;

    /**
     * Set by setObjectSelected when a drag moves an object. removeSelectedObject consumes it and
     * clears it, so a second remove tap does nothing.
     */
    ObjectInfo lastSelectedObject = null;
    boolean hdMode = false;

    /**
     * Set by requestShowScreenAsBackground and reset by onScreenshotImage. It decides where the
     * next screenshot goes: the background path when true, the share panel when false.
     */
    boolean showScreenShotAsBackground = false;


    //all objects, selected catalog, etc...
    public static List<ObjectInfo> ObjectInfoList = new ArrayList<ObjectInfo>();


    /**
     * One-slot hand-off from onItemSelected to onDrawFrame. A second selection before the next
     * frame overwrites the first, so only the latest pick is created.
     */
    ObjectInfo loadGeometryOnDrawFrame = null;

    /**
     * One placed model: its native geometry, the relative model path, collision data, scale factor
     * and gesture type, plus the last accepted drag position.
     */
    class ObjectInfo
    {
        public IGeometry geom;
        public String modelPath;
        public DummyContent.DummyCollisionInfo collision;
        public float defaultScale = 1.0f;
        public String gestureType = "";

        /**
         * Last translation that passed the bounds and collision checks. It stays null until the
         * first accepted move, and a collision reverts to it.
         */
        Vector3d previousCoords;
    }


    /**
     * Group index given to each new geometry in the gesture handler. It starts at 1 and rises only
     * after a successful creation, so the first model gets 1, the second 2, and so on.
     */
    int gestureHandlerIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mCallbackHandler = new MetaioSDKCallbackHandler();


        //GestureHandler
        mGestureMaskFurniture = GestureHandler.GESTURE_DRAG | GestureHandler.GESTURE_ROTATE;
        mGestureMaskHouse = GestureHandler.GESTURE_PINCH | GestureHandler.GESTURE_ROTATE;
        // The touch overrides only forward to the base handler. Gesture recognition itself happens
        // in GestureHandlerAndroid.
        mGestureHandler = new GestureHandlerAndroid(this.metaioSDK, mGestureMaskFurniture) {

            @Override
            public void touchesBegan(int x, int y) {
                super.touchesBegan(x, y);
            }

            @Override
            public void touchesEnded(int x, int y) {
                super.touchesEnded(x, y);
            }

            @Override
            public void touchesMoved(int x, int y) {
                super.touchesMoved(x, y);
            }
        };


        mGestureHandlerCallback = new GestureHandlerCallback();

        // Without this registration, onGeometryPicked and onGestureEvent never fire, so mask
        // switching and bounds clamping would not happen.
        mGestureHandler.registerCallback(mGestureHandlerCallback);

        //EndGestureHandler
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when no object is selected. Otherwise it stops animation and movie texture,
     * deletes the native geometry, nulls geom and drops the entry from the list. This means no
     * later pointer search meets the deleted geometry.
     */
    void removeSelectedObject()
    {
        if(lastSelectedObject != null)
        {
            lastSelectedObject.geom.setVisible(false);
            lastSelectedObject.geom.stopAnimation();
            lastSelectedObject.geom.stopMovieTexture();

            lastSelectedObject.geom.delete();
            lastSelectedObject.geom = null;

            ObjectInfoList.remove(lastSelectedObject);

            lastSelectedObject = null;

        }
    }

    /**
     * Matches by reference. Only curObject gets a visible selection box, and every other entry
     * with a geometry has its box hidden. If curObject is not in the list, every box is hidden and
     * lastSelectedObject keeps its old value.
     */
    void setObjectSelected(ObjectInfo curObject)
    {
        for (ObjectInfo object : ObjectInfoList)
        {
            if(curObject == object)
            {
                curObject.geom.setSelectionBoxVisibility(true);
                lastSelectedObject = curObject;
            }
            else if(object.geom != null)
                object.geom.setSelectionBoxVisibility(false);
        }
    }

    /**
     * Builds a flat rectangle from only the x and y of the bounding box, ignoring z. Min goes to
     * left/top and max to right/bottom, so top is below bottom as RectF.intersects expects. For
     * example, min (-50,-20) and max (50,20) give left -50, top -20, right 50, bottom 20.
     */
    RectF getAbsoluteRect(ObjectInfo curObject)
    {
        BoundingBox bb = curObject.geom.getBoundingBox(false);

        Vector3d max = bb.getMax();

        Vector3d min = bb.getMin();

        RectF r = new RectF();
        r.left   = min.getX();
        r.right  = max.getX();

        r.top    = min.getY();
        r.bottom = max.getY();

        return r;
    }

    /**
     * Compares native pointers through getCPtr rather than Java references, since separate SWIG
     * wrapper objects can wrap the same native geometry. Returns the first match, or null when the
     * geometry is not listed.
     */
    ObjectInfo findCurrentGeomObjInfo(IGeometry geom)
    {
        ObjectInfo object = null;
        for (ObjectInfo curObject : ObjectInfoList)
        {
            if(IGeometry.getCPtr(curObject.geom) == IGeometry.getCPtr(geom))
            {
                object = curObject;
                break;
            }
        }
        return object;
    }

    //GestureHandler
    class GestureHandlerCallback extends IGestureHandlerCallback
    {
        @Override
        public void onGeometryPicked(ETOUCH_STATE touchState, IGeometry geometry) {
           ObjectInfo curPickedObject = findCurrentGeomObjInfo(geometry);
            if(curPickedObject.gestureType.equals("house"))
                mGestureHandler.enableGestures(mGestureMaskHouse);
            else
                mGestureHandler.enableGestures(mGestureMaskFurniture);
        }

        @Override
        public void onGestureEvent(EGESTURE_STATE gestureState, IGeometryVector geometries, int index) {
            // Only translation events are checked. Rotation and pinch results are left exactly as
            // the gesture handler applied them.
            if(gestureState.equals(EGESTURE_STATE.EGE_ON_TRANSLATED))
            {
                // Objects must stay inside a square of plus or minus 4000 translation units on x
                // and y. The z axis is not limited.
                int mapHalfSize = 4000;
                int minX = -mapHalfSize;
                int maxX = mapHalfSize;
                int minY = -mapHalfSize;
                int maxY = mapHalfSize;

                for(int i = 0; i< geometries.size(); i++)
                {
                    IGeometry Geom = geometries.get(i);

                    ObjectInfo curObject = findCurrentGeomObjInfo( Geom );

                    setObjectSelected(curObject);

                    //check move out of border
                    Vector3d coords = Geom.getTranslation();

                    // An out-of-bounds move is clamped and skips the collision test. For example,
                    // x 4300 and y -100 become x 4000 and y -100, which is written back and stored
                    // as previousCoords.
                    boolean moveFromBoundsDetected = false;
                    if( coords.getX() > maxX )
                    {
                        coords.setX(maxX);
                        moveFromBoundsDetected = true;
                    }
                    if( coords.getX() < minX )
                    {
                        coords.setX(minX);
                        moveFromBoundsDetected = true;
                    }

                    if( coords.getY() > maxY )
                    {
                        coords.setY(maxY);
                        moveFromBoundsDetected = true;
                    }
                    if( coords.getY() < minY )
                    {
                        coords.setY(minY);
                        moveFromBoundsDetected = true;
                    }
                    if(!moveFromBoundsDetected)
                    {
                       // Only in-bounds moves are tested for overlap with the other listed
                       // objects.
                       boolean moveCollisionDetected = false;


                        // The moved object's rectangle is tested against every other entry in
                        // turn, and the first overlap stops the search.
                        RectF rectOfCurrent = getAbsoluteRect(curObject);
                        for (ObjectInfo object : ObjectInfoList)
                        {
                            if(curObject == object)
                                continue;

                            RectF rectForCheck = getAbsoluteRect(object);
                            Log.i("GestureHandler", "Check Intersection :" + rectOfCurrent.left + ", " + rectOfCurrent.top+", " + rectOfCurrent.right+", " + rectOfCurrent.bottom);
                            Log.i("GestureHandler", "              with :" + rectForCheck.left + ", " + rectForCheck.top+", " + rectForCheck.right+", " + rectForCheck.bottom);
                            if(RectF.intersects(rectOfCurrent, rectForCheck))
                            {
                                moveCollisionDetected = true;
                                break;
                            }
                        }

                        // On overlap the geometry jumps back to its last accepted position. If no
                        // position was accepted yet, it stays where the drag left it.
                        if(moveCollisionDetected)
                        {
                            if(curObject.previousCoords != null)
                                Geom.setTranslation(curObject.previousCoords);
                        }
                        else
                            curObject.previousCoords = coords;
                    }
                    else
                    {
                        // The clamped coordinates are applied at once, and the clamped spot also
                        // becomes the revert point for later collisions.
                        Geom.setTranslation(coords);
                        curObject.previousCoords = coords;
                    }

                }
            }
        }
    }
    //EndGestureHandler

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each touch feeds both the base AR view and the gesture handler. Returning true consumes
        // the event.
        super.onTouch(v, event);
        this.mGestureHandler.onTouch(v, event);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Freed after the base class shuts the SDK down, and then nulled so the handler cannot be
        // used again.
        this.mCallbackHandler.delete();
        this.mCallbackHandler = null;
    }

    @Override
    protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
        return this.mCallbackHandler;
    }

    @Override
    protected int getGUILayout() {
        return R.layout.main_activity;
    }

    public void onButtonClick(View v)
    {
        showCloseAppDialog();
    }

    @Override
    protected void loadContents() {
        // Called by the base class to load the markerless tracking configuration from assets. A
        // false result is only logged, and an exception is printed and swallowed, so the activity
        // keeps running without tracking.
        try {
            // Get the path to the tracking configuration file of this sample
            // and load it
            String trackingConfigFile = AssetsManager.getAssetPath(getApplicationContext(), "TutorialHelloWorld/Assets/TrackingData_MarkerlessFast.xml");
            boolean result = this.metaioSDK.setTrackingConfiguration(trackingConfigFile);
            MetaioDebug.log("Tracking data loaded: " + result);

        } catch (Exception e) {
            MetaioDebug.printStackTrace(Log.ERROR, e);
        }

    }


    /**
     * Runs on the UI thread once onSDKReady fires. It expects the layout to contain every view and
     * fragment id used here; a missing one throws at the first call on it.
     */
    void linkMembers()
    {
        CatalogListView = findViewById(R.id.CatalogListView);

        hideShowButton  = (Button)findViewById(R.id.showListButton);
        hideShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles the catalog panel with a slide animation. The toggle button is hidden
                // during the animation and shown again in onAnimationEnd, so it cannot be tapped
                // mid-slide.
                if(CatalogListView.getVisibility() == View.VISIBLE)
                {
                    CatalogListView.setVisibility(View.GONE);

                    Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.for_menu_menu_slide_in_left);
                    hideShowButton.setVisibility(View.INVISIBLE);

                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            //show after restore normal position
                            hideShowButton.setVisibility(View.VISIBLE);
                        }
                    });

                    CatalogListView.startAnimation(anim);
                }
                else {
                    CatalogListView.setVisibility(View.VISIBLE);

                    Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.for_menu_parent_slide_out_right);

                    //hide until hide item moving to right position.
                    hideShowButton.setVisibility(View.INVISIBLE);

                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            //show after restore normal position
                            hideShowButton.setVisibility(View.VISIBLE);
                        }
                    });

                    CatalogListView.startAnimation(anim);
                }
            }
        });

        // The catalog and share fragments get this activity as their callback target. The share
        // and help fragments are also given their container views to control.
        MainCatalogFragment fragment = (MainCatalogFragment) getSupportFragmentManager().findFragmentById(R.id.catalogitem_list);
        fragment.setCallBack(this);

        SocialShareFragment = (SocialNetworkFragment) getSupportFragmentManager().findFragmentById(R.id.social_network_fragment);
        ShareSocialView = findViewById(R.id.SocialShareView);
        SocialShareFragment.ShareSocialView = ShareSocialView;

        SocialShareFragment.setCallBack(this);

        takeShotButton = (ImageButton)findViewById(R.id.takeShot);
        takeShotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screenshot is asynchronous. With showScreenShotAsBackground false,
                // onScreenshotImage later opens the share panel with it.
                metaioSDK.requestScreenshot();
            }
        });


        Button SendMarkerButton = (Button)findViewById(R.id.SendMarkerButton);
        SendMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendMarkerToUser();
            }
        });


        hdModeButton = (Button)findViewById(R.id.hdModeButton);
        hdModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetHDMode();
            }
        });


        removeObjButton = (ImageButton)findViewById(R.id.removeObjButton);
        removeObjButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelectedObject();
            }
        });


        helpWithPageSlideFragment = (HelpWithPageSlideFragment) getSupportFragmentManager().findFragmentById(R.id.help_fragment);
        helpWithPageSlideFragmentView = findViewById(R.id.HelpDialog);
        helpWithPageSlideFragment.HelpView = helpWithPageSlideFragmentView;

        ImageButton HelpButton = (ImageButton)findViewById(R.id.HelpButton);
        HelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                helpWithPageSlideFragmentView.setVisibility(View.VISIBLE);
            }
        });
    }



    void SendMarkerToUser()
    {
        // Shares a PDF from the app's private files directory through the share fragment's helper.
        String path = getFilesDir()+"/data/ar_marker.pdf";

        SocialNetworkFragment.shareFileEveryWhere(this, path, "application/pdf", "Распечатайте это на листе А4");
    }

    void SetHDMode()
    {
        // Switches resolution by stopping the camera and restarting camera 0, either with 1200 by
        // 800 requested or with defaults. The button background shows the current state, and the
        // flag flips after either branch.
        if(!hdMode)
        {
            hdModeButton.setBackgroundResource(R.drawable.text_button_button_draw_selected);

            metaioSDK.stopCamera();
            metaioSDK.startCamera(0, 1200L, 800L);
        }
        else
        {
            hdModeButton.setBackgroundResource(R.drawable.text_button_button_draw);
            metaioSDK.stopCamera();
            metaioSDK.startCamera(0);
        }
        hdMode = !hdMode;
    }


    void requestShowScreenAsBackground()
    {
        // The flag is set before the request so the asynchronous callback sees it.
        showScreenShotAsBackground = true;
        metaioSDK.requestScreenshot();
    }

    protected void PauseARLogic()
    {
    }
    public void ResumeARLogic()
    {
    }

    @Override
    protected void onGeometryTouched(IGeometry geometry) {

    }

    //Create model, if exists


    @Override
    public void onDrawFrame() {
        super.onDrawFrame();

        // The geometry is created here on the render callback, not in onItemSelected; the entry
        // joins ObjectInfoList only once geom is assigned, so list searches never meet a pending
        // object. An entry whose model failed to load is not listed.
        if(loadGeometryOnDrawFrame != null)
        {
            // Geometry creation happens here, with the stored scale factor, rather than on the UI
            // thread.
            loadGeometryOnDrawFrame.geom = placeGeometryByPath(loadGeometryOnDrawFrame.modelPath, loadGeometryOnDrawFrame.defaultScale);

            if(loadGeometryOnDrawFrame.geom != null)
                ObjectInfoList.add(loadGeometryOnDrawFrame);

            loadGeometryOnDrawFrame = null;
        }
    }

    @Override
    public void onItemSelected(String id)
    {
        // Places the first model of the first product in the chosen group. The group, product and
        // catalog lookups are used without null checks, so the id must exist in all three maps.
        // The collision info is keyed by model path.
        DummyContent.DummyGroupItem item = DummyContent.GROUP_ITEMS_MAP.get(id);

        //take first product id and show it in renderer context
        DummyContent.ProductIdItem productId = item.products.get(0);

        DummyContent.DummyCatalogItem catalogFurniture = DummyContent.CATALOG_ITEM_MAP.get(productId.id);

        ObjectInfo objInfo = new ObjectInfo();

        objInfo.modelPath = catalogFurniture.models.get(0);
        objInfo.geom = null;

        objInfo.collision = DummyContent.COLLISION_INFOS_MAP.get(catalogFurniture.models.get(0));

        objInfo.defaultScale = catalogFurniture.scale;
        objInfo.gestureType = catalogFurniture.gestureType;

        loadGeometryOnDrawFrame = objInfo;
    }

    IGeometry placeGeometryByPath(String path)
    {
        return placeGeometryByPath(path, 1.0f);
    }

    /**
     * Resolves the path under files/data/, creates the geometry, scales it by ten times the factor
     * and rotates it 90 degrees about x. It then registers it with the gesture handler under a
     * fresh index. For example, scale 0.5 gives setScale(5). On failure it logs and returns null.
     */
    IGeometry placeGeometryByPath(String path, float scale)
    {
        IGeometry geom = null;
        try
        {
            String filePath  = getFilesDir()+"/data/";
            String newModel = filePath+path;

            if(newModel != null)
            {
                geom = metaioSDK.createGeometry(newModel);

                if(geom != null)
                {
                    geom.setScale(10f*scale);
                    // The 90 degrees is converted to radians and put on the first rotation
                    // component only.
                    Rotation rot = new Rotation((float) MapUtility.deg2rad(90), 0.0f, 0.0f);
                    geom.setRotation(rot);
                    // The index advances only for geometries that were actually created, so the
                    // numbers stay consecutive.
                    mGestureHandler.addObject(geom, gestureHandlerIndex);

                    gestureHandlerIndex++;
                }
                else
                {
                    MetaioDebug.log(Log.ERROR, "Error loading geometry: " + newModel);
                }

            }
        }
        catch (Exception e)
        {
            MetaioDebug.printStackTrace(Log.ERROR, e);
        }
        return geom;
    }


    /**
     * Called back from the share fragment when its dialog closes, and resumes the AR hooks.
     */
    @Override
    public void ResumeFromShareDialog()
    {
        ResumeARLogic();
    }



    /**
     * Receives SDK events. onSDKReady and the screenshot handling post their view work through
     * runOnUiThread.
     */
    final class MetaioSDKCallbackHandler extends IMetaioSDKCallback
    {
        @Override
        public void onSDKReady() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    linkMembers();
                }
            });
        }



        @Override
        public void onTrackingEvent(TrackingValuesVector poses) {

        }

        @Override
        public void onScreenshotImage(ImageStruct image)
        {
            // The bitmap is kept in a field because the posted runnables read it later on the UI
            // thread.
            imageForShare =  image.getBitmap();

            if(showScreenShotAsBackground)
            {
                showScreenShotAsBackground = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView ScreenShotBackgroundImageView = null;
                        if(ScreenShotBackgroundImageView != null)
                        {
                            ScreenShotBackgroundImageView.setVisibility(View.VISIBLE);
                            ScreenShotBackgroundImageView.setImageBitmap(imageForShare);
                        }
                    }
                });
            }
            else
            {

                // Default route: pause the AR hooks, give the image to the share fragment and
                // reveal its panel.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PauseARLogic();

                        SocialShareFragment.setImageForShare(imageForShare);
                        ShareSocialView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Exit confirmation. OK finishes the activity and Cancel only closes the dialog.
     */
    void showCloseAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setMessage("Do you really want to exit?");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }



    @Override
    public void onBackPressed() {
        // Back closes the share panel first, then the help panel, resuming AR logic after either.
        // It asks to exit only when neither is visible.
        if(ShareSocialView != null && ShareSocialView.getVisibility() == View.VISIBLE)
        {
            ShareSocialView.setVisibility(View.INVISIBLE);
            ResumeARLogic();
        }
        else if(helpWithPageSlideFragmentView != null && helpWithPageSlideFragmentView.getVisibility() == View.VISIBLE)
        {
            helpWithPageSlideFragmentView.setVisibility(View.INVISIBLE);
            ResumeARLogic();
        }
        else // non of dialogs visible, back - show closing app dialog
        {
            showCloseAppDialog();
        }
    }

}
