/*
 * Drives a two-image blend editor: two BlenderArea views hold the first and second image, and a
 * mask bitmap rendered by this class is handed to the second area through setFinalMask. LoadTask
 * rebuilds the masks, puts both URIs into the areas and then selects the mask named by
 * TelmeLix.CURRENT_BLENDER, while InitTask swaps the images, URIs and filter positions between the
 * two areas. While the blender is selected, touch drags move the mask and pinch gestures rescale
 * it between the masks' limits; every change re-renders through changeBlender. Each mask's
 * position and scale are remembered in the lastBlender arrays when another mask is chosen, and
 * selection state is shared through static fields of BlenderEditorActivity and TelmeLix.
 */
package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;

public class BlenderController implements EditorActivity.EditorChanges
{

    private Context mContext;
    public Bitmap image;
    public Uri uri;
    public int currentMainType;

    /**
     * Static, so every instance and the activity see the same pair; loadImages sets them and
     * InitTask swaps them.
     */
    public static Uri URI_FIRST;
    public static Uri URI_SECOND;

    public BlenderMasks blenderMasks;
    private BlenderArea blender1;
    private BlenderArea blender2;
    public boolean haveChanges = false;

    float currentScale = 1f;

    /**
     * scaleBlender is the scale committed when a gesture ends, while currentScaleBlender is the
     * live product of it and the detector's factor during a pinch.
     */
    float scaleBlender = 1f;
    public float currentScaleBlender = 1f;

    /**
     * firstTouchX/Y is the finger anchor of a drag, currentX/Y the mask centre when the drag
     * began, and x/y the latest touch clamped to the view.
     */
    float firstTouchX, firstTouchY;
    float currentX, currentY;
    float x, y;

    /**
     * Indexed by mask number minus one, sized from the numOfBlenders resource, created lazily in
     * changeBlenderMask and dropped in onStop so they are rebuilt on next use.
     */
    float[] lastBlenderX;
    float[] lastBlenderY;
    float[] lastBlenderScale;


    /**
     * Reassigned on every changeBlender call; only the latest bitmap is recycled in onStop.
     */
    private Canvas canvas;
    private Bitmap pomBM;
    Paint paint;
    Matrix matrix;


    /**
     * editor activity
     */
    private EditorActivity editorActivity;

    public BlenderController(Context context, BlenderMasks blenderMasks, BlenderArea blender1, BlenderArea blender2, EditorActivity activity)
    {
        this.mContext = context;
        this.blenderMasks = blenderMasks;
        this.blender1 = blender1;
        this.blender2 = blender2;
        this.editorActivity = activity;

        // Registering as listener lets the editor push main-type, image and selection changes into
        // this controller.
        activity.setListener(this);

        mScaleDetector = new ScaleGestureDetector(editorActivity, new ScaleGestureDetector.OnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector)
            {
                scaleFactor = scaleGestureDetector.getScaleFactor();

                if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER)
                {
                    // the field is used here, since LoadTask replaces the masks
                    BlenderMasks masks = BlenderController.this.blenderMasks;
                    // Clamping rewrites scaleBlender so the product lands exactly on the limit,
                    // e.g. maxScale 3, scaleBlender 2, factor 2 gives 4, so scaleBlender becomes
                    // 1.5 and currentScaleBlender 3.
                    if (scaleBlender * scaleFactor >= masks.maxScale)
                    {
                        scaleBlender = masks.maxScale / scaleFactor;
                    } else if (scaleBlender * scaleFactor <= masks.minScale)
                        scaleBlender = masks.minScale / scaleFactor;

                    currentScaleBlender = scaleBlender * scaleFactor;

                    // The mask is rescaled without changing its index, then redrawn at the
                    // previous centre through the -1 sentinel of changeBlender.
                    masks.changeMask(-1, currentScaleBlender);
                    BlenderController.this.blender2.setFinalMask(changeBlender(-1, -1));
                    BlenderController.this.blender2.invalidate();

                    // isScale makes the next move event skip dragging once, and dontMove keeps
                    // ACTION_UP from committing a drag position after a pinch.
                    isScale = true;
                    dontMove = true;
                }

                // Returning false tells the detector the event was not handled, so it keeps
                // accumulating and the factor stays relative to the gesture start, which is why it
                // is multiplied with scaleBlender that is only committed on finger up.
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
            {
                // Returning true accepts the pinch so onScale calls follow.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector)
            {

            }
        });
    }


    /**
     * Draws the current mask at the given position; passing -1 keeps the previous position.
     */
    public Bitmap changeBlender(float newMX, float newMY)
    {
        // -1 is a sentinel, so a real -1 on either axis also keeps the previous centre stored in
        // mX/mY.
        if (newMX != -1 && newMY != -1)
        {
            mX = newMX;
            mY = newMY;
        }

        // With no masks or a zero size the result is null, and callers pass that null straight to
        // setFinalMask.
        if (blenderMasks == null || blenderMasks.width <= 0 || blenderMasks.height <= 0)
            return null;

        // A fresh ARGB_4444 bitmap the size of the mask area is allocated per call, so each move
        // or pinch event creates one.
        pomBM = Bitmap.createBitmap(blenderMasks.width, blenderMasks.height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(pomBM);
        paint = new Paint();
        matrix = new Matrix();
        paint.setFilterBitmap(true);
        paint.setDither(false);

        // The translation for centre mX/mY is computed by BlenderMasks and then applied when the
        // mask is drawn.
        blenderMasks.setMatrixTranslation(mX, mY, matrix);

        canvas.drawBitmap(blenderMasks.mask, matrix, paint);
        return pomBM;


    }

    public void changeBlenderMask(int value)
    {
        // On first use every slot starts centred at scale 1, e.g. a 800 by 600 area gives centre
        // 400, 300.
        if (lastBlenderX == null)
        {
            lastBlenderX = new float[Integer.valueOf(editorActivity.getString(R.string.numOfBlenders))];
            lastBlenderY = new float[Integer.valueOf(editorActivity.getString(R.string.numOfBlenders))];
            lastBlenderScale = new float[Integer.valueOf(editorActivity.getString(R.string.numOfBlenders))];


            for (int i = 0; i < Integer.valueOf(editorActivity.getString(R.string.numOfBlenders)); i++)
            {
                lastBlenderScale[i] = 1.0f;
                lastBlenderX[i] = blenderMasks.width / 2;
                lastBlenderY[i] = blenderMasks.height / 2;
            }
        } else
        {
            // Before switching, the outgoing mask's state is saved to the slot parsed from a name
            // like blender_3, giving index 2; any parse or index failure saves it to slot 0
            // instead.
            try
            {
                lastBlenderX[Integer.parseInt((TelmeLix.PREVIOUS_BLENDER != null ? TelmeLix.PREVIOUS_BLENDER : TelmeLix.CURRENT_BLENDER).split("_")[1]) - 1] = currentX;
                lastBlenderY[Integer.parseInt((TelmeLix.PREVIOUS_BLENDER != null ? TelmeLix.PREVIOUS_BLENDER : TelmeLix.CURRENT_BLENDER).split("_")[1]) - 1] = currentY;
                lastBlenderScale[Integer.parseInt((TelmeLix.PREVIOUS_BLENDER != null ? TelmeLix.PREVIOUS_BLENDER : TelmeLix.CURRENT_BLENDER).split("_")[1]) - 1] = scaleBlender;
            } catch (Exception e)
            {
                lastBlenderX[0] = currentX;
                lastBlenderY[0] = currentY;
                lastBlenderScale[0] = scaleBlender;
            }
        }


        // The step width and both scales are reset before the new mask is loaded so nothing from
        // the previous mask carries over.
        blenderMasks.widthForStep = blenderMasks.width;

        currentScale = 1f;

        currentScaleBlender = 1f;

        // value -1 (from update) uses scale 1 and the area centre without reading a slot; a value
        // of zero or more must be below numOfBlenders to index the arrays.
        blenderMasks.changeMask(value, value >= 0 ? lastBlenderScale[value] : 1f);
        currentX = value >= 0 ? lastBlenderX[value] : blenderMasks.width / 2;
        currentY = value >= 0 ? lastBlenderY[value] : blenderMasks.height / 2;


        scaleBlender = value >= 0 ? lastBlenderScale[value] : 1f;


        blender2.setFinalMask(changeBlender(currentX, currentY));
        // The chosen mask is persisted as blender_ plus value+1, so update stores blender_0.
        PreferencesManager.getInstance(mContext).setStringValue("Blenderkey", "blender_" + (value + 1));
        blender2.invalidate();

    }

    public void update()
    {
        // Resets to the default mask state: centred, scale 1.
        changeBlenderMask(-1);
    }

    /**
     * ********************************************************************************************************
     * Menu Functions********************************************************************************************************
     */
    @Override
    public void onCurrentMainTypeChange(int currentMainType)
    {
        this.currentMainType = currentMainType;
    }

    @Override
    public void onImageChange(Bitmap newImage)
    {
        this.image = newImage;
    }

    @Override
    public void onWhatIsSelectedChanges(int value)
    {
        // Stored statically so the scale and touch listeners, which read
        // BlenderEditorActivity.WHAT_IS_SELECTED, see the change.
        BlenderEditorActivity.WHAT_IS_SELECTED = value;
    }

    public void changeImages()
    {

        // From API 11 the task runs on the thread pool instead of the serial executor that execute
        // uses there.
        if (Build.VERSION.SDK_INT >= 11)
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        else new InitTask().execute((Boolean[]) null);

    }

    public void loadImages()
    {
        // At least two URIs are needed; with fewer nothing is loaded.
        if (editorActivity == null || editorActivity.allUris == null || editorActivity.allUris.length <= 1)
            return;

        URI_FIRST = editorActivity.allUris[0];
        URI_SECOND = editorActivity.allUris[1];
        BlenderEditorActivity.URI_FIRST = editorActivity.allUris[0];
        BlenderEditorActivity.URI_SECOND = editorActivity.allUris[1];

        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{});
    }

    public class LoadTask extends AsyncTask<Boolean, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread and replaces blenderMasks with one sized from the center
            // container's layout params, which is why other code reads the field rather than a
            // cached reference.
            uri = editorActivity.allUris[1];

            blenderMasks = new BlenderMasks(EditorActivity.centerContainer.getLayoutParams().width, EditorActivity.centerContainer.getLayoutParams().height, editorActivity);
            editorActivity.progressBar.setVisibility(View.VISIBLE);
            Animation rotateAnimation = AnimationUtils.loadAnimation(editorActivity, R.anim.rotate_picture);
            rotateAnimation.setRepeatCount(200);
            editorActivity.progressBar.startAnimation(rotateAnimation);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... voids)
        {
            // The view work is delegated to onProgressUpdate on the UI thread; the background step
            // itself only records the selected URI.
            publishProgress();
            TelmeLix.selectedUri = editorActivity.allUris[1];
            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            blender1.removeAllImages();
            blender1.addImage(URI_FIRST, 1, URI_FIRST);
            blender2.removeAllImages();
            blender2.addImage(URI_SECOND, 1, URI_SECOND);
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            // Runs after the masks were replaced, so a first-time slot setup centres on the new
            // masks' size; blender_2 selects index 1.
            changeBlenderMask(Integer.parseInt(TelmeLix.CURRENT_BLENDER.split("_")[1]) - 1);
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }

        @Override
        protected void onCancelled()
        {
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }
    }

    public boolean changeImageInProgress = false;

    public class InitTask extends AsyncTask<Boolean, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            // Raised until onPostExecute finishes so other code can tell a swap is running.
            changeImageInProgress = true;
            editorActivity.progressBar.setVisibility(View.VISIBLE);
            Animation rotateAnimation = AnimationUtils.loadAnimation(editorActivity, R.anim.rotate_picture);
            rotateAnimation.setRepeatCount(200);
            editorActivity.progressBar.startAnimation(rotateAnimation);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... voids)
        {

            // The last image of each area is moved into the other, leaving one image per area.
            BlenderArea.Img fisrtImg = blender1.getLastImage();
            BlenderArea.Img secondImg = blender2.getLastImage();

            blender2.images.clear();
            blender2.images.add(fisrtImg);

            blender1.images.clear();
            blender1.images.add(secondImg);

            // URIs and filter positions are swapped together so each stays paired with its image.
            Uri pomUri = URI_FIRST;
            URI_FIRST = URI_SECOND;
            URI_SECOND = pomUri;

            int tmpPos = BlenderEditorActivity.filterPositionFirst;
            BlenderEditorActivity.filterPositionFirst = BlenderEditorActivity.filterPositionSecond;
            BlenderEditorActivity.filterPositionSecond = tmpPos;

            // The selected URI follows the image selection; any selection other than the first
            // image, the blender included, picks the second.
            if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_FIRST_IMAGE)
                TelmeLix.selectedUri = URI_FIRST;
            else TelmeLix.selectedUri = URI_SECOND;

            return true;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            // The mask is redrawn at its stored centre and both areas repainted, since the images
            // under it changed.
            haveChanges = false;

            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();

            blender2.setFinalMask(changeBlender(-1, -1));
            blender2.invalidate();
            blender1.invalidate();

            changeImageInProgress = false;

        }

        @Override
        protected void onCancelled()
        {
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }
    }

    /**
     * ********************************************************************************************************
     * Touch Part********************************************************************************************************
     */

    private float mX, mY;

    public View.OnTouchListener onClickListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Touches are clamped to the view, e.g. width 500 turns x 520 into 500 and x -3 into
            // 0.
            x = event.getX() < 0 ? 0 : event.getX() > view.getWidth() ? view.getWidth() : event.getX();
            y = event.getY() < 0 ? 0 : event.getY() > view.getHeight() ? view.getHeight() : event.getY();

            // Outside the blender main type events are consumed but ignored, as the listener
            // always returns true.
            if (currentMainType == TelmeLix.BLENDER)
            {
                // The detector sees each event before the switch so onScale can set isScale and
                // dontMove first.
                mScaleDetector.onTouchEvent(event);
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        anyFingerUp = false;

                        if (!dontMove)
                        {

                            currentScale = 1.0f;
                            if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER)
                            {
                                firstTouchX = x;
                                firstTouchY = y;
                            }

                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (!dontMove)
                        {

                            if (BlenderEditorActivity.WHAT_IS_SELECTED != TelmeLix.BLENDER_SELECT_BLENDER)
                                return true;
                            // A centre of 0 is treated as unset and moved to the middle of the
                            // mask area.
                            if (currentX == 0)
                            {
                                currentX = blenderMasks.width / 2;
                                currentY = blenderMasks.height / 2;
                            }
                            // The first move after a pinch only clears isScale, so the mask does
                            // not jump to the remaining finger.
                            if (!isScale)
                            {
                                if (dontMove)
                                {
                                    firstTouchX = x;
                                    firstTouchY = y;
                                    dontMove = false;
                                }
                                // New centre is start centre plus finger delta, e.g. currentX 400,
                                // firstTouchX 100, x 160 gives 460.
                                blender2.setFinalMask(changeBlender(currentX + x - firstTouchX, currentY + y - firstTouchY));
                                blender2.invalidate();


                                // When the masks report overscroll, the start centre is reset just
                                // inside the limit and the anchor moved to the finger, so further
                                // dragging is measured from the edge, e.g. minX 50, mX 40 gives
                                // currentX 51.
                                if (blenderMasks.isOverscrole)
                                {
                                    if (blenderMasks.minX >= mX)
                                    {
                                        currentX = blenderMasks.minX + 1;
                                        firstTouchX = x;
                                    } else if (blenderMasks.maxX <= mX)
                                    {
                                        currentX = blenderMasks.maxX - 1;
                                        firstTouchX = x;
                                    }

                                    if (blenderMasks.minY >= mY)
                                    {
                                        currentY = blenderMasks.minY + 1;
                                        firstTouchY = y;
                                    } else if (blenderMasks.maxY <= mY)
                                    {
                                        currentY = blenderMasks.maxY - 1;
                                        firstTouchY = y;
                                    }

                                }

                            } else isScale = false;
                        }
                        break;
                    // Ending a drag commits the drawn centre and live scale, and scales the step
                    // width, so the next gesture starts from here.
                    case MotionEvent.ACTION_UP:

                        if (haveChanges)
                            haveChanges = false;
                        if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER)
                        {
                            if (!dontMove)
                            {
                                blenderMasks.widthForStep = (int) ((float) blenderMasks.width * blenderMasks.lastScale);
                                currentX = mX;
                                currentY = mY;
                                scaleBlender = currentScaleBlender;
                            }
                        } else
                        {
                            firstFingerUp = true;
                            currentScale = 1 / 1f;
                        }
                        // Cleared so the next gesture can drag again.
                        dontMove = false;

                        break;
                    // When the first pointer lifts, the state is committed and dragging blocked so
                    // the remaining finger does not move the mask relative to an anchor set by
                    // another finger.
                    case MotionEvent.ACTION_POINTER_UP:
                        if (event.getActionIndex() == 0)
                        {

                            firstFingerUp = true;
                            dontMove = true;

                            if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER)
                            {
                                blenderMasks.widthForStep = (int) ((float) blenderMasks.width * blenderMasks.lastScale);
                                currentX = mX;
                                currentY = mY;
                                scaleBlender = currentScaleBlender;
                            }

                        }

                        // Any lifting pointer commits the live scale so the next pinch multiplies
                        // from it.
                        scaleBlender = currentScaleBlender;
                        anyFingerUp = true;
                        break;
                }
            }
            return true;
        }

    };


    float scaleFactor;
    private ScaleGestureDetector mScaleDetector;
    boolean isScale = false;
    boolean dontMove = false, firstFingerUp = false, anyFingerUp = false;

    /**
     * Clears both work areas, recycles the last mask bitmap and drops the saved slots so the next
     * changeBlenderMask rebuilds them at the centre.
     */
    public void onStop()
    {
        if (blender1 != null)
            blender1.clearWorkArea();
        if (blender2 != null)
            blender2.clearWorkArea();

        if (pomBM != null)
        {
            pomBM.recycle();
            pomBM = null;
        }
        lastBlenderX = null;
        lastBlenderY = null;
        lastBlenderScale = null;

        if (blenderMasks != null)
            blenderMasks.onStop();

    }

}
