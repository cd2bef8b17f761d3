/*
 * Shows photos and stickers, a freehand drawing and a frame stacked over one area, and sends each
 * touch either to drawing or to moving an object. When the static DRAW_MODE is off, touches go to
 * a MultiTouchController, which calls back the MultiTouchObjectCanvas methods here to find, select
 * and move an Img. When it is on, strokes are built in onTouchEvent. Finished strokes are kept as
 * Path and Paint pairs and replayed into an offscreen bitmap, which is what undo and redo work on.
 * onSizeChanged creates that bitmap, refits photos and rebuilds the frame, and each add and remove
 * changes the sticker and photo counts held in TelmeLix.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.MultiTouchController;
import com.telmeLix.helpers.MultiTouchController.MultiTouchObjectCanvas;
import com.telmeLix.helpers.MultiTouchController.PointInfo;
import com.telmeLix.helpers.MultiTouchController.PositionAndScale;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * The layer over the picture in every editor: the free-edit photo (type 1),
 * stickers (type 0), the drawing and the frame.
 */
public class WorkAreaView extends View implements MultiTouchObjectCanvas<WorkAreaView.Img> {

    /**
     * Kinds of Img. onDraw draws TYPE_PHOTO items first and every other type after them, so
     * stickers always lie above photos whatever their place in the list.
     */
    public static final int TYPE_STICKER = 0, TYPE_PHOTO = 1;
    /**
     * A finger move shorter than this, in pixels, in both x and y adds nothing to the stroke,
     * which keeps small jitter out of the path.
     */
    private static final float TOUCH_TOLERANCE = 4f;

    public static boolean firstCanvasInit = true;
    /**
     * Static, so shared by every WorkAreaView: while true, onTouchEvent draws instead of passing
     * touches to the multi-touch controller. setDraw and setErase turn it on.
     */
    public static boolean DRAW_MODE = false;
    public static boolean isImageSelected = false;
    public static boolean isFirstText = true;
    public static boolean lookAtLastValues = false;
    public static float lastAngle = 0;

    /**
     * Images in the order they were added. Ids come from nextImageID, which is raised before use,
     * so the first id is 1 and currentImageId -1 means nothing is selected.
     */
    public ArrayList<Img> images = new ArrayList<Img>();
    public int currentImageId = -1;
    int nextImageID = 0;

    // drawing: the strokes are drawn into bitmap through mCanvas
    private Bitmap bitmap;
    public Canvas mCanvas;
    /**
     * paths and paints are parallel: index i of one belongs to index i of the other. Undo and redo
     * move the last pair together between these lists and the undone lists.
     */
    public ArrayList<Path> paths = new ArrayList<Path>();
    public ArrayList<Paint> paints = new ArrayList<Paint>();
    public ArrayList<Path> undonePaths = new ArrayList<Path>();
    public ArrayList<Paint> undonePaints = new ArrayList<Paint>();
    public boolean eraser = false;
    /**
     * The stroke in progress. It is null between strokes, which is how onDraw and the move and up
     * cases know that no stroke has started.
     */
    private Path mPath;
    private Paint mPaint;
    private float mX, mY;

    private Frame frame;
    private Bitmap frameBitmap;

    Context context;
    EditorActivity editorActivity;
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

    public WorkAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setEditorActivity(EditorActivity activity) {
        editorActivity = activity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size, as before layout, would make createBitmap throw, so the old bitmap is kept.
        if (w <= 0 || h <= 0) return;
        if (bitmap != null) bitmap.recycle();
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(bitmap);
        // The new bitmap is empty, so the stored strokes are replayed into it; they keep their
        // pixel coordinates and are not scaled to the new size.
        redrawPaths();
        // the photo fills the new area, the frame is made for it
        for (int i = 0; i < images.size(); i++) {
            // Only photos are refitted; stickers keep their centre and scale.
            if (images.get(i).resourceType == TYPE_PHOTO) images.get(i).fit(w, h);
        }
        if (frame != null) makeFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order is photos, other images, the stroke bitmap, the stroke in progress, then the
        // frame, so the frame covers everything and the drawing lies over the images.
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).resourceType == TYPE_PHOTO) images.get(i).draw(canvas);
        }
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).resourceType != TYPE_PHOTO) images.get(i).draw(canvas);
        }
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        // An eraser stroke is not drawn here: its CLEAR paint is written straight into the stroke
        // bitmap while the finger moves, so only strokes are wiped.
        if (mPath != null && !eraser) canvas.drawPath(mPath, mPaint);
        if (frameBitmap != null) canvas.drawBitmap(frameBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller returns false when a touch starts on no image, and then the rest of that
        // gesture does not come to this view.
        if (!DRAW_MODE) return multiTouchController.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets its own Paint built from the current colour and widths, so
                // later brush changes do not alter earlier strokes.
                mPaint = newPaint();
                mPath = new Path();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath == null) break;
                if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
                    // Curves towards the midpoint of the last point and this one, with the last
                    // point as the control; for a move from (10,10) to (20,10) the segment ends at
                    // (15,10), which smooths the line.
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                    // The eraser path goes into the bitmap on each move, not only at the end, so
                    // the erasing shows at once; it is drawn once more at ACTION_UP.
                    if (eraser && mCanvas != null) mCanvas.drawPath(mPath, mPaint);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPath == null) break;
                mPath.lineTo(x, y);
                // mCanvas is null after clearWorkArea until the next onSizeChanged; the stroke is
                // still stored and is replayed then.
                if (mCanvas != null) mCanvas.drawPath(mPath, mPaint);
                paths.add(mPath);
                paints.add(mPaint);
                // A new stroke ends the redo history, because the undone strokes no longer follow
                // the current drawing.
                undonePaths.clear();
                undonePaints.clear();
                mPath = null;
                // setEditorActivity must have been called before any stroke ends; the activity
                // refreshes its undo and redo controls here.
                editorActivity.refreshUndoRedo();
                break;
        }
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR makes the stroke turn the pixels it covers in the stroke bitmap transparent, so it
        // removes earlier strokes and has no colour of its own.
        if (eraser) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            p.setStrokeWidth(TelmeLix.CURRENT_ERASE_STROKE);
        } else {
            p.setColor(TelmeLix.CURRENT_DRAW_COLOR);
            p.setStrokeWidth(TelmeLix.CURRENT_BRUSH_STROKE);
        }
        return p;
    }

    public void setDraw() {
        eraser = false;
        DRAW_MODE = true;
    }

    public void setErase() {
        eraser = true;
        DRAW_MODE = true;
    }

    private void redrawPaths() {
        if (mCanvas == null) return;
        // The whole bitmap is cleared to transparent before the replay, so undone strokes vanish.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < paths.size(); i++) {
            mCanvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    public void onClickUndo() {
        if (paths.size() > 0) {
            // The last stroke and its paint move to the undone lists together, which keeps both
            // pairs of lists parallel; with no strokes nothing happens.
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            redrawPaths();
            invalidate();
        }
    }

    public void onClickRedo() {
        if (undonePaths.size() > 0) {
            // Takes back the most recently undone stroke, so repeated undo and redo walk the same
            // order.
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            redrawPaths();
            invalidate();
        }
    }

    public void addFrame(Frame frame) {
        this.frame = frame;
        // makeFrame needs a laid-out size; with zero width or height it leaves frameBitmap as it
        // was, and onSizeChanged builds the frame once the size is known.
        makeFrame();
        invalidate();
    }

    public void removeFrame() {
        frame = null;
        if (frameBitmap != null) frameBitmap.recycle();
        frameBitmap = null;
        invalidate();
    }

    // the frame for the current aspect; a pattern frame is its shape filled with a colour or a texture
    private void makeFrame() {
        int w = getWidth(), h = getHeight();
        // TelmeLix.CURRENT_ASPECT must have the form a:b. The drawable name is prefix, a,
        // underscore, b, underscore and the frame number: for prefix frame_default_, aspect 4:5
        // and number 3 it is frame_default_4_5_3.
        String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
        int id = getResources().getIdentifier(frame.getPrefix() + aspect[0] + "_" + aspect[1] + "_" + frame.getRedniBroj(), "drawable", context.getPackageName());
        // getIdentifier gives 0 when no drawable has that name, and then the frame's own resource
        // is used.
        if (id == 0) id = frame.getResId();
        Bitmap shape = BitmapFactory.decodeResource(getResources(), id);
        if (shape == null || w <= 0 || h <= 0) return;
        // The shape is stretched to exactly the view size, so the frame follows the view and not
        // the bitmap's aspect.
        shape = Bitmap.createScaledBitmap(shape, w, h, true);
        if (frame.isPatern()) {
            Bitmap filled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(filled);
            c.drawBitmap(shape, 0, 0, null);
            Paint p = new Paint();
            // SRC_IN keeps the shape's alpha and takes the colour from the rectangle drawn next,
            // so the fill shows only where the shape is opaque.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // A texture id of 0 or less, or one that does not decode, falls back to the frame's
            // colour; a texture is tiled in both directions.
            Bitmap texture = frame.getTextureResource() > 0 ? BitmapFactory.decodeResource(getResources(), frame.getTextureResource()) : null;
            if (texture != null) {
                p.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                p.setColor(frame.getColor());
            }
            c.drawRect(0, 0, w, h, p);
            shape.recycle();
            shape = filled;
        }
        // The old frame bitmap is recycled only once a new one is ready.
        if (frameBitmap != null) frameBitmap.recycle();
        frameBitmap = shape;
    }

    public void addImage(Bitmap b, int type) {
        // The counter is raised first, so ids start at 1 and never repeat while this view lives,
        // even after removals.
        nextImageID++;
        Img img = new Img(nextImageID, b, type);
        images.add(img);
        // load places the image and needs EditorActivity.centerContainer to have its layout size
        // set.
        img.load();
        // An image of any type other than TYPE_STICKER or TYPE_PHOTO is added but not counted.
        if (type == TYPE_STICKER) TelmeLix.NUM_OF_STICKERS++;
        else if (type == TYPE_PHOTO) TelmeLix.NUM_OF_SELECTED_IMAGES++;
        invalidate();
    }

    public int getNumOfImages() {
        return images.size();
    }

    /**
     * Finds the image whose id is currentImageId. It returns null when nothing is selected or when
     * the selected image was removed, since removal leaves currentImageId as it is.
     */
    public Img getSelectedImage() {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).id == currentImageId) return images.get(i);
        }
        return null;
    }

    public Img getLastImageByType(int type) {
        // Searches from the end, so the newest image of that type wins.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type) return images.get(i);
        }
        return null;
    }

    public Img selectLastImageByType(int type) {
        Img img = getLastImageByType(type);
        if (img != null) select(img);
        return img;
    }

    private void select(Img img) {
        currentImageId = img.id;
    }

    public void removeImage(Img img) {
        // Counts change and bitmaps are recycled only when the image was in the list, so removing
        // the same Img a second time does nothing.
        if (images.remove(img)) {
            if (img.resourceType == TYPE_STICKER) TelmeLix.NUM_OF_STICKERS--;
            else if (img.resourceType == TYPE_PHOTO) TelmeLix.NUM_OF_SELECTED_IMAGES--;
            // After unload the Img holds no drawable, so it must not be drawn again; by this point
            // it is already out of the list.
            img.unload();
            invalidate();
        }
    }

    public void removeLastImageByType(int type) {
        Img img = getLastImageByType(type);
        if (img != null) removeImage(img);
    }

    // on leaving the editor: the counts are reset apart
    public void removeAllImages() {
        for (int i = 0; i < images.size(); i++) {
            // Each image's bitmaps are recycled before the list is emptied.
            images.get(i).unload();
        }
        images.clear();
        invalidate();
    }

    /** Frees the drawing, the frame and the images. */
    public void clearWorkArea() {
        removeAllImages();
        removeFrame();
        paths.clear();
        paints.clear();
        undonePaths.clear();
        undonePaints.clear();
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
        // The drawing stays empty until the next onSizeChanged creates a bitmap and a canvas.
        mCanvas = null;
    }

    @Override
    public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
        // Searches from the end of the list, testing each image's rotated box, so of overlapping
        // images the one added most recently is picked.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).containsPoint(touchPoint.getX(), touchPoint.getY())) return images.get(i);
        }
        return null;
    }

    @Override
    public void getPositionAndScale(Img img, PositionAndScale objPosAndScaleOut) {
        // The controller's single scale is the mean of the two axes: scaleX 0.5 and scaleY 1.5
        // give 1. The angle is in radians.
        objPosAndScaleOut.set(img.centerX, img.centerY, true, (img.scaleX + img.scaleY) / 2, true, img.scaleX, img.scaleY, true, img.angle);
    }

    @Override
    public boolean setPositionAndScale(Img img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
        // Img.setPos refuses a move that takes the centre off the view or the size out of range.
        // Then nothing is redrawn, and the false result tells the controller.
        boolean ok = img.setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), newImgPosAndScale.getScaleX(), newImgPosAndScale.getScaleY(), newImgPosAndScale.getAngle());
        if (ok) invalidate();
        return ok;
    }

    @Override
    public void selectObject(Img img, PointInfo touchPoint) {
        if (img != null) {
            select(img);
            // a touched sticker brings its tools
            if (img.resourceType == TYPE_STICKER && EditorActivity.currentMainType != TelmeLix.STICKERS) {
                editorActivity.populateStickerFooter();
            }
        }
        invalidate();
    }

    @Override
    public void nothingSelected() {
        invalidate();
    }

    /** One photo or sticker on the work area. */
    public class Img {
        public int id;
        public int filterPosition = 38;
        public Drawable drawable;
        public Bitmap nativeBitmap;
        public Bitmap b;
        public int width, height;
        /**
         * Centre, scales and angle in radians, in the form the controller reads and writes them.
         */
        public float centerX, centerY, scaleX = 1, scaleY = 1, angle;
        /**
         * The box of the scaled image before rotation. place keeps it in step with the fields
         * above, and both drawing and hit-testing use it.
         */
        public float minX, maxX, minY, maxY;
        public int resourceType;
        public boolean flipX, flipY;

        public Img(int id, Bitmap b, int type) {
            this.id = id;
            this.b = b;
            this.resourceType = type;
        }

        void load() {
            // setBitmap reads the size from the bitmap, and the scale below cannot be worked out
            // without that size.
            setBitmap(b);
            int w = EditorActivity.centerContainer.getLayoutParams().width;
            int h = EditorActivity.centerContainer.getLayoutParams().height;
            if (resourceType == TYPE_PHOTO) {
                fit(w, h);
            } else {
                // a sticker: a third of the area, in the middle
                float scale = Math.min(w, h) / 3f / Math.max(width, height);
                place(w / 2f, h / 2f, scale, scale, 0);
            }
        }

        /** Takes a new bitmap, keeping the place. */
        public void setBitmap(Bitmap bitmap) {
            b = bitmap;
            drawable = new BitmapDrawable(getResources(), b);
            width = b.getWidth();
            height = b.getHeight();
            // The bounds are recomputed from the new size, so a bitmap of another size grows or
            // shrinks around the same centre.
            place(centerX, centerY, scaleX, scaleY, angle);
        }

        void fit(int w, int h) {
            // The smaller of the two ratios makes the whole photo fit: a 2000 by 1000 photo in a
            // 1000 by 800 area gets min(0.5, 0.8) = 0.5 and is shown at 1000 by 500 in the middle,
            // with its angle reset.
            float scale = Math.min((float) w / width, (float) h / height);
            place(w / 2f, h / 2f, scale, scale, 0);
        }

        /**
         * Every change of place goes through here, so the min and max bounds never lag behind the
         * centre and the scale.
         */
        void place(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
            minX = centerX - width / 2f * scaleX;
            maxX = centerX + width / 2f * scaleX;
            minY = centerY - height / 2f * scaleY;
            maxY = centerY + height / 2f * scaleY;
        }

        /** A move by a finger: the centre stays on the area and the size between 20 px and three areas. */
        boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            // The larger scaled side. In a 1000 by 800 view a size from 20 to 3000 px is allowed;
            // outside that range, or with the centre off the view, the Img keeps its place.
            float size = Math.max(width * scaleX, height * scaleY);
            if (centerX < 0 || centerY < 0 || centerX > getWidth() || centerY > getHeight()
                    || size < 20 || size > 3 * Math.max(getWidth(), getHeight())) {
                return false;
            }
            place(centerX, centerY, scaleX, scaleY, angle);
            return true;
        }

        boolean containsPoint(float x, float y) {
            float[] point = new float[]{x, y};
            RectF rect = new RectF(minX, minY, maxX, maxY);
            Matrix matrix = new Matrix();
            // The point is turned back by the image's angle about the box centre, so the test
            // works on the unrotated box. Matrix takes degrees while angle is in radians.
            matrix.setRotate(-(float) Math.toDegrees(angle), rect.centerX(), rect.centerY());
            matrix.mapPoints(point);
            return rect.contains(point[0], point[1]);
        }

        void draw(Canvas canvas) {
            canvas.save();
            canvas.rotate((float) Math.toDegrees(angle), centerX, centerY);
            // The box is cut to whole pixels; the rotation comes from the canvas, not from the
            // drawable.
            drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
            drawable.draw(canvas);
            canvas.restore();
        }

        /**
         * Recycles both bitmaps; the Img cannot be drawn again until setBitmap gives it a new one.
         */
        void unload() {
            drawable = null;
            if (b != null) b.recycle();
            b = null;
            if (nativeBitmap != null) nativeBitmap.recycle();
            nativeBitmap = null;
        }
    }
}
