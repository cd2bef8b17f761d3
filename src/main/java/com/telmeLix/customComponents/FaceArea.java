/*
 * Shows a photo scaled to fit, finds faces in it with the Play Services vision face detector, and
 * lays one movable marker image over each face so the user can drag, scale and rotate it.
 * setBitmap runs detection and stores the faces. The first onDraw after both bitmap and faces are
 * set draws the photo, uses the returned fit scale to place markers in view coordinates, then
 * paints every marker in list order, so the last one is on top. Touches go first to a gesture
 * detector for double-tap zoom, then to MultiTouchControllerForFace, which calls back
 * getDraggableObjectAtPoint, selectObject, getPositionAndScale and setPositionAndScale;
 * onTouchEvent sets scaleByX and isRotate first so setPos changes one scale axis or none. The mask
 * and crop methods later read each marker's last position, scale and angle to cut the matching
 * face region from a bitmap.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.SelectFacesActivity;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchControllerForFace;
import com.telmeLix.helpers.faceSwap.FaceSwap;

import java.util.ArrayList;
import java.util.Arrays;

public class FaceArea extends View implements MultiTouchControllerForFace.MultiTouchObjectCanvas<FaceArea.Img>, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Margin in pixels that setPos keeps between a marker's box and the view edges; setScale
     * overwrites it, and being static it is shared by every instance.
     */
    private static float SCREEN_MARGIN = 150;

    /**
     * Bit flags tested against UIMode in getPositionAndScale: bit 1 enables rotation, bit 2
     * switches to separate X and Y scaling.
     */
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    private static final int UI_MODE_ROTATE = 1;
    /**
     * Static, so shared by all instances; load(String) centers a marker at half these values.
     */
    static float imageWidth, imageHeight;
    /**
     * Static and shared across instances: set by selectObject, cleared by nothingSelected.
     */
    public static boolean isImageSelected = false;
    /**
     * Static flag that tells load(String) to restore a marker's saved last* values;
     * load(Resources) sets it.
     */
    public static boolean lookAtLastValues = false;
    Canvas canvas;
    Bitmap cropedBitmap;
    Bitmap myBitmap;
    Bitmap rotatedBitmap;
    public Img frame;
    public Paint paint;
    public Path path;
    public float centerContainerWidth;
    public float centerContainerHeight;
    Context context;
    OnSelectInterface listener;
    /**
     * Id of the selected marker, or -1 for none; ids come from nextImageID, which is incremented
     * before use, so real ids start at 1.
     */
    public int currentImageId = -1;
    /**
     * Markers in draw order; the last element is drawn on top and is found first by hit testing.
     */
    public ArrayList<Img> images = new ArrayList<Img>();
    EditorActivity editorActivity;
    Paint linePaintTouchPointCircle;
    float doubleTapX;
    float doubleTapY;
    private GestureDetectorCompat mDetector;
    int nextImageID = 0;
    private MultiTouchControllerForFace<Img> multiTouchController = new MultiTouchControllerForFace<Img>(this);
    private MultiTouchControllerForFace.PointInfo currTouchPoint = new MultiTouchControllerForFace.PointInfo();
    /**
     * Starts in rotate mode (1): uniform scale plus rotation.
     */
    private int UIMode = UI_MODE_ROTATE;
    /**
     * Device size multiplier from setScale; Img.load uses it to size decoded bitmaps.
     */
    float scale = 0;
    /**
     * Set by onTouchEvent when the two fingers have turned more than 30 degrees since the second
     * went down; while true, setPos keeps both scale factors unchanged.
     */
    boolean isRotate = false;

    /**
     * Main constructor; the other two delegate here and then repeat some of the same setup.
     */
    public FaceArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setScale();
        frame = null;
        path = new Path();
        paint = new Paint();
        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);
        initSqareOverImage();
    }

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    /**
     * Also clears the shared lookAtLastValues flag.
     */
    public FaceArea(Context context) {
        this(context, null);
        this.context = context;
        frame = null;
        lookAtLastValues = false;

        // Instantiate the gesture detector with the
        // application context and an implementation of
        // GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);
        initSqareOverImage();
    }

    /**
     * Chosen when the second finger goes down: true means setPos applies only the X scale change,
     * false only the Y one.
     */
    boolean scaleByX;

    public void initSqareOverImage() {
        linePaintTouchPointCircle = new Paint();
        linePaintTouchPointCircle.setColor(Color.YELLOW);
        linePaintTouchPointCircle.setStrokeWidth(5);
        linePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        linePaintTouchPointCircle.setAntiAlias(true);
    }


    /**
     * Callbacks for the host: onSelectImage gets the selected id, or -1 when the selection is
     * cleared; onDoubleTap gets the zoom center and factor.
     */
    public interface OnSelectInterface {
        public void onSelectImage(int id);

        public void onDoubleTap(float x, float y, float scale);
    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    public FaceArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setScale();
        frame = null;
        path = new Path();
        paint = new Paint();

        // Instantiate the gesture detector with the
        // application context and an implementation of
        // GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);
        initSqareOverImage();
    }

    public void setScale() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are squared pixel counts; the diagonal in inches is the root of their sum over
        // densityDpi. Example: 1080 by 1920 at 480 dpi gives sqrt(4852800) = 2202.9, then 4.59
        // inches, so scale stays at density.
        double widthInches = metrics.widthPixels * metrics.widthPixels;
        double heightInches = metrics.heightPixels * metrics.heightPixels;
        double diagonalInches = Math.sqrt((widthInches + heightInches)) / metrics.densityDpi;
        scale = metrics.density;
        // Screens over 9 inches double the density factor; over 6 inches multiply it by 1.5.
        if (diagonalInches > 9) {
            scale = metrics.density * 2;
        } else if (diagonalInches > 6) {
            scale = (float) (metrics.density * 1.5);
        }

        // Integer division: a 1080 pixel wide screen gives 108 - 10 = 98.
        SCREEN_MARGIN = (metrics.widthPixels / 10) - 10;
    }

    /**
     * Faces from the last successful detection, keyed by detector id.
     */
    private SparseArray<Face> mFaces;
    private Bitmap mBitmap;

    /**
     * Runs detection synchronously on the calling thread, then invalidates so onDraw can place
     * markers once both mBitmap and mFaces are set.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;

        FaceDetector detector1 = new FaceDetector.Builder(getContext())
                .setTrackingEnabled(true)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();

        // When the detector is not operational no detection runs, and mFaces keeps its old value,
        // which is null at first.
        if (detector1.isOperational()) {
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            mFaces = detector1.detect(frame);
        }
        // Released right after use because a new detector is built on each call.
        detector1.release();
        invalidate();
    }

    /**
     * Lets drawFaceBox add markers only once; nothing in this class sets it back to true, so later
     * setBitmap calls add no markers for new faces.
     */
    boolean flag = true;

    /**
     * Called from every onDraw that has a bitmap and faces, but only its first call does work: it
     * adds one face_select marker per detected face, placed with the photo's fit scale, and dims
     * or restores the host activity's next control.
     */
    private void drawFaceBox(Canvas canvas, double scale) {
        //This should be defined as a member variable rather than
        //being re-instantiated in the onDraw loop.
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5);


        if (flag) {
            for (int i = 0; i < mFaces.size(); i++) {
                Face face = mFaces.valueAt(i);

                // Looked up by name at runtime; getIdentifier returns 0 when no such drawable
                // exists, and Img.load then takes its path-decoding branch.
                int resID = getResources().getIdentifier("face_select", "drawable", getContext().getPackageName());
                addImage(resID, (float) scale, face);
            }
            // The context must be a SelectFacesActivity or the cast throws; next is fully opaque
            // (255) with two or more faces and about half transparent (127) otherwise.
            if (mFaces.size() >= 2) {
                ((SelectFacesActivity) context).next.setAlpha(255);
            } else {
                ((SelectFacesActivity) context).next.setAlpha(127);

            }

            flag = false;
        }
    }

    public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }

    public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }

    public void init(ArrayList<String> imgCollage, int[] rotation) {
        new InitTask(imgCollage, rotation).execute((Void) null);
    }

    public class InitTask extends AsyncTask<Void, Void, Boolean> {
        public InitTask(ArrayList<String> imgCollage, int[] rotation) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {


        }

        @Override
        protected void onCancelled() {
        }
    }


    public int getNumOfImages() {
        return (images.size());
    }

    public boolean noImages() {
        return (images.size() == 0);
    }

    public Img getImage(int index) {
        return (images.get(index));
    }

    /**
     * Returns the replaced marker without unloading it, so the caller owns its bitmaps.
     */
    public Img changeImageAt(int indx, Img img) {
        Img result = images.get(indx);
        images.set(indx, img);
        return (result);
    }

    /**
     * Frees each marker's bitmaps but keeps the markers in the list; their draw then only logs.
     */
    public void unloadImages() {
        for (int i = 0, n = images.size(); i < n; i++) {
            images.get(i).unload();
        }
    }

    public void loadImages(int[] imgCollage) {
    }

    /**
     * Draws mBitmap at the top-left corner, scaled uniformly to fit, and returns that scale.
     * Example: a 2160 by 2880 bitmap in a 1080 by 1600 view gives min(0.5, 0.556) = 0.5, drawn at
     * 1080 by 1440.
     */
    public double drawBitmap(Canvas canvas) {
        double viewWidth = canvas.getWidth();
        double viewHeight = canvas.getHeight();


        double imageWidth = mBitmap.getWidth();
        double imageHeight = mBitmap.getHeight();
        double scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

        Rect destBounds = new Rect(0, 0, (int) (imageWidth * scale), (int) (imageHeight * scale));
        canvas.drawBitmap(mBitmap, null, destBounds, null);

        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The photo and first-time marker placement need both the bitmap and the detection result;
        // markers already in the list are drawn either way.
        if (mBitmap != null && mFaces != null) {
            double scale = drawBitmap(canvas);
            drawFaceBox(canvas, scale);
        }

        for (int i = 0, n = images.size(); i < n; i++) {
            images.get(i).draw(canvas);
        }
    }

    /**
     * Cycles UIMode 1, 2, 0, 1: rotate with uniform scale, then separate X and Y scale, then
     * uniform scale only.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    /**
     * True while no marker is locked for the current gesture; getDraggableObjectAtPoint clears it
     * on a hit and onTouchEvent sets it again when the last finger lifts.
     */
    boolean getNewImg = true;

    /**
     * Hit-tests only at the start of a gesture; after a hit it returns getSelectedImage for every
     * later call until the last finger lifts, so the same marker keeps following the fingers even
     * if they leave it.
     */
    @Override
    // Return a Img to be dragged around.
    public Img getDraggableObjectAtPoint(MultiTouchControllerForFace.PointInfo touchPoint) {
        float x;
        float y;
        int n = images.size();
        if (getNewImg) {
            if (isZoomed) {
                x = touchPoint.getX(); // the container's zoom already maps the touch to this view
                y = touchPoint.getY();
            } else {
                x = touchPoint.getX();
                y = touchPoint.getY();
            }
            // Walks from the end so the topmost drawn marker wins where markers overlap.
            for (int i = n - 1; i >= 0; i -= 1) {
                Img im = images.get(i);
                if (im.containsPoint(x, y)) {
                    getNewImg = false;
                    return (im);
                }
            }
            return (null);
        } else {
            return getSelectedImage();
        }
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }

    /**
     * Finds the marker whose id matches currentImageId, falling back to the topmost one; with an
     * empty list it also clears the selection through nothingSelected before returning null.
     */
    public Img getSelectedImage() {
        for (Img img : images) {
            if (img.id == this.currentImageId) {
                return img;
            }
        }
        if (images.size() > 0) {
            return images.get(images.size() - 1);
        } else {
            nothingSelected();
            return null;
        }
    }

    // Select an object for dragging. Called whenever an object is found to be under the point (non-null is returned by getDraggableObjectAtPoint())
    // and a drag operation is starting. Called with null when drag op ends.
    @Override
    public void selectObject(Img obj, MultiTouchControllerForFace.PointInfo touchPoint) {

        currTouchPoint.set(touchPoint);

        if (obj != null) {
            // Move image to the top of the stack when selected
            currentImageId = obj.id;
            if (listener != null) {
                listener.onSelectImage(currentImageId);
            }
            // Moving the marker to the end makes it drawn last and hit first, and getLastImage,
            // removeLastImage and removeSelected then act on it.
            images.remove(obj);
            images.add(obj);
            isImageSelected = true;
        }
        // Tell parent to redraw
        invalidate();
    }

    /**
     * Finger-line angle in degrees, saved when the second finger goes down.
     */
    float startAngle = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first so double taps are caught, but its result
        // does not change the return value.
        this.mDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case (MotionEvent.ACTION_UP):
                // Only when the last finger lifts does the next gesture hit-test again.
                if (event.getPointerCount() == 1) {
                    getNewImg = true;
                }
                break;

            case (MotionEvent.ACTION_POINTER_DOWN):
                // Needs two pointers because rotation reads pointers 0 and 1; getSelectedImage is
                // non-null here since the list is not empty.
                if (images.size() > 0 && event.getPointerCount() >= 2) {
                    startAngle = rotation(event);
                    float x0 = event.getX(0);
                    float y0 = event.getY(0);
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);
                    // Pick the scaling axis from the finger spread, relative to the image rotation
                    if (Math.abs(Math.tan(getSelectedImage().lastAngle)) < 1) {
                        scaleByX = Math.abs(x0 - x1) > Math.abs(y0 - y1);
                    } else {
                        scaleByX = Math.abs(x0 - x1) < Math.abs(y0 - y1);
                    }
                    Log.i("FaceArea", scaleByX ? "scale po X" : "scale po Y");
                }
                break;
            case (MotionEvent.ACTION_MOVE):

                if (images.size() > 0 && event.getPointerCount() >= 2) {
                    float r = rotation(event);
                    // IEEEremainder wraps the change into -180..180 before taking its size, so
                    // going from 170 to -170 degrees counts as 20, not 340. Example: start 10, now
                    // 50 gives 40, over 30, so isRotate becomes true.
                    float angle = (float) Math.abs(Math.IEEEremainder(r - startAngle, 360));
                    if (getSelectedImage() != null) {

                        isRotate = angle > 30 ? (true) : (false);
                    }
                }

                break;
        }
        return (multiTouchController.onTouchEvent(event));
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, in the -180..180 range that atan2
     * gives.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public Img getLastImage() {
        if (images.size() > 0)
            return (images.get(images.size() - 1));
        return null;
    }

    /**
     * Removes the topmost marker and frees its bitmaps; does nothing on an empty list.
     */
    public void removeLastImage() {
        if (images.size() > 0) {
            images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
            invalidate();
        }
    }

    /**
     * Matches by identity from the end and removes only the first match; unlike removeLastImage it
     * does not invalidate.
     */
    public void removeImage(Img image) {
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i) == image) {
                images.get(i).unload();
                images.remove(i);
                return;
            }
        }
    }

    // Get the current position and scale of the selected image. Called whenever a drag starts or is reset.
    public void getPositionAndScale(Img img, MultiTouchControllerForFace.PositionAndScale objPosAndScaleOut) {
        // With UIMode 1 both uniform-scale flags are true and rotation is on; with 2 the uniform
        // flags are false and rotation is off; with 0 uniform scale is on and rotation off. The
        // uniform value is the mean of the two axis scales, so 0.4 and 0.6 give 0.5.
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, img.getScaleX(), img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    // Set the position and scale of the dragged/stretched image.
    public boolean setPositionAndScale(Img img, MultiTouchControllerForFace.PositionAndScale newImgPosAndScale, MultiTouchControllerForFace.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        // setPos may refuse the move for scale limits or for leaving the view; only an accepted
        // move triggers a redraw.
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok)
            invalidate();
        return (ok);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Returns false, so the detector treats the double tap as not consumed.
     */
    @Override
    public boolean onDoubleTap(MotionEvent arg0) {
        doubleTapped();
        return false;
    }

    /**
     * Zoom state and factor passed to the listener through onDoubleTap; 1 means no zoom.
     */
    public boolean isZoomed = false;
    public float scaleByDoubleTap = 1;

    /**
     * Toggles zoom on the selected marker. Zooming in centers on the marker and picks a factor
     * that makes it fill 90% of the view on its tighter side; zooming out sends factor 1 and
     * center (0,0). The listener must be set, as it is called without a check.
     */
    public void doubleTapped() {
        if (getNumOfImages() > 0) {
            // With markers present but none selected, the zoom flag still toggles and the listener
            // gets the last center and factor unchanged.
            if (currentImageId != -1) {
                if (!isZoomed) {
                    if (getSelectedImage() != null) {
                        doubleTapX = getSelectedImage().centerX;
                        doubleTapY = getSelectedImage().centerY;
                        // Example: a 1080 by 1600 view and a 200 by 200 marker at scale 1.5 (300
                        // pixels) give min(3.6 * 0.9, 5.33 * 0.9) = min(3.24, 4.8) = 3.24.
                        scaleByDoubleTap = Math.min((getWidth() / (getSelectedImage().getWidth() * getSelectedImage().scaleX)) * 0.9f, (getHeight() / (getSelectedImage().getHeight() * getSelectedImage().scaleY)) * 0.9f);

                    } else {
                        return;
                    }

                    // The zoom hint appears only while the FaceSwap flag is set, and the flag is
                    // cleared before showing it; tapping the hint hides it.
                    if (FaceSwap.getInstance().showZoomTutorial) {
                        FaceSwap.getInstance().showZoomTutorial = false;
                        ((ImageView) ((SelectFacesActivity) context).findViewById(R.id.tutorial)).setImageResource(getResources().getIdentifier("tutorial_faces2", "drawable", context.getPackageName()));
                        ((SelectFacesActivity) context).findViewById(R.id.tutorial).setVisibility(View.VISIBLE);

                        ((SelectFacesActivity) context).findViewById(R.id.tutorial).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    scaleByDoubleTap = 1;
                    doubleTapX = 0;
                    doubleTapY = 0;
                }
            }
            isZoomed = !isZoomed;
            listener.onDoubleTap(doubleTapX, doubleTapY, scaleByDoubleTap);
        } else {
            // With no markers left, a zoomed view is still restored, reusing the last factor and
            // center sent.
            if (isZoomed) {
                isZoomed = !isZoomed;
                listener.onDoubleTap(doubleTapX, doubleTapY, scaleByDoubleTap);
            }
        }

    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        return false;
    }

    /**
     * Creates a face marker with the next id, loads it so it covers the detected face, and
     * redraws; scale is the photo's fit scale, used to move face coordinates into view
     * coordinates.
     */
    public void addImage(int resID, float scale, Face face) {
        nextImageID++;
        images.add(new Img(nextImageID, "", resID, context.getResources(), face, scale));
        images.get(images.size() - 1).load(context.getResources());
        invalidate();
    }

    /**
     * A null bitmap is ignored and uses no id; the marker starts centered in the view at scale 1,
     * so before layout, when the view size is 0, it centers at (0,0).
     */
    public void addImage(Bitmap chosenImageBitmap, Object characteristic) {
        if (chosenImageBitmap != null) {
            nextImageID++;
            images.add(new Img(nextImageID, chosenImageBitmap, 0, context.getResources(), characteristic));
            images.get(images.size() - 1).load(chosenImageBitmap);
            invalidate();
        }
    }


    /**
     * Removes and frees the topmost marker, which selectObject makes the selected one; unlike
     * removeLastImage it does not redraw.
     */
    public void removeSelected() {
        if (images.size() > 0) {
            images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
        }
    }

    /**
     * Passes a null face, so only load(String) may be used for this marker.
     */
    public void addImage(String chosenImageBitmap, Object characteristic) {
        nextImageID++;
        images.add(new Img(nextImageID, chosenImageBitmap, 0, context.getResources(), null, scale));
        images.get(images.size() - 1).load(chosenImageBitmap);
        invalidate();
    }

    /**
     * One movable marker. Its committed placement is centerX, centerY, scaleX, scaleY, angle and
     * the box minX..maxY; the last* fields hold the values setPos last worked with, which the mask
     * and crop methods read. Angles are in radians.
     */
    public class Img {

        public Bitmap nativeBitmap;
        public Bitmap smallNativeBitmap;
        public Bitmap b;
        Face face;
        float myScale;

        public Object characteristic;
        private int id, resourceId;
        private Drawable drawable = null;
        public int width, height;
        /**
         * minX..maxY bound the unrotated marker: center plus or minus half the bitmap size times
         * the scale.
         */
        public float centerX, centerY, scaleX, scaleY, angle, minX, maxX, minY, maxY;
        float left, top, right, bottom;
        public String path;
        /**
         * firstLoad gates the load methods; firstInit makes the next setPos accept its values
         * without the margin check.
         */
        private boolean firstLoad = true;
        public boolean firstInit;
        public int filterPosition;
        public float lastX;
        public float lastY;
        public float lastScaleX = 1, lastScaleY = 1;
        public float lastAngle = 0;
        public int displayWidth;
        public int displayHeight;

        /**
         * The face is stored both as face, which load(Resources) reads, and as characteristic.
         */
        public Img(int _id, String filePath, int _resourceId, Resources res, Face _characteristic, float _myScale) {
            id = _id;
            path = filePath;
            resourceId = _resourceId;
            characteristic = _characteristic;
            nativeBitmap = null;
            filterPosition = -1;

            face = _characteristic;
            myScale = _myScale;
            getMetrics(res);
        }

        public Img(int _id, Bitmap bitmap, int _resourceId, Resources res, Object _characteristic) {
            id = _id;
            b = bitmap;
            resourceId = _resourceId;
            characteristic = _characteristic;
            nativeBitmap = null;
            filterPosition = -1;

            getMetrics(res);
        }

        /**
         * Width is the longer display side in landscape and the shorter in portrait, and height
         * the other, whatever order DisplayMetrics reports them in.
         */
        private void getMetrics(Resources res) {
            DisplayMetrics metrics = res.getDisplayMetrics();
            displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
            displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        /**
         * Decodes the marker, then sizes and centers it on the detected face box. This overload
         * reads face, so the Img must have been built with a non-null Face.
         */
        public void load(Resources res) {
            if (firstLoad) {
                getMetrics(res);
                if (resourceId > 0) {
                    // Target size is 250 pixels times the density factor, rounded; scale 3 gives
                    // 750.
                    b = (ImageHelper.decodeSampledBitmapFromResource(res, resourceId, ((int) (250 * scale + 0.5f)), ((int) (250 * scale + 0.5f))));
                } else {
                    b = ImageHelper.decodeSampledBitmapFromResource(path, ((int) (125 * scale + 0.5f)), ((int) (125 * scale + 0.5f)));
                }
                smallNativeBitmap = ImageHelper.decodeSampledBitmapFromResource(path, ((int) (50 * scale + 0.5f)), ((int) (50 * scale + 0.5f)));

                drawable = new BitmapDrawable(getResources(), b);

                //Fetch intrinsic bitmap dimensions
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                // Face coordinates are photo pixels; multiplying by myScale, the fit scale, gives
                // view pixels. Example: a face at (100,80) sized 200 by 200 with myScale 0.5 gives
                // left 50, top 40, right 150, bottom 140.
                left = face.getPosition().x * myScale;
                top = face.getPosition().y * myScale;
                right = myScale * (face.getPosition().x + face.getWidth());
                bottom = myScale * (face.getPosition().y + face.getHeight());
                // Scale factors that stretch the marker over the face box; with a 250 pixel marker
                // and the 100 pixel box above, both are 0.4 and the center is (100, 90).
                float scaleXX = (right - left) / width;
                float scaleYY = (bottom - top) / height;
                firstInit = true;
                firstLoad = true;
                setPos((right + left) / 2, (bottom + top) / 2, scaleXX, scaleYY, 0.0f);
                // Sets the shared flag that makes later load(String) calls restore a marker's
                // saved last* values.
                lookAtLastValues = true;
            }
        }

        /**
         * Uses the given bitmap as is and centers it in the view at scale 1, on first load only.
         */
        public void load(Bitmap bitmap) {
            if (firstLoad) {
                b = bitmap;
                drawable = new BitmapDrawable(getResources(), b);

                //Fetch intrinsic bitmap dimensions
                width = b.getWidth();
                height = b.getHeight();

                float centerXX = FaceArea.this.getWidth() / 2;
                float centerYY = FaceArea.this.getHeight() / 2;

                firstInit = true;
                firstLoad = false;

                setPos(centerXX, centerYY, 1.0f, 1.0f, 0.0f);
            }
        }

        /**
         * Decodes from the file path at two target sizes, 125 and 50 pixels times the density
         * factor.
         */
        public void load(String path) {
            if (firstLoad) {
                b = ImageHelper.decodeSampledBitmapFromResource(path, ((int) (125 * scale + 0.5f)), ((int) (125 * scale + 0.5f)));
                smallNativeBitmap = ImageHelper.decodeSampledBitmapFromResource(path, ((int) (50 * scale + 0.5f)), ((int) (50 * scale + 0.5f)));
                drawable = new BitmapDrawable(getResources(), b);

                //Fetch intrinsic bitmap dimensions
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float centerXX = imageWidth / 2;
                float centerYY = imageHeight / 2;

                angle = 0.0f;
                firstInit = true;
                firstLoad = false;

                // When lookAtLastValues is set, the marker takes its own last* values; for a
                // freshly built Img these are the field defaults, center (0,0), scale 1, angle 0.
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = true;
                } else {
                    setPos(centerXX, centerYY, 1.0f, 1.0f, 0.0f);
                }
            }
        }

        /**
         * Recycles every bitmap this marker holds and drops its drawable, so draw only logs
         * afterwards; each field is nulled, so a second call does nothing.
         */
        public void unload() {
            drawable = null;
            if (b != null) {
                b.recycle();
                b = null;
            }
            if (nativeBitmap != null) {
                nativeBitmap.recycle();
                nativeBitmap = null;
            }
            if (smallNativeBitmap != null) {
                smallNativeBitmap.recycle();
                smallNativeBitmap = null;
            }

            this.characteristic = null;
        }

        public boolean setPos(MultiTouchControllerForFace.PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), newImgPosAndScale.getScaleX(), newImgPosAndScale.getScaleY(), newImgPosAndScale.getAngle());
        }

        /**
         * Applies a requested placement and reports whether it was accepted. While firstInit is
         * set it takes all values and only clamps scales. Later calls take position and angle, but
         * only the scale axis picked by scaleByX, and neither while isRotate is set; a scale
         * beyond 3 or under 0.15 is clamped and the move refused, and a box entirely past the
         * margin from any edge is refused with last* restored.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

            if (!firstInit) {
                this.lastX = centerX;
                this.lastY = centerY;
                // Example: scaleByX true and not rotating keeps lastScaleY and takes the new
                // scaleX.
                this.lastScaleX = isRotate || !scaleByX ? this.lastScaleX : scaleX;
                this.lastScaleY = isRotate || scaleByX ? this.lastScaleY : scaleY;
                this.lastAngle = angle;
            } else {
                this.lastX = centerX;
                this.lastY = centerY;
                this.lastScaleX = scaleX;
                this.lastScaleY = scaleY;
                this.lastAngle = angle;
            }

            // On refusal the clamped value stays in last*, while centerX, scaleX and the rest keep
            // their committed values.
            if (lastScaleX > 3) {
                this.lastScaleX = 2.99f;
                if (!firstInit)
                    return false;
            }
            if (lastScaleY > 3) {
                this.lastScaleY = 2.99f;
                if (!firstInit)
                    return false;
            }

            if (lastScaleY < .15) {
                this.lastScaleY = .16f;
                if (!firstInit)
                    return false;
            }
            if (lastScaleX < .15) {
                this.lastScaleX = .16f;
                if (!firstInit)
                    return false;
            }
            // width / 2 is integer division, so a 251 pixel wide marker counts as 125 before
            // scaling.
            float pWidth = width / 2 * lastScaleX;
            float pHeight = height / 2 * lastScaleY;
            float nMinX = lastX - pWidth;
            float nMinY = lastY - pHeight;
            float nMaxX = lastX + pWidth;
            float nMaxY = lastY + pHeight;
            // Example: in a 1080 pixel wide view with margin 98 the move is refused when the box
            // starts right of 982 or ends left of 98.
            if (!firstInit && (nMinX > (FaceArea.this.getWidth() - SCREEN_MARGIN) || nMaxX < SCREEN_MARGIN || nMinY > (FaceArea.this.getHeight() - SCREEN_MARGIN) || nMaxY < SCREEN_MARGIN)) {
                this.lastX = this.centerX;
                this.lastY = this.centerY;
                this.lastScaleX = this.scaleX;
                this.lastScaleY = this.scaleY;
                this.lastAngle = this.angle;
                return (false);
            }
            // Commits; from here on setPos applies the margin check and refuses out-of-range
            // scales.
            firstInit = false;
            this.centerX = this.lastX;
            this.centerY = this.lastY;
            this.scaleX = this.lastScaleX;
            this.scaleY = this.lastScaleY;
            this.angle = angle;
            this.minX = nMinX;
            this.minY = nMinY;
            this.maxX = nMaxX;
            this.maxY = nMaxY;
            return (true);
        }

        /**
         * Undoes the rotation about the rectangle's center on a copy of the point and tests it
         * against the unrotated rectangle; rotation is in degrees.
         */
        public boolean pointInRotatedRect(float point[], RectF rect, float rotation) {
            Matrix mat = new Matrix();
            float[] tempPt = Arrays.copyOf(point, 2); //copy the point here
            mat.setRotate(rotation, rect.centerX(), rect.centerY());
            Matrix mat2 = new Matrix();
            if (!mat.invert(mat2)) {
                return false;
            } // here we'll check if we were able to invert the matrix.

            mat2.mapPoints(tempPt);
            return (inclusiveContains(rect, tempPt[0], tempPt[1]));
        }

        /**
         * Unlike RectF.contains, points on the right and bottom edges count as inside.
         */
        public boolean inclusiveContains(RectF rect, float x, float y) {
            if (x > rect.right || x < rect.left || y > rect.bottom || y < rect.top) {
                return false;
            }
            return true;
        }

        public boolean containsPoint(float x, float y) {
            float point[] = new float[2];
            point[0] = x;
            point[1] = y;
            RectF rect = new RectF(minX, minY, maxX, maxY);
            // angle is stored in radians, Matrix takes degrees.
            return (pointInRotatedRect(point, rect, (float) (angle * 180 / Math.PI)));
        }

        /**
         * Rotates the canvas about the box center, draws the drawable in the unrotated box, then
         * restores the canvas so later markers are unaffected. Bounds are cast to int, so
         * fractional edges are truncated.
         */
        public void draw(Canvas canvas) {
            if (drawable != null) {
                canvas.save();
                float cx = (maxX + minX) / 2;
                float cy = (maxY + minY) / 2;
                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                canvas.translate(cx, cy);
                canvas.rotate(angle * 180 / (float) Math.PI);
                canvas.translate(-cx, -cy);
                drawable.draw(canvas);
                canvas.restore();

            } else {
                Log.v("testLog", "drawable null");
            }
        }

        public Drawable getDrawable() {
            return this.drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }
    }

    /**
     * Returns a new view-sized ARGB_4444 bitmap, transparent except for the radial drawable drawn
     * over the marker's area at 87% of its half extents, rotated by lastAngle. Each call replaces
     * the myBitmap and canvas fields.
     */
    public Bitmap getBitmapMaskForImg(int ind) {
        myBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        canvas = new Canvas(myBitmap);
        Img img = images.get(ind);
        Paint test = new Paint();
        test.setColor(Color.BLACK);


        float minX, minY, maxX, maxY;
        // Example: width 250, lastScaleX 0.4 and lastX 100 give a half width of 125 * 0.4 * 0.87 =
        // 43.5, so x runs from 56.5 to 143.5.
        minX = img.lastX - (((img.width / 2) * img.lastScaleX) * .87f);
        minY = img.lastY - (((img.height / 2) * img.lastScaleY) * .87f);
        maxX = img.lastX + (((img.width / 2) * img.lastScaleX) * .87f);
        maxY = img.lastY + (((img.height / 2) * img.lastScaleY) * .87f);
        RectF rect = new RectF(minX, minY, maxX, maxY);

        // The pivot is the committed box center while the rectangle above uses last*; they match
        // whenever the last setPos was accepted.
        float cx = (img.maxX + img.minX) / 2;
        float cy = (img.maxY + img.minY) / 2;
        canvas.translate(cx, cy);
        canvas.rotate(img.lastAngle * 180 / (float) Math.PI);
        canvas.translate(-cx, -cy);
        Bitmap bastardMask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("radial", "drawable", getContext().getPackageName()));
        canvas.drawBitmap(bastardMask, null, rect, test);

        return myBitmap;
    }

    /**
     * Same as getBitmapMaskForImg, except that when the drawable cannot be decoded it returns the
     * blank bitmap without drawing.
     */
    public Bitmap getBitmapMaskForImg2(int ind) {
        myBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        canvas = new Canvas(myBitmap);
        Img img = images.get(ind);
        Paint test = new Paint();
        test.setColor(Color.BLACK);


        float minX, minY, maxX, maxY;
        minX = img.lastX - (((img.width / 2) * img.lastScaleX) * .87f);
        minY = img.lastY - (((img.height / 2) * img.lastScaleY) * .87f);
        maxX = img.lastX + (((img.width / 2) * img.lastScaleX) * .87f);
        maxY = img.lastY + (((img.height / 2) * img.lastScaleY) * .87f);
        RectF rect = new RectF(minX, minY, maxX, maxY);

        float cx = (img.maxX + img.minX) / 2;
        float cy = (img.maxY + img.minY) / 2;
        canvas.translate(cx, cy);
        canvas.rotate(img.lastAngle * 180 / (float) Math.PI);
        canvas.translate(-cx, -cy);
        Bitmap bastardMask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("radial", "drawable", getContext().getPackageName()));
        if (bastardMask != null) {
            canvas.drawBitmap(bastardMask, null, rect, test);
        }

        return myBitmap;
    }

    /**
     * Cuts a square around the marker from chosenImageBitmap, turns it back by the marker's angle,
     * then trims it to the bounds FaceSwap reports after getMaskBorder. chosenImageBitmap is
     * recycled, so callers must not use it afterwards; the result can be null.
     */
    public Bitmap cropOnlyFace(Bitmap chosenImageBitmap, int ind) {
        Img img = images.get(ind);

        Matrix matrix = new Matrix();
        // Negative angle in degrees, undoing the marker's on-screen rotation.
        matrix.postRotate(-img.lastAngle * 180 / (float) Math.PI);

        float minX, minY, maxX, maxY;
        // The half side is the larger of the two 87% half extents, making a square. Example:
        // center (300,400) and half extents 43.5 and 60 give 60, so the square spans (240,340) to
        // (360,460).
        minX = img.lastX - Math.max((img.width / 2 * img.lastScaleX) * .87f, (img.height / 2 * img.lastScaleY) * .87f);
        minY = img.lastY - Math.max((img.width / 2 * img.lastScaleX) * .87f, (img.height / 2 * img.lastScaleY) * .87f);
        maxX = img.lastX + Math.max((img.width / 2 * img.lastScaleX) * .87f, (img.height / 2 * img.lastScaleY) * .87f);
        maxY = img.lastY + Math.max((img.width / 2 * img.lastScaleX) * .87f, (img.height / 2 * img.lastScaleY) * .87f);
        // Clips the square to the bitmap: a negative min starts at 0 and a max past the edge stops
        // at the edge. In the example above, inside a 1000 by 1000 bitmap, the crop is 120 by 120
        // at (240,340).
        float aWidth = maxX > chosenImageBitmap.getWidth() ? (float) chosenImageBitmap.getWidth() - (minX > 0 ? minX : 0) : maxX - (minX > 0 ? minX : 0);
        float aHeight = maxY > chosenImageBitmap.getHeight() ? (float) chosenImageBitmap.getHeight() - (minY > 0 ? minY : 0) : maxY - (minY > 0 ? minY : 0);
        int startXXX = (int) (minX > 0 ? minX : 0);
        int startYYY = (int) (minY > 0 ? minY : 0);
        rotatedBitmap = null;
        // Only a non-empty crop that fits is taken; otherwise cropedBitmap keeps whatever it held.
        if (startXXX + aWidth <= chosenImageBitmap.getWidth() && startYYY + aHeight <= chosenImageBitmap.getHeight() && aWidth > 0 && aHeight > 0)
            cropedBitmap = Bitmap.createBitmap(chosenImageBitmap, startXXX, startYYY, (int) aWidth, (int) aHeight);

        // Rotating with a matrix yields a bitmap sized to the rotated bounds; a failure, and the
        // unrotated case, fall back to a mutable copy of the crop.
        if (img.lastAngle != 0) {
            try {
                if (cropedBitmap.getWidth() > 0 && cropedBitmap.getHeight() > 0)
                    rotatedBitmap = Bitmap.createBitmap(cropedBitmap, 0, 0, cropedBitmap.getWidth(), cropedBitmap.getHeight(), matrix, true);
                else {
                    if (cropedBitmap != null) {
                        rotatedBitmap = cropedBitmap.copy(cropedBitmap.getConfig(), true);
                    }
                }
            } catch (Exception e) {
                if (cropedBitmap != null) {
                    rotatedBitmap = cropedBitmap.copy(cropedBitmap.getConfig(), true);
                }
            }
        } else {
            if (cropedBitmap != null) {
                rotatedBitmap = cropedBitmap.copy(cropedBitmap.getConfig(), true);
            }
        }

        // The bounds used below are read from FaceSwap's leftUpRightTop as left, top, right and
        // bottom after this call.
        FaceSwap.getInstance().getMaskBorder(rotatedBitmap);

        if (cropedBitmap != null) {
            cropedBitmap.recycle();
            cropedBitmap = null;
        }
        if (chosenImageBitmap != null)
            chosenImageBitmap.recycle();

        if (rotatedBitmap != null) {
            int startX = FaceSwap.getInstance().leftUpRightTop[0];
            int startY = FaceSwap.getInstance().leftUpRightTop[1];
            // A right or bottom bound past the bitmap is replaced by the bitmap size; bounds 10,
            // 20, 500, 90 on a 300 by 300 bitmap give width 290 and height 70.
            int endX = FaceSwap.getInstance().leftUpRightTop[2] > rotatedBitmap.getWidth() ? rotatedBitmap.getWidth() - FaceSwap.getInstance().leftUpRightTop[0] : FaceSwap.getInstance().leftUpRightTop[2] - FaceSwap.getInstance().leftUpRightTop[0];
            int endY = FaceSwap.getInstance().leftUpRightTop[3] > rotatedBitmap.getHeight() ? rotatedBitmap.getHeight() - FaceSwap.getInstance().leftUpRightTop[1] : FaceSwap.getInstance().leftUpRightTop[3] - FaceSwap.getInstance().leftUpRightTop[1];
            // If the trimmed region is empty or does not fit, the whole rotated crop is returned
            // instead.
            if (startY + endY <= rotatedBitmap.getHeight() && startX + endX <= rotatedBitmap.getWidth() && endY > 0 && endX > 0)
                return Bitmap.createBitmap(rotatedBitmap, startX, startY, endX, endY);
        }

        return rotatedBitmap;

    }

    /**
     * Trims chosenImageBitmap to the FaceSwap mask bounds first, then draws the trimmed face onto
     * a new ARGB_8888 bitmap of the same size, turned back by the marker angle about its center;
     * corners rotated past the edges are cut off. Unlike cropOnlyFace, it does not recycle its
     * input.
     */
    public Bitmap cropOnlyFace2(Bitmap chosenImageBitmap, int ind) {
        Img img = images.get(ind);

        FaceSwap.getInstance().getMaskBorder(chosenImageBitmap);
        int startX = FaceSwap.getInstance().leftUpRightTop[0];
        int startY = FaceSwap.getInstance().leftUpRightTop[1];
        int endX = FaceSwap.getInstance().leftUpRightTop[2] > chosenImageBitmap.getWidth() ? chosenImageBitmap.getWidth() - FaceSwap.getInstance().leftUpRightTop[0] : FaceSwap.getInstance().leftUpRightTop[2] - FaceSwap.getInstance().leftUpRightTop[0];
        int endY = FaceSwap.getInstance().leftUpRightTop[3] > chosenImageBitmap.getHeight() ? chosenImageBitmap.getHeight() - FaceSwap.getInstance().leftUpRightTop[1] : FaceSwap.getInstance().leftUpRightTop[3] - FaceSwap.getInstance().leftUpRightTop[1];
        Bitmap face = Bitmap.createBitmap(chosenImageBitmap, startX, startY, endX, endY);
        cropedBitmap = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropedBitmap);
        int x = cropedBitmap.getWidth() / 2;
        int y = cropedBitmap.getHeight() / 2;
        float rot = -img.lastAngle * 180 / (float) Math.PI;

        canvas.rotate(rot, x, y);
        canvas.drawBitmap(face, 0, 0, null);

        return cropedBitmap;
    }

    /**
     * Clears the selection, tells the listener with id -1 and redraws; getSelectedImage also calls
     * it when the list is empty.
     */
    @Override
    public void nothingSelected() {
        currentImageId = -1;
        if (listener != null) {
            listener.onSelectImage(currentImageId);
        }
        isImageSelected = false;

        // Tell parent to redraw
        invalidate();
    }

}
