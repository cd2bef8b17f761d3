/*
 * A custom View that keeps a list of Img objects, draws them in list order and lets a
 * MultiTouchController drag and rotate them. init loads the initial Uris on a background InitTask,
 * optionally laying them out in a grid, then appends the erased bitmap from EraserController and
 * selects it. Touches go to the controller, which calls back getDraggableObjectAtPoint,
 * selectObject, getPositionAndScale and setPositionAndScale. Img.setPos checks each new transform
 * against the center container and a scale range, and restores the last accepted values when it
 * rejects one. The static last* fields and lookAtLastValues are shared by selection, placement of
 * newly loaded images and that rollback. The center container size setters must be called before
 * init, and editorActivity must be set before the task finishes.
 */
package com.telmeLix.helpers.eraser;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telmeLix.EditorActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchController;
import com.telmeLix.helpers.MultiTouchController.MultiTouchObjectCanvas;
import com.telmeLix.helpers.MultiTouchController.PointInfo;
import com.telmeLix.helpers.MultiTouchController.PositionAndScale;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Workspace class; where all the images are shown and manipulated
 * 
 */
public class EraserArea extends View implements MultiTouchObjectCanvas<EraserArea.Img> {
    
    /**
     * Overwritten by setScale with a tenth of the screen width minus 10; for a 1080 px wide screen
     * that is 98. setPos rejects a move that would leave less than this many pixels of the image
     * inside the container on any side.
     */
    private static float SCREEN_MARGIN = 100;
    public static final int TYPE_PHOTO = 1;
	
	/**
	 * Bit flags tested with & against UIMode. Only the rotate flag is ever set, so scaling stays
	 * uniform and rotation is enabled.
	 */
	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
    private static final float TOUCH_TOLERANCE = 8f;

	
	/**
	 * Off-screen ARGB bitmap backing mCanvas, created in onSizeChanged and recycled in
	 * clearWorkArea.
	 */
	private Bitmap bitmap;
    public Paint bitmapPaint;

    public Canvas mCanvas;
	/**
	 * List order is draw order, so later entries paint on top. Hit tests scan from the end so that
	 * the topmost image wins.
	 */
	public ArrayList<Img> images = new ArrayList<Img>();
	/**
	 * Id of the selected Img, or -1 before anything has been selected.
	 */
	public int currentImageId = -1;
	/**
	 * Incremented before or after each new Img, so ids keep increasing and are never reused within
	 * one view.
	 */
	int nextImageID = 0;

	Context context;
	/**
	 * Static, so only the first onSizeChanged across all instances creates the backing bitmap.
	 * Later size changes keep the old bitmap.
	 */
	public static boolean firstCanvasInit = true;
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
    private PointInfo currTouchPoint = new PointInfo();
    private int UIMode = UI_MODE_ROTATE;
    private Paint linePaintTouchPointCircle = new Paint();
	/**
	 * Display-density multiplier set by setScale. The load methods use it to pick decode target
	 * sizes.
	 */
	float scale = 0;
	public int realWidth = 0;
	public int realHeight = 0;
	
	/**
	 * Grid cell size computed by InitTask. load(Resources) fits images to it while firstInit is
	 * true.
	 */
	static float imageWidth;
	static float imageHeight;
	/**
	 * True while the initial grid batch is being placed. While it is set, setPos also skips its
	 * scale-range check.
	 */
	public static boolean firstInit=false;
	
	OnSelectInterface listener;

    /**
     * Transform of the current selection. setPos rolls back to these values, and a load with
     * lookAtLastValues set places the new image at them.
     */
    public static float lastX = 0, lastY = 0, lastScaleX = 1, lastScaleY = 1, lastAngle = 0;
    public static boolean lookAtLastValues=false;
    
    public static boolean isImageSelected=false;
    EditorActivity editorActivity;
	
	
	public void setEditorActivity(EditorActivity activity){
		editorActivity=activity;
	}
	
	/**
	 * Chains to the three-argument constructor, which does the real setup.
	 */
	public EraserArea(Context context) {
		this(context,null);
		this.context=context;
	}
	public EraserArea(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context=context;
        setScale();

	}
	public EraserArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        setScale();

    }
	
	public void setListener(OnSelectInterface listener){
		this.listener=listener;
	}

	/**
	 * Picks a multiplier from the screen diagonal. For 1080x1920 at 420 dpi the diagonal is
	 * sqrt(1166400+3686400)/420 ≈ 5.2 in, so scale is the plain density; above 6 in it is
	 * density*1.5, and above 9 in it is density*2.
	 */
	public void setScale(){
		    DisplayMetrics dm = context.getResources().getDisplayMetrics();
		    // screen diagonal in inches
		    double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
		    scale =dm.density;
		    if (screenInches > 9){
			    scale =dm.density*2;
		    } else if (screenInches > 6){
			    scale =dm.density*1.5f;
		    }
            // Integer division: 1080/10-10 = 98.
            SCREEN_MARGIN =dm.widthPixels/10-10;

	}
		

    /**
     * Leaves images null afterwards. Only the methods that null-check the list (onDraw,
     * onTouchEvent, unloadImages, removeLastImage, removeAllImages) tolerate it from then on.
     */
    public void clearWorkArea() {
       unloadImages();
       if(bitmap!=null) {
           bitmap.recycle();

           bitmap = null;
       }
       images.clear();
       images = null;
       
       
   }
	
	/**
	 * Must be set before init: InitTask divides them into grid cells, and load(Bitmap) centers on
	 * them.
	 */
	public float centerContainerWidth, centerContainerHeight;
	
	public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }
	
	public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }
	
	/**
	 * Runs on the thread-pool executor, so it does not wait behind other AsyncTasks. The null
	 * parameter array is ignored by doInBackground.
	 */
	public void init(ArrayList<Uri> imagesUris, int[] rez) {
	    new InitTask(imagesUris, rez).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);

	}
	

	public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        ArrayList<Uri> imagesUris;
        int[] rez;
        public InitTask(ArrayList<Uri> imagesUris, int[] rez) {
            this.imagesUris=imagesUris;
            this.rez=rez;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Boolean... ads) {
            // Decoding runs off the UI thread. The images list is mutated here without
            // synchronization, so nothing else should touch it until onPostExecute.
            Resources resources = context.getResources();
            if (imagesUris != null) {
                // The id is bumped before the loop and after each add, so the first Uri image gets
                // id 1.
                nextImageID++;
                // A non-null rez turns on grid placement for this batch.
                if (rez != null) {
                    firstInit = true;
                }
                // Each Uri image gets resourceId -1, so load(Resources) decodes it from the Uri.
                // The Uri is also stored as its characteristic.
                for (int i = 0; i < imagesUris.size(); i++) {
                    images.add(new Img(nextImageID, imagesUris.get(i), -1, resources, 1, imagesUris.get(i)));
                    nextImageID++;
                }

                bitmapPaint = new Paint(Paint.DITHER_FLAG);
            }

            int imagesCount = images.size();
            ArrayList<Pair<Integer, Integer>> rezXY = new ArrayList<Pair<Integer, Integer>>();
            // rez holds {columns, rows}; a value of 0 or less counts as one column or row covering
            // the whole container. For a 1000x600 container and rez {2,1}, the cells are 500x600
            // and the centers are (250,300) and (750,300). Centers are collected column by column.
            if(firstInit && rez != null){
                imageWidth = rez[0] > 0 ? centerContainerWidth / rez[0] : centerContainerWidth;
                imageHeight = rez[1] > 0 ?  centerContainerHeight / rez[1] : centerContainerHeight;
                for (int i = 0; i < (rez[0] > 0 ? rez[0] : 1); i++) {
                    for (int j = 0; j < (rez[1] > 0 ? rez[1] : 1); j++) {
                        rezXY.add(new Pair<Integer, Integer>((int) ((imageWidth/2 + i * imageWidth)), (int) ((imageHeight/2 + j * imageHeight))));
                    }
                }
                lookAtLastValues = true;
                // Only indices below rez[0]*rez[1] are loaded here. Each gets its cell center
                // through lastX/lastY and lookAtLastValues, which load(Resources) reads and then
                // clears.
                for (int i = 0; i < imagesCount; i++) {
                    if (rez[0] * rez[1] > i ) {
                        lookAtLastValues = true;
                        lastX =rezXY.get(i).first;
                        lastY = rezXY.get((i)).second;
                        images.get(i).load(resources);
                    }
                }
            } else {
                for (int i = 0; i < imagesCount; i++) {
                    images.get(i).load(resources);
                }
            }
            // Cleared so that later setPos calls enforce the scale range again.
            firstInit = false;
            return true;
        }
        @Override
        protected void onCancelled(){

        }
        @Override
        protected void onPostExecute(final Boolean result) {
            // Cleared so that the erased bitmap is centered at scale 1 instead of reusing the last
            // grid position. Because it is appended last, selectLastImageByType picks it as the
            // selection.
            lookAtLastValues = false;
          addImage(EraserController.getMyInstance().erasedImage, TYPE_PHOTO, null);
          if(images.size()>0)
              selectLastImageByType(TYPE_PHOTO);
                EraserArea.this.invalidate();
              editorActivity.progressBar.setVisibility(View.GONE);
              editorActivity.progressBar.clearAnimation();
        }
    }
	
	public Img getImage(int index) {
		return images.get(index);
	}

	/**
	 * Releases every image's bitmaps but keeps the Img entries in the list.
	 */
	public void unloadImages() {
		if(images!=null) {
			int count = images.size();
			for (int i = 0; i < count; i++) {
				images.get(i).unload();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(images != null) {
			int count = images.size();
			for (int i = 0; i < count; i++) {
                // Only TYPE_PHOTO entries are painted. Other types stay in the list but are
                // invisible here.
                if(images.get(i).resourceType == TYPE_PHOTO)
				    images.get(i).draw(canvas);
			}

		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x=event.getX();
		float y=event.getY();

		// Every event reaches multiTouchController whether or not the down point hits an image.
		// The controller finds its target through getDraggableObjectAtPoint.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(images != null) {
				for (int j = images.size() - 1; j >= 0; j--) {
					if (images.get(j).containsPoint(x, y)) {
						return multiTouchController.onTouchEvent(event);
					}
				}
			}
		}

		return multiTouchController.onTouchEvent(event);
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Guarded by the static flag, so at most one backing bitmap is created per process run.
        if (firstCanvasInit) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
        }
    }
	
	@Override
    public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
		int count = images.size();
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        // look from last to first
        for (int i = count - 1; i >= 0; i--) {
			Img img = images.get(i);
			if(img.containsPoint(x,y)) {
				return img;
			}
        }
        return null;
    }

    public boolean isImageSelected(){
        return isImageSelected;
    }

    /**
     * Linear scan by id. Returns null when nothing is selected or the selected image has been
     * removed.
     */
    public Img getSelectedImage(){
        Iterator<Img> it = images.iterator();
        while(it.hasNext()){
            Img im = it.next();
            if(im.id == currentImageId) return im;
        }
       return null;
    }
	
	
	/**
	 * Copies the chosen image's transform into the last* fields so that a later rejected move
	 * rolls back to it. Also notifies the listener.
	 */
	public Img selectLastImage(){
		int i=images.size()-1;
		if(i>=0){
			Img img = images.get( i);
            currentImageId = img.id;
			if(listener!=null){
				listener.onSelectImage( img.id);
			}
            if(img.uri!=null)
                TelmeLix.selectedUri=img.uri;
            lastX = img.getCenterX();
            lastY = img.getCenterY();
            lastScaleX = img.getScaleX();
            lastScaleY = img.getScaleY();
            lastAngle = img.getAngle();
            isImageSelected=true;
			return img;
		}

		return null;
			
	}
	
	/**
	 * Same as selectLastImage, but picks the topmost image of the given type. Returns null if no
	 * image has that type.
	 */
	public Img selectLastImageByType(int type){
		for(int i=images.size()-1;i>=0;i--){
			if(images.get(i).resourceType==type){
				Img img=images.get(i);
                currentImageId = img.id;
				if(listener!=null){
					listener.onSelectImage(img.id);
				}
                if(img.uri!=null)
                    TelmeLix.selectedUri=img.uri;
                lastX = img.getCenterX();
                lastY = img.getCenterY();
                lastScaleX = img.getScaleX();
                lastScaleY = img.getScaleY();
                lastAngle = img.getAngle();
                isImageSelected=true;
				return img;
			}
		}
		return null;
			
	}
	
	
    @Override
	public void selectObject(Img img, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);

        if (img != null) {
            currentImageId = img.id;
            if(listener!=null){
                listener.onSelectImage( img.id);
            }
            if(img.uri!=null){
                TelmeLix.selectedUri=img.uri;
            }
            lastX = img.getCenterX();
            lastY = img.getCenterY();
            lastScaleX = img.getScaleX();
            lastScaleY = img.getScaleY();
            lastAngle = img.getAngle();
            isImageSelected = true;
            if (img.resourceType == TYPE_PHOTO) {
                TelmeLix.selectedUri = img.uri;
                EditorActivity.permissionToCloseTextOptions = true;
                editorActivity.populatePhotoFooter();
                if (images != null && images.indexOf(img) == 0 && images.size() > 1) {
                    ((EraserEditorActivity) editorActivity).selectFirst();
                } else
                    ((EraserEditorActivity) editorActivity).selectSecond();
            }
        }

		invalidate();
	}

	
	/**
	 * Topmost image, or null when the list is empty.
	 */
	public Img getLastImage(){
		if(images.size()>0)
			return images.get(images.size()-1);
		else
			return null;
	}
	
	
	/**
	 * Topmost image of the given type, or null.
	 */
	public Img getLastImageByType(int type){
		for(int i=images.size()-1;i>=0;i--){
			if(images.get(i).resourceType==type){
				return images.get(i);
			}
		}
		return null;
			
	}
	
	/**
	 * Unloads and drops the topmost image. Does nothing if the list is null or empty.
	 */
	public void removeLastImage(){
	    if(images == null) return;
		if(images.size()>0){
			images.get(images.size()-1).unload();
			images.remove(images.size()-1);
			invalidate();
		}
	}
    /**
     * Matches by identity and removes only the topmost match. It does not invalidate, so the
     * caller must redraw.
     */
    public void removeImage(Img img){
        int count = images.size();
        for(int i = count-1; i>=0; i--){
            if(images.get(i) == img){
                images.get(i).unload();
                images.remove(i);
                break;
            }

        }
    }
    /**
     * Removes from the end so that the remaining indices stay valid while unloading each entry.
     */
    public void removeAllImages(){
        if(images != null) {
            for (int end = images.size() - 1; end >= 0; end--) {
                images.get(end).unload();
                images.remove(end);
            }
        }
    }
	
	/**
	 * Removes only the topmost entry of the type. Type 4 entries are dropped without unload, so
	 * their bitmaps are not recycled here.
	 */
	public void removeLastImageByType(int type){
		for(int i=images.size()-1;i>=0;i--){
			if(images.get(i).resourceType==type){
                if(type != 4)
                    images.get(i).unload();
				images.remove(i);

				invalidate();
				return;
			}
		}
			
	}
	
	
	@Override
    public void getPositionAndScale(Img img, PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,(img.getScaleX()+img.getScaleY())/2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(),	(UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
	}
	
	@Override
    public boolean setPositionAndScale(Img img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
       currTouchPoint.set(touchPoint);
       boolean ok = img.setPos(newImgPosAndScale);
       if (ok) invalidate();
       return ok;
    }
	
	@Override
    public void nothingSelected() {
		if(listener!=null){
            listener.onSelectImage( currentImageId);
		}
		isImageSelected=false;
        invalidate();
    }


	/**
	 * Refuses with a toast once the counter for the type has reached MAX_PHOTOS. Loading runs on
	 * the calling thread. Only the type 0 and TYPE_PHOTO counters are incremented here.
	 */
	public void addImage(int resourceId, int type, Object characteristic) {
	    if(TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS && type == TYPE_PHOTO
                || TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS && type == 0
                || TelmeLix.NUM_OF_TEXT >= TelmeLix.MAX_PHOTOS && type == 2){
            Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
            return;
        }
	    nextImageID++;
        images.add(new Img(nextImageID, null, resourceId, context.getResources(), type, characteristic));
        images.get(images.size()-1).load(context.getResources());
        if(type == 0)
            TelmeLix.NUM_OF_STICKERS++;
        else if(type == TYPE_PHOTO)
            TelmeLix.NUM_OF_SELECTED_IMAGES++;
        invalidate();
    }

    /**
     * No limit check and no counter update. The bitmap is used as is, and the method always
     * returns true.
     */
    public boolean addImage(Bitmap bitmap, int type, Object characteristic) {
        nextImageID++;
        images.add(new Img(nextImageID, bitmap, true, 0, context.getResources(), type, characteristic));
        images.get(images.size()-1).load(bitmap);
        invalidate();
        return true;
    }
	
	/**
	 * Decodes on the calling thread through load(Uri), which scales the image to cover the
	 * container.
	 */
	public void addImage(Uri uri, int type, Object characteristic) {
        nextImageID++;
        images.add(new Img(nextImageID, uri, -1, context.getResources(), type, characteristic));
        images.get(images.size()-1).load(uri);
        invalidate();
    }

	/**
	 * Representation of an onscreen image
	 */

    public class Img{

        private int resourceId;
        /**
         * Row-major ARGB copy of b, width*height ints, refilled by setPixels on load.
         */
        private int[] pixels;
        
        public int filterPosition=38;
        public int id;
        public Uri uri;
        public Object characteristic;
        public Drawable drawable;
        /**
         * Recycled and cleared by unload along with b.
         */
        public Bitmap nativeBitmap;
        public Bitmap b;
        public int width, height;
        /**
         * Screen size matched to the current orientation, filled by getMetrics.
         */
        public int displayWidth;
        public int displayHeight;
        // store current object scale, angle and position
        public float centerX, centerY, scaleX, scaleY, angle;
        /**
         * Unrotated axis-aligned bounds set by an accepted setPos. draw and containsPoint work
         * from these.
         */
        public float minX,maxX,minY,maxY;
        public int resourceType;
        
        
        /**
         * Stores the bitmap but builds no drawable until load(Bitmap) runs.
         */
        public Img(int id, Bitmap bitmap, boolean load, int resouceId, Resources res, int type, Object characteristic) {

            this.id = id;
            this.b = bitmap;
            this.resourceId = resouceId;
            this.resourceType = type;
            this.firstLoad = true;
            this.characteristic=characteristic;
            this.flipY=false;
            this.flipX=false;
            this.nativeBitmap = null;
            filterPosition=38;

            getMetrics(res);
        }
        /**
         * Bounds stay zero and drawable stays null until one of the load methods runs.
         */
        public Img(int id, Uri fileUri, int resouceId, Resources res, int type, Object characteristic) {
            this.id = id;
            this.uri=fileUri;
            this.resourceId = resouceId;
            this.resourceType = type;
            this.characteristic=characteristic;
            this.flipY=false;
            this.flipX=false;
            this.nativeBitmap = null;
            filterPosition=38;
            getMetrics(res);
        }
        
        /**
         * Each load variant acts only while this is true and then clears it, so a second load,
         * even after unload, does nothing.
         */
        private boolean firstLoad = true;
        public boolean flipY;
        public boolean flipX;
        
        public boolean isFlipY(){
        	return flipY;
        }
        public boolean isFlipX(){
        	return flipX;
        }

        /**
         * In landscape the larger side becomes the width. For example, 1080x2340 gives 2340x1080;
         * in portrait it gives 1080x2340.
         */
        private void getMetrics(Resources res){
            DisplayMetrics dm = res.getDisplayMetrics();
            displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
            displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
        }

        /**
         * Skips a null bitmap, which leaves the previous pixels array in place.
         */
        private void setPixels(Bitmap b){
            if(b != null) {
                pixels = new int[b.getWidth() * b.getHeight()];
                b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            }
        }

        public void load(Resources res) {

            if (firstLoad) {
                getMetrics(res);
                if(resourceId>0) {
                    // Requested decode size grows with density. At scale 2.625 this is
                    // (int)(656.25+0.5) = 656 px; the Uri branch requests 328 px.
                    b =ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int)(scale*250+0.5f), (int)(scale*250+0.5f));
                    if(uri!=null)	b= ExifUtil.rotateBitmap(getContext(), uri,b);
                } else {
                    b = ImageHelper.decodeSampledBitmapFromUri(context, uri, (int) (scale * 125 + 0.5f), (int) (scale * 125 + 0.5f));
                    if (uri != null)
                        b = ExifUtil.rotateBitmap(getContext(), uri, b);
                }
                setPixels(b);

                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                // Layout params are ints, so the halving truncates before the conversion to float;
                // a width of 1001 gives 500.
                float x = EditorActivity.centerContainer.getLayoutParams().width /2;
                float y = EditorActivity.centerContainer.getLayoutParams().height /2;
                // This local scale shadows the view's density multiplier from here on.
                float scale=1;

                // First grows the scale by 10% steps until both sides reach the cell, then shrinks
                // it by 0.5% while both sides exceed it. For a 400x300 image in a 500x600 cell, it
                // grows to 1.1^8 ≈ 2.14, then 14 shrink steps bring it to about 1.996 (height ≈
                // 599).
                if(firstInit){
                    while (width * scale < imageWidth || height * scale < imageHeight) {
                        scale = (float) (scale * 1.1);
                    }
                    while (width * scale >imageWidth && height * scale > imageHeight) {
                        scale -= scale * 0.005;
                    }
                }
                firstLoad = false;

                // Placement priority: the grid cell at the fitted scale, then the full last
                // transform, then the container center.
                if (firstInit && lookAtLastValues){
                    setPos(lastX, lastY, scale, scale, 0);
                    lookAtLastValues = false;
                }
                else if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                    } else setPos(x , y, scale, scale, 0);

            } 

        }
        /**
         * Uses the given bitmap directly, without decoding or EXIF rotation. Unless
         * lookAtLastValues is set, it centers the image at scale 1.
         */
        public void load(Bitmap bitmap) {

            if (firstLoad) {
                this.b = bitmap;
                drawable = new BitmapDrawable(getResources(), this.b);
                setPixels(this.b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float x = centerContainerWidth / 2;
                float y = centerContainerHeight /2;
                float scale=1;

                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else setPos(x, y, scale, scale, 0);

            }

        }
        /**
         * Scales the image to cover the container: a 500x500 image in 1000x600 gets max(2, 1.2) =
         * 2.
         */
        public void load(Uri uri) {

            if (firstLoad) {
                b = ImageHelper.decodeSampledBitmapFromUri(context, uri, (int) (scale * 180 + 0.5f), (int) (scale * 180 + 0.5f));
                if (uri != null)
                    b = ExifUtil.rotateBitmap(getContext(), uri, b);
                drawable = new BitmapDrawable(getResources(), b);
                setPixels(b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float x = EditorActivity.centerContainer.getLayoutParams().width/2;
                float y = EditorActivity.centerContainer.getLayoutParams().height/2;
                float scale = Math.max((float)EditorActivity.centerContainer.getLayoutParams().width/(float)width, (float)EditorActivity.centerContainer.getLayoutParams().height/(float)height);
                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else setPos(x , y, scale, scale, 0);

            }   
        }

        /**
         * After this, draw only logs. load will not rebuild the image because firstLoad is already
         * false.
         */
        public void unload() {
            drawable = null;
            if(this.b!=null) {
                this.b.recycle();
                this.b = null;
            }
            if(nativeBitmap!=null) {
                this.nativeBitmap.recycle();
                this.nativeBitmap = null;
            }
            characteristic = null;
        }

        /**
         * @return true if the object can still be dragged/scaled/rotated -- for limiting off-screen
         */
        public boolean setPos(PositionAndScale newImgPosAndScale) {
        return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
                        newImgPosAndScale.getAngle());
        }

        /**
         * @return true if the object can still be dragged/scaled/rotated -- for limiting off-screen
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY,
                              float angle) {
            float newMinX = centerX - width/2*scaleX;
            float newMinY = centerY - height/2*scaleY;
            float newMaxX = centerX + width/2*scaleX;
            float newMaxY = centerY + height/2*scaleY;

            if(
                    ( newMinX > EditorActivity.centerContainer.getLayoutParams().width - SCREEN_MARGIN
                      || newMaxX < SCREEN_MARGIN
                      || newMinY > EditorActivity.centerContainer.getLayoutParams().height - SCREEN_MARGIN
                      || newMaxY < SCREEN_MARGIN
            ) && !TelmeLix.changeAspect) {
                      this.centerX = lastX;
                      this.centerY = lastY;
                      this.scaleX = lastScaleX;
                      this.scaleY = lastScaleY;
                      this.angle = lastAngle;
                      return false;
             }
            // Outside firstInit, any scale above 3 or below 0.1 on either axis is rejected. An
            // accepted value becomes the new rollback point.
            if((scaleX > 3 && !firstInit ||
                    scaleY > 3 && !firstInit) ||
                (scaleX < 0.1 && !firstInit ||
                        scaleY < 0.1 && !firstInit)){
                this.centerX = lastX;
                this.centerY = lastY;
                this.scaleX = lastScaleX;
                this.scaleY = lastScaleY;
                this.angle = lastAngle;
                return false;
            } else{
                lastX = centerX;
                lastY = centerY;
                lastScaleX = scaleX;
                lastScaleY = scaleY;
                lastAngle = angle;
            }

            this.centerX = centerX;
            this.centerY = centerY;
            // The cap only matters during firstInit, because larger scales are rejected otherwise.
            // min/max still come from the uncapped scale.
            this.scaleX = scaleX > 3 ? 3 : scaleX;
            this.scaleY = scaleY > 3 ? 3 : scaleY;
            this.angle = angle;
            this.minX = newMinX;
            this.minY = newMinY;
            this.maxX = newMaxX;
            this.maxY = newMaxY;

            return true;
        }
        /**
         * Rotates the point backwards about the rectangle's center, then tests it against the
         * unrotated rectangle.
         */
        public boolean pointInRotatedRect(float[] point, RectF rect, float angleInDegrees) {
            Matrix matrix = new Matrix();
            float[] mappedPoint = Arrays.copyOf(point, 2);
            matrix.setRotate(angleInDegrees, rect.centerX(), rect.centerY());
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse)) {
                return false;
            }
            inverse.mapPoints(mappedPoint);
            return inclusiveContains(rect, mappedPoint[0], mappedPoint[1]);
        }

        /**
         * Edges count as inside, unlike RectF.contains, which excludes the right and bottom edges.
         */
        public boolean inclusiveContains(RectF rect, float x, float y) {
            return !(x > rect.right || x < rect.left || y > rect.bottom || y < rect.top);
        }

        public boolean containsPoint(float x, float y) {
            float[] point = new float[]{x, y};
            RectF rect = new RectF(minX, minY, maxX, maxY);
            // Radians to degrees: π/2 becomes 90.
            float angle = (float) ((this.angle * 180) /Math.PI);

            return pointInRotatedRect(point, rect, angle);
		}
	 
        /**
         * Rotates about the center of the bounds. save and restore keep the rotation from leaking
         * into the next image drawn.
         */
        public void draw(Canvas canvas) {
            if(drawable != null) {
                canvas.save();

                float centerX = (maxX + minX) / 2.0f;
                float centerY = (maxY + minY) / 2.0f;

                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                canvas.translate(centerX, centerY);
                canvas.rotate((angle * 180) / (float) Math.PI);
                canvas.translate(-centerX, -centerY);
                drawable.draw(canvas);
                canvas.restore();

            } else Log.v("testLog", "drawable null");
        }

    	
		public Drawable getDrawable(){
			return drawable;
		}
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public float getCenterX() { return centerX; }
        public float getCenterY() { return centerY; }
        public float getScaleX() { return scaleX; }
        public float getScaleY() { return scaleY; }
        public float getAngle() { return angle; }
        public float getMinX() { return minX; }
        public float getMaxX() { return maxX; }
        public float getMinY() { return minY; }
        public float getMaxY() { return maxY; }
        
    }
    /**
     * Receives the id of the selected image, or the previous id when nothing is selected.
     */
    public interface OnSelectInterface{
    	void onSelectImage(int imageId);
    }
}
