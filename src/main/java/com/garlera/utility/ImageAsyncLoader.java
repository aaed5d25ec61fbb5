/*
 * Loads images stored under the app's files directory into ImageViews off the UI thread, and
 * caches decoded bitmaps in a shared, size-capped in-memory store. fetchImage shows a cached
 * bitmap at once, or hides the view and queues a request. A polling thread drains the queue oldest
 * first and starts a bounded number of load threads. Each load thread decodes the file, stores the
 * bitmap and posts back to two handlers on the constructing thread: one shows the image and the
 * other retires the thread. A separate preloader keeps bitmaps for a window of list positions
 * around the current one in the same store and evicts the rest, and static helpers scale a bitmap
 * so its longer side is bigsize and can save it as JPEG.
 */
package com.garlera.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.garlera.furniture_demo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageAsyncLoader {
	
	private static final String TAG = "ImageAsyncLoader";

	static final int _QualityDivider = 1;
	
	public static final String prefixForResizedImage = "resized_";
	
	/**
	 * These flags are static, so every loader and the static helpers share them; the constructor
	 * overwrites CanUseResizedInsteadReal, so the last loader built decides it for all.
	 */
	static boolean CanUseResizedInsteadReal = false;
	static boolean CanUseResizedAsPreloaded = false; 
	static boolean ResizeAndStoreBitmapInMemory = true;	
	static boolean UseSeparateThreadForEveryImage = true;
	static boolean UseAnimation = true;
	
	/**
	 * Target length in pixels of the longer side of each resized bitmap; initIconSize replaces it
	 * only while it is 0.
	 */
	static int bigsize = 512;
	static String resizedFullPath = null;
	
	public List<LoadImageThread> LoadImageThreadList = null;
	/**
	 * fetchImageInternal refuses only when more than this many load threads are listed, so with 2
	 * up to three run at once.
	 */
	int MaximumThreadCount = 2;
	/**
	 * Passed as BitmapFactory inSampleSize when decoding originals; 2 halves width and height,
	 * giving a quarter of the pixels.
	 */
	int QualityDivider = 2;
	int MaximumQueryCount = 6;	
	public List<QueryElement> QueryImages = null;
	
	final Context context;
	final Handler imageCompleteHandler;
	final Handler handlerForDelete;
	final Thread imageProcessing;
	// The file each view asked for last; only the UI thread reads and writes it.
	final Map<ImageView,String> latestRequests = new WeakHashMap<ImageView,String>();
	
	/**
	 * One pending load: the file name under files/data and the view that should receive it.
	 */
	class QueryElement{
		public String sourceFileName = null;
		public ImageView imageView = null;
	}
	
	
	public ImageAsyncLoader(Context _context, int _MaximumQueryCount, int qualityDivider, boolean _CanUseResizedInsteadReal) {
		initIconSize(_context);
		MaximumQueryCount = _MaximumQueryCount;	
		QualityDivider = qualityDivider;
		context = _context;
		// Added to on the processing thread and removed from on the UI thread.
		LoadImageThreadList = new CopyOnWriteArrayList<LoadImageThread>();
		QueryImages = new ArrayList<QueryElement>();
		CanUseResizedInsteadReal = _CanUseResizedInsteadReal;
				

		// new Handler() binds to the looper of the constructing thread, so both handlers run there
		// and must be created on the UI thread that owns the views.
		imageCompleteHandler = new Handler() {
			public void handleMessage(Message msg) {				
				MessageElement messageElement = (MessageElement)msg.obj;		
				// A view that is still queued has a newer request pending, and a view asked since for
				// another file shows that one, so this finished bitmap would be stale and is not shown.
				if (!alreadyHaveInPool(messageElement.imageView) && messageElement.path.equals(latestRequests.get(messageElement.imageView))){
					Bitmap bitmap = BitmapStorage._instance.GetByImageName(messageElement.path);    		    		    
    		 	     
					messageElement.imageView.setImageBitmap(bitmap);
					
					Log.v(TAG, "Image Finded In Memory Storage(Handler): "+messageElement.path);
					// Made opaque here because fetchImage left the view at alpha 0 on a cache
					// miss.
					messageElement.imageView.setAlpha(1.0f);
					if (UseAnimation){
						animate(messageElement.imageView);
					}
					
				}
			}
		};
		
		// Each load thread posts here once, after any image message it sent; both handlers share
		// one looper, so this runs after the image is shown, and removing the thread frees a slot
		// for the processing thread.
		handlerForDelete = new Handler() {
			public void handleMessage(Message msg) {				
				LoadImageThread o = (LoadImageThread)msg.obj;		
				LoadImageThreadList.remove(o);
				// A load that showed nothing (file missing or not an image) leaves the placeholder visible.
				if (o.sourceFileName.equals(latestRequests.get(o.imageView))){
					o.imageView.setAlpha(1.0f);
				}
			}
		};
		
		
		// It polls the queue every 100 ms until release() interrupts it.
		imageProcessing = new Thread(){

		public void run(){

			

			// Checked on each pass because an interrupt arriving outside sleep only sets the flag;
			// one arriving during sleep throws and clears it, hence the returns in the catch
			// blocks.
			while(!isInterrupted()) {
				QueryElement query = pullOlderQueryElement();
				
				if (query != null){
					// When the cap is reached the request goes back to the end of the list, where
					// pullOlderQueryElement takes it again first, and the loop waits before
					// retrying; a started load loops on without waiting.
					if (!fetchImageInternal(query.sourceFileName, query.imageView)){
						returnQueryElement(query);
						try {
							this.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}					
				}else{
					try {
						this.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			

			
		}
		};
		imageProcessing.start();
		
	}
	
	/**
	 * Reads the size from resources only while bigsize is 0, and uses 128 if the resource is 0
	 * too; with the initial 512 nothing changes.
	 */
	static void initIconSize(Context _context){
		if (bigsize == 0){
			bigsize = _context.getResources().getInteger(R.integer.StubIconSizeForMailCatalog);
			
			if (bigsize==0){
				bigsize = 128;
			}
		}
	}
	
	/**
	 * Interrupted load threads post nothing, so they leave the list here rather than through
	 * handlerForDelete.
	 */
	public synchronized void clear(){
		QueryImages.clear();
		for (LoadImageThread t:LoadImageThreadList){
			t.interrupt();
		}
		LoadImageThreadList.clear();
	}

	/**
	 * Clears the loader and ends its processing thread; its owner calls it when done with it.
	 */
	public void release(){
		clear();
		imageProcessing.interrupt();
	}
	
	/**
	 * pushNewQueryElement inserts at index 0, so the last element is the oldest request; taking
	 * from the end gives first-in, first-out order.
	 */
	synchronized QueryElement pullOlderQueryElement(){
		QueryElement query = null;
		
		if (QueryImages.size()!=0){
			query = QueryImages.get(QueryImages.size()-1);
			QueryImages.remove(QueryImages.size()-1);
		}		
		
		return query;
	}
	
	synchronized void returnQueryElement(QueryElement query){
		QueryImages.add(QueryImages.size(), query);
	}
	
	/**
	 * Called from imageCompleteHandler on the UI thread; synchronized because the processing
	 * thread changes the same list.
	 */
	synchronized boolean alreadyHaveInPool(ImageView imageView){
		for (QueryElement queryMayBeAlreadyHave:QueryImages){
			if (queryMayBeAlreadyHave.imageView==imageView){				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A view keeps at most one pending request: an older one for the same view is removed before
	 * the new one is added.
	 */
	synchronized void pushNewQueryElement(QueryElement query){
		for (QueryElement queryMayBeAlreadyHave:QueryImages){
			if (queryMayBeAlreadyHave.imageView==query.imageView){
				QueryImages.remove(queryMayBeAlreadyHave);
				break;
			}
		}		
		
		// The check is on size above the limit, so the list can reach MaximumQueryCount+1 entries:
		// with 6 it grows to 7, then the front entry is replaced instead of the list growing. The
		// replaced entry's view is shown again, so it does not stay transparent.
		if (QueryImages.size()>MaximumQueryCount){
			QueryImages.remove(0).imageView.setAlpha(1.0f);
			QueryImages.add(0, query);
		}else{
			QueryImages.add(0, query);			
		}
		
		
	}
	
	/**
	 * Built from the first loader's context and cached in a static field for all later calls.
	 */
	String getResizedFullPath(){
		if (resizedFullPath == null){
			resizedFullPath =  context.getFilesDir() + "/data/"+prefixForResizedImage;
		}
		return resizedFullPath;
	}
	
	/**
	 * Must run on the UI thread, since it touches the view and latestRequests. A memory hit is
	 * shown at once and nothing is queued; otherwise the view stays transparent until
	 * imageCompleteHandler shows the bitmap or handlerForDelete restores its alpha.
	 */
	public void fetchImage(String sourceFileName, ImageView imageView){
		latestRequests.put(imageView, sourceFileName);
				
		if (ResizeAndStoreBitmapInMemory){
			Bitmap bitmap = BitmapStorage.instance().GetByImageName(sourceFileName);
    		if (bitmap != null){    			    			  		     
    			imageView.setImageBitmap(bitmap);		
    			imageView.setAlpha(1.0f);
    			Log.v(TAG, "Image Finded In Memory Storage: "+sourceFileName);
    		    return;    		    
    		}
		}
		
		if (CanUseResizedAsPreloaded){		
			String filePathResized = getResizedFullPath()+sourceFileName;				
			imageView.setImageURI(Uri.parse(filePathResized));
		}else {
			// The placeholder is set only when the view has no drawing cache.
			if (imageView.getDrawingCache()==null){
				imageView.setImageResource(R.drawable.ic_launcher);
			}	
			imageView.setAlpha(0f);
		}
		
		QueryElement queryInstance = new QueryElement();
		queryInstance.sourceFileName = sourceFileName;
		queryInstance.imageView = imageView;
		Log.v(TAG, "Run Thread For Image Load: "+sourceFileName);
		pushNewQueryElement(queryInstance);
	}
	
	
	/**
	 * Returns true once a load thread is listed and started; the entry is added before start so
	 * the cap counts it at once.
	 */
	public boolean fetchImageInternal(String sourceFileName, ImageView imageView){
		if (sourceFileName == null){
			return false;
		}
		
		if (imageView == null){
			return false;
		}
		
		if(LoadImageThreadList.size()>MaximumThreadCount){			
			return false;
		}

		LoadImageThread loadThread = new LoadImageThread(
				sourceFileName,
				imageView, context, imageCompleteHandler, handlerForDelete			
				);
		LoadImageThreadList.add(loadThread);
		loadThread.start();
		return true;
	}
	
	/** Load image asynchronously **/
	public class LoadImageThread extends Thread {
		String sourceFileName;
		ImageView imageView;
		final Context context;
		final Handler handler; 
		final Handler handlerForDelete;
		
		public LoadImageThread(
			String _sourceFileName, 
			ImageView _imageView, 
			Context _context, 
			Handler _handler,
			Handler _handlerForDelete
				) {
			sourceFileName = _sourceFileName;
			imageView = _imageView;
			context = _context;
			handler = _handler;
			handlerForDelete = _handlerForDelete;
		}
		
		void setSourceData(String _sourceFileName, ImageView _imageView){
			sourceFileName = _sourceFileName;
			imageView = _imageView;
		}
		
		/**
		 * Reads files/data/<name>, or with CanUseResizedInsteadReal the resized_ copy when
		 * present, decoding the original with inSampleSize and the resized copy at full size.
		 * Apart from interruption, the normal path and each caught failure end in
		 * sendFinalizeThis, so the thread leaves the list and handlerForDelete can restore the
		 * view.
		 */
		public void run() {
			File imgFile = null;

			// Open a InputStream to get the data
			FileInputStream imageStream = null;
		    Bitmap image = null;
		    // BitmapFactory options to downsize the image
		    BitmapFactory.Options o = null;
		    
		    try {
		    	if (CanUseResizedInsteadReal){
		    		String filePathResized = context.getFilesDir()+"/data/"+prefixForResizedImage+sourceFileName;
		    		imgFile = new File(filePathResized);
		    		// Fall back to the original image when there is no resized copy
		    		if (!imgFile.exists()) {
		    			String filePath = context.getFilesDir()+"/data/"+sourceFileName;
		    			imgFile = new File(filePath);
		    		}
		    	}else {
		    		String filePath = context.getFilesDir()+"/data/"+sourceFileName;
		    		imgFile = new File(filePath);
		    	}
		        
		        if(!imgFile.exists()){
		        	sendFinalizeThis();
		            return;
		        }
		    
		    	// Thread.interrupted() tests the running thread, which is this one, and clears the
		    	// flag; the checks sit between the slow steps so clear() can stop work early.
		    	if (this.interrupted()) {
		    		sendFinalizeThisInterrupted();
		    		return;
		    	}
		        imageStream = new FileInputStream(imgFile);
		    	if (this.interrupted()) {
		    		sendFinalizeThisInterrupted();
		    		return;
		    	}
		        if (!CanUseResizedInsteadReal) { 
			        // Create an options instance

			        o = new BitmapFactory.Options();
			        o.inSampleSize = QualityDivider;
	
			        // Decode the input stream with the options
				        image = BitmapFactory.decodeStream(imageStream, null, o);
		        }else{
		        	image = BitmapFactory.decodeStream(imageStream);
		        }

	    	
		    	if (this.interrupted()) {
		    		sendFinalizeThisInterrupted();
		    		return;
		    	}
		        // A file that decodes to null sends no image message, only the finalize message.
		        if (image != null) {
		        	Log.v(TAG, "Got image by Path: "+sourceFileName);
					
		            	MessageElement messageElement = new MessageElement();
		            	// Stored before the message is sent, because imageCompleteHandler reads
		            	// the bitmap back from storage by name rather than from the message.
		            	BitmapStorage.instance().PutInsteadOldByImageName(sourceFileName, image);
		            	Log.v(TAG, "Image Saved In Memory Storage(Tread): "+sourceFileName);
		            	messageElement.path = sourceFileName;
		            	messageElement.imageView = imageView;
		            	Message message = handler.obtainMessage(1, messageElement);
		        		if (this.interrupted()) {
		        			sendFinalizeThisInterrupted();
		        			return;
		        		}
		            	handler.sendMessage(message);
		            
		        }
		        sendFinalizeThis();
		    } catch(FileNotFoundException e) {
		       e.printStackTrace();
		       sendFinalizeThis();
		    } catch (OutOfMemoryError e) {
				e.printStackTrace();
				sendFinalizeThis();
			} catch (Exception e) {
				e.printStackTrace();
				sendFinalizeThis();
			} finally {
		       if (imageStream != null) {
		          try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		       }

		    }

		}
		
		/**
		 * Posts nothing; clear(), which interrupts load threads, also empties LoadImageThreadList
		 * itself.
		 */
		void sendFinalizeThisInterrupted(){
		}
		
		void sendFinalizeThis(){
			
			// The message is obtained from handler, but sendMessage retargets it to
			// handlerForDelete, which receives this thread as msg.obj.
			Message messageForDeleteThread = handler.obtainMessage(1, this);
			handlerForDelete.sendMessage(messageForDeleteThread);
		}
		
	}
	
	/**
	 * Keeps bitmaps for list items near CurrentPosition in BitmapStorage. The UI thread fills the
	 * item list and reports the position; a low-priority thread checks every 100 ms whether the
	 * position has left the warning range and, if so, moves the window.
	 */
	public static class DynamicBitmapPreloader{
		/**
		 * The window spans 2*20+1 = 41 items and the warning range 21, both centred where the
		 * window last moved; at 50 they are 30..70 and 40..60, so reaching 61 moves the window.
		 */
		private static int WindowRadius = 20;
		private static int WarningRadius = 10;
		
		private BeginEnd WindowBeginEnd = new BeginEnd();
		private int WindowCenterPosition = 0;	
		/**
		 * Starts as 0..0, so the first window move happens once the position leaves 0.
		 */
		private BeginEnd WarningBeginEnd = new BeginEnd();
		private int CurrentPosition = 0;
		private List<String> AllItemsList = Collections.synchronizedList(new ArrayList<String>());
		private Context context = null;
		final Thread imageProcessingControl;
		
		public DynamicBitmapPreloader(Context _context){
			
			context = _context;
			
			imageProcessingControl = new Thread(){
				
				public void run(){		
					while(!isInterrupted()) {
						doSleep(100);		
						
						if (!isInterrupted() && MustUpdateWindow()){
							MoveWindow();
						}
					
					}
				}
				
				void doSleep(int milliseconds){
					try {
						this.sleep(milliseconds);
					} catch (InterruptedException e) {
						// Kept set, so the loop ends.
						interrupt();
					}
				}
			};
			imageProcessingControl.setPriority(Thread.MIN_PRIORITY);
			imageProcessingControl.start();
			
		}
		
		/**
		 * Ends the preloader's thread; its owner calls it when done with it.
		 */
		public void release(){
			imageProcessingControl.interrupt();
		}

		/**
		 * position must be within 0..size, as List.add(int, E) throws otherwise.
		 */
		public void AddItemToItemList(String itemKey, int position){
			AllItemsList.add(position, itemKey);
		}
		
		public void UpdateCurrentPosition(int position){
			CurrentPosition = position;
		}
		
		boolean MustUpdateWindow(){
			if (CurrentPosition<WarningBeginEnd.begin){
				return true;
			}
			if (CurrentPosition>WarningBeginEnd.end){
				return true;
			}
			return false;
		}
		
		/**
		 * Returns radius items on each side of currentPosition, shifted to stay inside 0..size-1
		 * while keeping its length where the list is long enough. With radius 20 and size 100,
		 * position 5 gives 0..40, 90 gives 59..99 and 50 gives 30..70. With size 10 the end is
		 * clipped to give 0..9; size 0 gives 0..-1, which contains nothing.
		 */
		static BeginEnd normalizeForRadiusAndSizeBegin(int currentPosition, int radius, int size){
			BeginEnd beginEnd = new BeginEnd();
			int begin = currentPosition-radius;
			int end = currentPosition+radius;
			
			if (begin<=0){
				begin = 0;
				end = radius*2;
			}else if (end>=size){
				end = size-1;
				begin = end-radius*2;
			}
			
			if (begin<0){
				begin = 0;
			}
			
			if (end>=size){
				end = size-1;
			}			
			
			beginEnd.begin = begin;
			beginEnd.end = end;
			return beginEnd;
			
		}
		
		void MoveWindow(){
			// A copy, so the UI thread can change the list while the window moves.
			List<String> AllItemsList = new ArrayList<String>(this.AllItemsList);
			int AllItemsListSize = AllItemsList.size();
			int currentPosition = CurrentPosition;
			BeginEnd newWindowRange = normalizeForRadiusAndSizeBegin(currentPosition, DynamicBitmapPreloader.WindowRadius, AllItemsListSize);
			BeginEnd newWarningRange = normalizeForRadiusAndSizeBegin(currentPosition, DynamicBitmapPreloader.WarningRadius, AllItemsListSize);
			
			// Scrolling Down
			if (WindowCenterPosition<currentPosition){
				Log.v(TAG, "Detect Scrolling Down");
				for (int i=0;i<AllItemsListSize;i++){
					String fileName = AllItemsList.get(i);
					boolean exists = BitmapStorage.instance().IsImageLoaded(fileName);
					if (newWindowRange.contains(i)){
						// Must Exist
						if (!exists){
							// Decodes synchronously on this thread; the bitmap is dropped if the
							// store already holds 400.
							ImageAsyncLoader.DoResizeAndStoreBitmapInMemory(context, fileName);
							
						}
					}
				}
			}else {
				Log.v(TAG, "Detect Scrolling Up");
				for (int i=AllItemsListSize-1;i>=0;i--){
					String fileName = AllItemsList.get(i);
					boolean exists = BitmapStorage.instance().IsImageLoaded(fileName);
					if (newWindowRange.contains(i)){
						// Must Exist
						if (!exists){
							ImageAsyncLoader.DoResizeAndStoreBitmapInMemory(context, fileName);							
						}
					}
				}				
			}
			
			// Eviction runs after loading, so items outside the window are removed only once the
			// new window is filled.
			for (int i=0;i<AllItemsListSize;i++){
				String fileName = AllItemsList.get(i);
				boolean exists = BitmapStorage.instance().IsImageLoaded(fileName);
				if (!newWindowRange.contains(i)){
					// Must Not Exist
					if (exists){						
						Log.v(TAG, "Remove Image From Memory Storage:"+fileName);
						BitmapStorage.instance().RemoveIfLoaded(fileName);						
					}
				}
			}
			
			// The new ranges are centred on the position read at the start, not on any later one
			// set during the move.
			WindowBeginEnd = newWindowRange;
			WarningBeginEnd = newWarningRange;
			WindowCenterPosition = currentPosition;
			Log.v(TAG,"Preloaded Image Window Changed:("
					+DynamicBitmapPreloader.this.WindowBeginEnd.begin
					+","
					+DynamicBitmapPreloader.this.WindowBeginEnd.end
					+") Current:"+currentPosition);
			return;
		}		
				
		public void clearItemList(){
			AllItemsList.clear();
		}
		
		/**
		 * Both ends are inclusive.
		 */
		static class BeginEnd{
			int begin;
			int end;
			public boolean contains(int index){
				return index>=begin && index<=end;
			}
		}
	}
	
	class MessageElement{
		public String path = null;
		public ImageView imageView = null;
	}
	
	/**
	 * Bitmaps are evicted in insertion order, tracked by imageMapOrder. Load threads, the
	 * preloader and the UI thread share it, so every access is synchronized.
	 */
	public static class BitmapStorage {
		private int maxElements = 400;
		private static BitmapStorage _instance = null;
		private Map<String,Bitmap> imageMap = new HashMap<String,Bitmap>();
		private List<String> imageMapOrder = new ArrayList<String>();
		
		
		/**
		 * Drops the bitmap when the store is full instead of evicting; PutInsteadOldByImageName
		 * evicts.
		 */
		synchronized void PutByImageName(String imageName, Bitmap bitmap){
			if (imageMap.size()<maxElements){			
					imageMap.put(imageName, bitmap);
					imageMapOrder.add(imageName);
			}
		}
		
		synchronized boolean IsImageLoaded(String imagePath){
			return  imageMap.containsKey(imagePath);
		}
		
		synchronized void RemoveIfLoaded(String imagePath){
			if (imageMap.containsKey(imagePath)){
				imageMap.remove(imagePath);
				imageMapOrder.remove(imagePath);				
			}
		}
		
		/**
		 * At the limit it evicts the first name in imageMapOrder: with 400 stored, a new one
		 * removes the earliest inserted, so the count stays at 400.
		 */
		synchronized void PutInsteadOldByImageName(String imageName, Bitmap bitmap){
			if (imageMap.size()>=maxElements){
				String olderElement = imageMapOrder.get(0);
				imageMapOrder.remove(0);
				imageMap.remove(olderElement);
			}
				imageMap.put(imageName, bitmap);
				imageMapOrder.add(imageName);
		}
		
		boolean canAddNew(){
			return true;
		}
		synchronized Bitmap GetByImageName(String imageName){
			return imageMap.get(imageName);
		}
		
		synchronized boolean Contains(String imageName){
			return imageMap.containsKey(imageName);
		}
		
		/**
		 * Lazily creates the single store; static synchronized, so concurrent first calls get the
		 * same instance.
		 */
		public static synchronized BitmapStorage instance(){
	         if(_instance == null){
	            _instance = new BitmapStorage();
	         }
	         return _instance;
		}
		
		
				
	}
	
	/**
	 * Fades from transparent to opaque over 200 ms; the callers set the view's own alpha to 1 just
	 * before.
	 */
	private static void animate(ImageView imageView) {
	
		final int fadeInDuration = 200;
		Animation fadeImage = new AlphaAnimation(0, 1);
		fadeImage.setDuration(fadeInDuration);
		imageView.startAnimation(fadeImage);
	}
	
	/**
	 * Decodes files/data/<path> at inSampleSize 2, then scales it so the longer side is bigsize,
	 * keeping the ratio: 1000x500 gives 512x256, 300x600 gives 256x512, and a square gives
	 * 512x512. Smaller images are scaled up the same way. Nothing happens when the file is missing
	 * or does not decode.
	 */
	public static void DoResizeAndStoreBitmapInMemory(Context _context, String path){
			FileInputStream imageStream = null;
			String filePath = _context.getFilesDir()+"/data/"+path;
			File imgFile = new File(filePath);
		
			if(imgFile.exists()) {
				try {
					imageStream = new FileInputStream(imgFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}

				Bitmap image = null;
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = 2;
				image = BitmapFactory.decodeStream(imageStream, null, o);
				try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Not an image: nothing is stored.
				if (image == null){
					return;
				}
				
				int widthVal = image.getWidth();
				int heightVal = image.getHeight();
				
				int width = -100;
				int height = -100;
				if (widthVal>heightVal){
					width = (bigsize);
				}else {
					width = (bigsize*widthVal/heightVal);
				}
				
				if (widthVal>heightVal){
					height = (bigsize*heightVal/widthVal);
				}else {
					height = (bigsize);
				}
				
				
				Bitmap bitmapResized = ImageAsyncLoader.getResizedBitmap(image, height, width);
				BitmapStorage.instance().PutByImageName(path, bitmapResized);
				Log.v(TAG, "Image Saved In Memory Storage: "+path);
			}
	}
	
	/** Load and resize image*/	
	public static void prepareResizedImageForPath(Context _context,  String path) {
		// Only the file branch does work: when the resized_ JPEG is missing, it decodes the
		// original at full size, scales its longer side to bigsize as
		// DoResizeAndStoreBitmapInMemory does, and saves it at quality 75 under
		// files/data/resized_<path>.
		if ((CanUseResizedInsteadReal||CanUseResizedAsPreloaded||ResizeAndStoreBitmapInMemory)){
			initIconSize(_context);
			
		// Nothing to prepare when bitmaps are kept in memory
			if (ResizeAndStoreBitmapInMemory){
				if (BitmapStorage.instance().canAddNew()){
					
					if (BitmapStorage.instance().IsImageLoaded(path)){
					}
				}
			}else {
			    FileInputStream imageStream = null;
				File imgFile = null;
			    try {
			        String filePathResized = _context.getFilesDir()+ "/"+ "data" +"/"+ prefixForResizedImage + path;
			        imgFile = new File(filePathResized);
		
			        // An existing resized copy is kept, so the original is not decoded again.
			        if(imgFile.exists()){
					    return;
			        }
		
			        
					String filePath = _context.getFilesDir()+ "/"+ "data" +"/"+ path;
			        imgFile = new File(filePath);
			
			        if(!imgFile.exists()){
			        	return;
			        }
	
			        imageStream = new FileInputStream(imgFile);
			            
			        Bitmap image = null;
			        image = BitmapFactory.decodeStream(imageStream);
			            
			        if (image != null) {
			        	
			        	int widthVal = image.getWidth();
			        	int heightVal = image.getHeight();
						
						int width = -100;
						int height = -100;
						if (widthVal>heightVal){
							width = (bigsize);
						}else {
							width = (bigsize*widthVal/heightVal);
						}
						
						if (widthVal>heightVal){
							height = (bigsize*heightVal/widthVal);
						}else {
							height = (bigsize);
						}
			        	
			            Bitmap bitmapFinally = ImageAsyncLoader.getResizedBitmap(image, height, width);
			
			        	if (bitmapFinally != null){
			        		ImageAsyncLoader.saveBitmapAsJpg(bitmapFinally, filePathResized);
			        	}
			            Log.v(TAG, "Got image by Path: "+path);
			           
			        }
			            
			    } catch(FileNotFoundException e) {
			       e.printStackTrace();
			    } catch (OutOfMemoryError e) {
					e.printStackTrace();
				} finally {
			       if (imageStream != null) {
			          try {
						imageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			       }
			       
			    }
			}
		}
		
		return;
	}
	
	/**
	 * Parameters come height first, then width. Scales by separate x and y factors, so 1000x500 to
	 * 512x256 is 0.512 on both axes; filtering is off, so pixels are sampled without smoothing.
	 * Returns null if createBitmap throws an Exception.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		Bitmap resizedBitmap = null;
		try {
			int width = bm.getWidth();
			int height = bm.getHeight();
	
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
	
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
	
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);
	
			// recreate the new Bitmap
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, false);
	 
		
		} catch (Exception e){
			e.printStackTrace();        
		}
		return resizedBitmap;    
	}

	/**
	 * Splits imagePath at its last '/', creates the directory if needed and writes JPEG at quality
	 * 75. imagePath must contain '/', or substring(0, -1) throws. The path is returned whenever
	 * the directory was available, even if the write failed and was only logged; null means the
	 * directory could not be made.
	 */
	public static String saveBitmapAsJpg(Bitmap bm, String imagePath) {
		
		   File file = null;
		   
		   String directoryPath = 
				   imagePath.substring(0,imagePath.lastIndexOf("/")); 
		   
		   String fileName =
				   imagePath.substring(imagePath.lastIndexOf("/")+1,imagePath.length());
		   
		    //create a directory
		    File direct = new File(directoryPath);
		    
		    if(direct.exists() || direct.mkdirs()){
		         file = new File(directoryPath, fileName);
		        FileOutputStream out = null;

		        try {
		            out = new FileOutputStream(file);
		            bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
		            out.flush();
		        } catch (Exception e) {
		            e.printStackTrace();
		        } finally {
		            try{
		                if(out != null ) 
		                	out.close();
		            }
		            catch(IOException e)
		            {
		            	e.printStackTrace();
		            }
		        }
		    }
		    if(file != null)
		        return file.getAbsolutePath();
		    else return null;
	}

	
}
