/*
 * Runs a picture-in-picture editor: a full-size background area and a smaller inset area sit
 * inside a frame built from a "pip_N" overlay drawable and a "pip_N_mask" drawable. onCreate scans
 * drawables named with the "pip_" prefix to count the frames, and firstInitWindow sets up the
 * first frame that has both drawables. It uses PiPController to measure the mask border, then pads
 * the mask layout and sizes the inset to fit. The static TelmeLix.CURRENT_PIP holds the frame
 * index; the previous and next buttons change it, and ChangeTask then reloads the mask, the
 * overlay and the inset size. Gallery results replace the background or inset image, and
 * setImageWithFilter filters the selected area from its saved unfiltered bitmap.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageBoxBlurFilter;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.mirror.MaskableFrameLayout;
import com.telmeLix.helpers.pip.PiPController;
import com.telmeLix.helpers.pip.PipAreaView;
import com.telmeLix.models.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class PipEditorActivity extends EditorActivity {

	/**
	 * Created in firstInitWindow and reused by ChangeTask; its width, height and mask bitmap turn
	 * mask border points into pixel padding.
	 */
	PiPController piPController;
	MaskableFrameLayout maskableMask;
	ImageView topImage;
	/**
	 * Copied from centerContainer's layout params, so it holds the explicit pixel size set on that
	 * layout, not a measured size.
	 */
	int width;
	int height;
	/**
	 * Filled by listRaw alongside resources, so names.get(i) is the drawable name for
	 * resources.get(i).
	 */
	public ArrayList<String> names;
	public ArrayList<Integer> resources;
	/**
	 * Passed to both area views' init; a picked inset image replaces the whole list, so later
	 * frame changes reload only that image.
	 */
	ArrayList<Uri> imagesUris = new ArrayList<Uri>();
	LinearLayout pipLayout;
	ImageView pipOption1,pipOption2,pipOption3;
	/**
	 * Half the number of "pip_" drawables, because each frame index contributes two of them, for
	 * example 10 drawables (pip_1 to pip_5 plus their masks) give 5 frames.
	 */
	public int numberOfPip;
	public RelativeLayout pipContainer;
	public PipAreaView backgroundPip;
	public PipAreaView pip;

	/**
	 * Shared by all three option icons; populatePipOptions tells them apart by view id.
	 */
	View.OnClickListener pipClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			populatePipOptions(v);
		}
	};

	/**
	 * Resets all three option icons to their unselected drawables, then highlights the clicked one
	 * and rebuilds tool slots 1 to 3. Option 1 gives frame navigation (previous, next, choose)
	 * with weight sum 3. Options 2 and 3 give filter and change-image buttons for the background
	 * or the inset, with weight sum 2 and slot 3 hidden.
	 */
	public void populatePipOptions(View v){

		pipOption1.setImageResource(getResources().getIdentifier("icon_picture_in_picture", "drawable",
				getPackageName()));
		pipOption2.setImageResource(getResources().getIdentifier("icon_picture_in_picture2", "drawable",
				getPackageName()));
		pipOption3.setImageResource(getResources().getIdentifier("icon_picture_in_picture3", "drawable",
				getPackageName()));
		
		switch (v.getId()) {
		case R.id.pipOption1:
			// openDialog runs only when the frame chooser was already the selected state before
			// this click.
			if(WHAT_IS_SELECTED == TelmeLix.PIP_CHOSE){
				openDialog(TelmeLix.PIP_CHOSE,false);
			}
			pipOption1.setImageResource(getResources().getIdentifier("icon_picture_in_picture_sel", "drawable",
					getPackageName()));
			getImageViewByNumber(1,false).setImageResource(getResources().getIdentifier("previous_btn",
					"drawable", getPackageName()));
			getImageViewByNumber(1,false).setTag(TelmeLix.PIP_PREVIOUS);
			getImageViewByNumber(1,false).setVisibility(View.VISIBLE);
			// Alpha is only lowered here, at the first frame; raising it back is left to
			// refreshPipIfExist and the navigation handlers.
			if(TelmeLix.CURRENT_PIP==1){
				getImageViewByNumber(1,false).setAlpha(0.5f);
			}
			getImageViewByNumber(2,false).setImageResource(getResources().getIdentifier("next_btn",
					"drawable", getPackageName()));
			getImageViewByNumber(2,false).setTag(TelmeLix.PIP_NEXT);
			getImageViewByNumber(2,false).setVisibility(View.VISIBLE);
			if(TelmeLix.CURRENT_PIP==numberOfPip){
				getImageViewByNumber(2,false).setAlpha(0.5f);
			}
			
			getImageViewByNumber(3,false).setImageResource(getResources().getIdentifier("icon_edit",
					"drawable", getPackageName()));
			getImageViewByNumber(3,false).setTag(TelmeLix.PIP_CHOSE);
			getImageViewByNumber(3,false).setVisibility(View.VISIBLE);
			toolMenuLayout.setWeightSum(3);
			WHAT_IS_SELECTED = TelmeLix.PIP_CHOSE;
			notifyWhatIsSelectChange(WHAT_IS_SELECTED);
			break;
		case R.id.pipOption2:
			pipOption2.setImageResource(getResources().getIdentifier("icon_picture_in_picture2_sel", "drawable",
					getPackageName()));
			toolMenuLayout.setWeightSum(2);
			
			getImageViewByNumber(1,false).setImageResource(getResources().getIdentifier("icon_filter",
					"drawable", getPackageName()));
			getImageViewByNumber(1,false).setTag(TelmeLix.FILTER);
			getImageViewByNumber(1,false).setVisibility(View.VISIBLE);
			// Slot 1 may still be dimmed from its earlier use as the previous button, so full
			// alpha is restored.
			getImageViewByNumber(1,false).setAlpha(1f);

			getImageViewByNumber(3,false).setVisibility(View.GONE);

			getImageViewByNumber(2,false).setImageResource(getResources().getIdentifier("icon_edit",
					"drawable", getPackageName()));
			getImageViewByNumber(2,false).setTag(TelmeLix.PIP_CHANGE_BACKGROUND);
			getImageViewByNumber(2,false).setVisibility(View.VISIBLE);
			getImageViewByNumber(2,false).setAlpha(1f);
			selectBackground = true;
			WHAT_IS_SELECTED = TelmeLix.PIP_BACKGROUND;
			notifyWhatIsSelectChange(WHAT_IS_SELECTED);
			// Records the background's current image URI in the shared TelmeLix.selectedUri so it
			// matches the area now being edited.
			TelmeLix.selectedUri = backgroundPip.getLastImage().uri;
			break;
		case R.id.pipOption3:
			pipOption3.setImageResource(getResources().getIdentifier("icon_picture_in_picture3_sel", "drawable",
					getPackageName()));
			toolMenuLayout.setWeightSum(2);
			
			getImageViewByNumber(1,false).setImageResource(getResources().getIdentifier("icon_filter",
					"drawable", getPackageName()));
			getImageViewByNumber(1,false).setTag(TelmeLix.FILTER);
			getImageViewByNumber(1,false).setVisibility(View.VISIBLE);
			getImageViewByNumber(1,false).setAlpha(1f);
			
			getImageViewByNumber(3,false).setVisibility(View.GONE);
			
			getImageViewByNumber(2,false).setImageResource(getResources().getIdentifier("icon_edit",
					"drawable", getPackageName()));
			getImageViewByNumber(2,false).setTag(TelmeLix.PIP_CHANGE_PIP);
			getImageViewByNumber(2,false).setVisibility(View.VISIBLE);
			getImageViewByNumber(2,false).setAlpha(1f);
			selectBackground = false;
			WHAT_IS_SELECTED = TelmeLix.PIP_PIP;
			notifyWhatIsSelectChange(WHAT_IS_SELECTED);
			// Same as option 2, but for the inset area's image.
			TelmeLix.selectedUri = pip.getLastImage().uri;
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the value is already in place while the base class creates
		// the screen.
		displayLayout=R.layout.activity_pip_editor;
		super.onCreate(savedInstanceState);
		// listRaw must run first: numberOfPip depends on resources, and populatePip uses
		// numberOfPip to dim the next button.
		listRaw("pip_", getApplicationContext());
		numberOfPip = resources.size()/2;
		populatePip();
	}

	/**
	 * Reflects over the generated R.drawable fields, keeps those whose names start with startFrom,
	 * and resolves each id by name with getIdentifier. The lists follow the field order that
	 * getFields returns.
	 */
	public void listRaw(String startFrom, Context appContext) {
		Class<R.drawable> res=R.drawable.class;
		Field[] drawables=res.getFields();
		String drawableType="drawable";
		String drawableString;
		// The old lists are cleared and then replaced by new ones, so a second call does not keep
		// entries from the first.
		if(resources!= null) resources.clear();
		resources = new ArrayList<Integer>();
		if(names!= null) names.clear();
		names = new ArrayList<String>();

		for (Field f : drawables) {
			if(f.getName().startsWith(startFrom)){   
				drawableString=drawables[0].getGenericType().toString();
				int _id= appContext.getResources().getIdentifier(f.getName(), drawableType,appContext.getPackageName());
				names.add(f.getName());
				resources.add(_id);
			}
		}
	}

	@Override
	public void initView() {
		pipContainer = (RelativeLayout) findViewById(R.id.pipContainer);
		backgroundPip = (PipAreaView) findViewById(R.id.backgroundPip);
		backgroundPip.setEditorActivity(this);
		pip = (PipAreaView) findViewById(R.id.pip);
		// The inset stays hidden until firstInitWindow has sized it to a frame.
		pip.setVisibility(View.GONE);
		maskableMask = (MaskableFrameLayout) findViewById(R.id.maskableMask);
		topImage = (ImageView) findViewById(R.id.topImage);
		
		
		pipLayout = (LinearLayout) findViewById(R.id.pipLayout);
		pipOption1 = (ImageView) findViewById(R.id.pipOption1);
		pipOption1.setOnClickListener(pipClickListener);
		pipOption2 = (ImageView) findViewById(R.id.pipOption2);
		pipOption2.setOnClickListener(pipClickListener);
		pipOption3 = (ImageView) findViewById(R.id.pipOption3);
		pipOption3.setOnClickListener(pipClickListener);
		// These are statics, so they outlive any one activity; they are reset here so a new editor
		// starts with no inset filter.
		pip_filter = null;
		filterPosition = -1;
		super.initView();
	}

	@Override
	public void firstInitWindow() {
		// Starts at the current CURRENT_PIP and moves forward until a frame has both its mask and
		// its overlay. For example, if pip_3_mask is missing, index 3 becomes 4, and setup uses 4
		// if both of its drawables exist. The do-while body runs at least once. If no index up to
		// numberOfPip qualifies, nothing is set up and the progress bar stays visible.
		do {
			if (getResources().getIdentifier("pip_"+TelmeLix.CURRENT_PIP+"_mask", "drawable",
					getPackageName()) != 0
					&& getResources().getIdentifier("pip_"+TelmeLix.CURRENT_PIP, "drawable", getPackageName()) != 0) {// lets check if drawable exist

				int maskRecourceId = getResources().getIdentifier(
						"pip_"+TelmeLix.CURRENT_PIP+"_mask", "drawable", getPackageName());
				maskableMask.setMask(maskRecourceId);

				int topImageResourceId = getResources().getIdentifier("pip_"+TelmeLix.CURRENT_PIP,
						"drawable", getPackageName());
				Glide.with(PipEditorActivity.this).load(topImageResourceId).into(topImage);

				width = centerContainer.getLayoutParams().width;
				height = centerContainer.getLayoutParams().height;
				piPController = new PiPController(PipEditorActivity.this,width
						,height,scale);// we send width and height to
				// controler, so we can
				// get wanted border from
				// mask

				int maskRecourceIds = getResources().getIdentifier(
						"pip_"+TelmeLix.CURRENT_PIP+"_mask", "drawable", getPackageName());
				// The border holds left, top, right and bottom in mask-bitmap pixels: indices 0
				// and 2 are scaled by width over mask width, 1 and 3 by height. With a mask 500
				// wide, a controller width of 1000, left 100 and right 400, the padding is 200 on
				// the left and 1000-800=200 on the right. Multiplying before the integer division
				// keeps precision.
				int[] border = piPController.getMaskBorder(maskRecourceIds);// lets
				// get
				// two
				// points
				// from
				// mask.
				// that
				// points
				// help
				// us
				// calculate
				// center
				// container
				// (usable
				// view)
				// for
				// pip

				maskableMask.setPadding(border[0] * piPController.width
						/ piPController.mask.getWidth(), border[1]
								* piPController.height
								/ piPController.mask.getHeight(),
								piPController.width
								- border[2]
										* piPController.width
										/ piPController.mask.getWidth(),
										piPController.height
										- border[3]
												* piPController.height
												/ piPController.mask.getHeight());// here
				// we
				// set
				// centerContainer
				// fro
				// pip

				pip.setVisibility(View.VISIBLE);
				pip.setEditorActivity(PipEditorActivity.this);
				// Scaled right edge minus scaled left edge, so the inset is as wide as the padded
				// opening (600 in the example above).
				pip.setCenterContainerWidth(border[2] * piPController.width
						/ piPController.mask.getWidth()- border[0] * piPController.width
								/ piPController.mask.getWidth());
				pip.setCenterContainerHeight(border[3] * piPController.height
						/ piPController.mask.getHeight()- border[1] * piPController.height
								/ piPController.mask.getHeight());
				// The background area covers the whole container, not just the mask opening.
				backgroundPip.setCenterContainerHeight(height);
				backgroundPip.setCenterContainerWidth(width);

				// Appends rather than replaces, so entries already in imagesUris are kept.
				Collections.addAll(imagesUris, allUris);

				// Set before init so the background area is initialised as the background.
				backgroundPip.backgroundView = true;
				backgroundPip.init(imagesUris, null);
				pip.init(imagesUris, null);
				progressBar.setVisibility(View.GONE);
				progressBar.clearAnimation();
				// Stops the search at the first usable frame, leaving CURRENT_PIP on it.
				break;
			}else{
				TelmeLix.CURRENT_PIP++;
			}
		} while ( TelmeLix.CURRENT_PIP <= numberOfPip);
	}

	@Override
	public boolean checkIfSpecificTypeIsSelect() {
		// Rebuilds the PIP toolbar and reports true only when Constants enables pip and PIP is the
		// current main type.
		if(Constants.getInstance(getApplicationContext()).isPip() && currentMainType==TelmeLix.PIP){
			populatePip();
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void clearSpecificLayout() {
		pipLayout.setVisibility(View.GONE);
		super.clearSpecificLayout();
	}

	/**
	 * Makes PIP the main type, highlights option 1 and sets up the frame navigation buttons. It
	 * matches option 1 in populatePipOptions, but the selected state becomes PIP rather than
	 * PIP_CHOSE.
	 */
	public void populatePip() {
		toolMenuLayout.setVisibility(View.VISIBLE);
		currentMainType = TelmeLix.PIP;
		changeMainType(currentMainType);
		pipOption1.setImageResource(getResources().getIdentifier("icon_picture_in_picture_sel", "drawable",
				getPackageName()));
		pipOption2.setImageResource(getResources().getIdentifier("icon_picture_in_picture2", "drawable",
				getPackageName()));
		pipOption3.setImageResource(getResources().getIdentifier("icon_picture_in_picture3", "drawable",
				getPackageName()));
		refreshAlloptions(TelmeLix.PIP);
		pipLayout.setVisibility(View.VISIBLE);
		WHAT_IS_SELECTED = TelmeLix.PIP;
		notifyWhatIsSelectChange(WHAT_IS_SELECTED);
		// A 20 px left inset for the option row.
		pipLayout.setPadding(20, 0, 0, 0);

		getImageViewByNumber(1,false).setImageResource(getResources().getIdentifier("previous_btn",
				"drawable", getPackageName()));
		getImageViewByNumber(1,false).setTag(TelmeLix.PIP_PREVIOUS);
		getImageViewByNumber(1,false).setVisibility(View.VISIBLE);
		if(TelmeLix.CURRENT_PIP==1){
			getImageViewByNumber(1,false).setAlpha(0.5f);
		}
		getImageViewByNumber(2,false).setImageResource(getResources().getIdentifier("next_btn",
				"drawable", getPackageName()));
		getImageViewByNumber(2,false).setTag(TelmeLix.PIP_NEXT);
		getImageViewByNumber(2,false).setVisibility(View.VISIBLE);
		if(TelmeLix.CURRENT_PIP==numberOfPip){
			getImageViewByNumber(2,false).setAlpha(0.5f);
		}

		getImageViewByNumber(3,false).setImageResource(getResources().getIdentifier("icon_edit",
				"drawable", getPackageName()));
		getImageViewByNumber(3,false).setTag(TelmeLix.PIP_CHOSE);
		getImageViewByNumber(3,false).setVisibility(View.VISIBLE);
		toolMenuLayout.setWeightSum(3);
	}

	@Override
	public void visibilityToGone() {
		pipLayout.setVisibility(View.GONE);
	}

	@Override
	public void selectSpecificType() {
		populatePip();
	}

	@Override
	public void clickedOnSomethingElse(View v, int id){
		// Looks up the tapped view again by its id; each branch dispatches on the type id given by
		// the caller.
		ImageView icon = (ImageView) findViewById(v.getId());
		if(id==TelmeLix.PIP){
			refreshAlloptions(id);
			toolMenuLayout.setWeightSum(6);
			icon.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable",
					getPackageName()));
			currentMainType = id;
			changeMainType(currentMainType);
			// A second tap on PIP while it is already the main type opens the chooser and selects
			// option 1. populatePip still runs after that and sets WHAT_IS_SELECTED back to PIP.
			if(previousMainType == currentMainType){
				openDialog(TelmeLix.PIP_CHOSE,false);
				populatePipOptions(findViewById(R.id.pipOption1));
			}
			populatePip();
		}else if (id==TelmeLix.PIP_CHANGE_BACKGROUND){
			Intent intent = new Intent(PipEditorActivity.this, MirrorGallery.class);
			intent.putExtra("startNewActivity", false);
			// The static limit makes the gallery allow one image; the request code tells
			// onActivityResult which area gets it.
			NewMainActivity.CURRENT_MAX_SELECT = 1;
			startActivityForResult(intent, TelmeLix.PIP_CHANGE_BACKGROUND);

		}else if (id==TelmeLix.PIP_CHANGE_PIP){
			Intent intent = new Intent(PipEditorActivity.this, MirrorGallery.class);
			intent.putExtra("startNewActivity", false);
			NewMainActivity.CURRENT_MAX_SELECT = 1;
			startActivityForResult(intent, TelmeLix.PIP_CHANGE_PIP);
		}else if (id==TelmeLix.PIP_PREVIOUS){
			// Guard at the first frame so CURRENT_PIP never drops below 1.
			if(TelmeLix.CURRENT_PIP==1) return;
			TelmeLix.CURRENT_PIP--;
			changePip();
			getImageViewByTypeInTag(TelmeLix.PIP_NEXT,false).setAlpha(1f);
			if(TelmeLix.CURRENT_PIP==1) currentImage.setAlpha(0.5f);
		}else if (id==TelmeLix.PIP_NEXT){
			// With 5 frames and CURRENT_PIP 4, the index becomes 5 and changePip runs. The
			// previous button goes back to full alpha, and because 5 is the last frame,
			// currentImage is dimmed.
			if(TelmeLix.CURRENT_PIP==numberOfPip) return;
			TelmeLix.CURRENT_PIP++;
			changePip();
			getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS,false).setAlpha(1f);
			if(TelmeLix.CURRENT_PIP==numberOfPip) currentImage.setAlpha(0.5f);
		}else if(id== TelmeLix.PIP_CHOSE){
			openDialog(TelmeLix.PIP_CHOSE,false);
			populatePipOptions(findViewById(R.id.pipOption1));
		}
	}

	@Override
	protected void refreshPipIfExist(int id) {
		// Recomputes both navigation button alphas from CURRENT_PIP, dimming next at the last
		// frame and previous at the first.
		if(id == TelmeLix.PIP_CHOSE){
			if(TelmeLix.CURRENT_PIP==numberOfPip){
				getImageViewByTypeInTag(TelmeLix.PIP_NEXT,false).setAlpha(0.5f);
			}else{
				getImageViewByTypeInTag(TelmeLix.PIP_NEXT,false).setAlpha(1f);
			}
			if(TelmeLix.CURRENT_PIP==1) {
				getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS,false).setAlpha(0.5f);
			}else{
				getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS,false).setAlpha(1f);
			}
		}
	}

	/**
	 * Set when a new background arrives, so that the next setImageWithFilter stores the blurred
	 * result as the unfiltered base instead of the raw photo.
	 */
	boolean newBackgroundImage =false;
	/**
	 * Static filter state shared across instances; a newly picked inset image resets it.
	 */
	public static int filterPosition = -1;
	public static GPUImageFilter pip_filter;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK with an "all_uris_string" array; just the first URI is used,
		// matching the one-image gallery limit.
		if (resultCode == Activity.RESULT_OK){
			String[] result = data.getStringArrayExtra("all_uris_string");
			if (result != null) {
				ArrayList<Uri> all_uris = new ArrayList<Uri>();
				for (String s_uri : result) {
					all_uris.add(Uri.parse(s_uri));
				}
				if(requestCode==TelmeLix.PIP_CHANGE_BACKGROUND){
					backgroundPip.getLastImage().reloadImage(all_uris.get(0));
					TelmeLix.selectedUri = all_uris.get(0);
					newBackgroundImage = true;
					// This reaches the background branch of setImageWithFilter only while
					// WHAT_IS_SELECTED is PIP_BACKGROUND, the state that option 2 sets before
					// showing the change button.
					setImageWithFilter(getApplicationContext(),new GPUImageBoxBlurFilter(),20);
					backgroundPip.invalidate();
				}else if(requestCode==TelmeLix.PIP_CHANGE_PIP){
					PipAreaView.Img lastImage = pip.getLastImage();
					lastImage.reloadImage(all_uris.get(0));
					TelmeLix.selectedUri = all_uris.get(0);
					// The new inset image starts unfiltered, so its filter position and the shared
					// pip_filter are cleared.
					lastImage.filterPosition = -1;
					pip_filter =null;
					// Leaves only the new image, so the next ChangeTask init reloads it in the new
					// frame.
					imagesUris.clear();
					imagesUris.add(all_uris.get(0));
					pip.invalidate();
				}
			}
		}
	}

	@Override
	public void setImageWithFilter(Context context, GPUImageFilter filter,int filterPosition){
		if(WHAT_IS_SELECTED==TelmeLix.PIP_BACKGROUND){
			backgroundPip.selectLastImageByType(1);
			if(backgroundPip.isImageSelected()){
				if(backgroundPip.getSelectedImage().resourceType==1 && backgroundPip.getSelectedImage().b!=null){ // a photo that did not decode has nothing to filter
					PipAreaView.Img selectedImage = backgroundPip.getSelectedImage();
					Bitmap transformedBitmap =null;
					// On the first filter for an image, the current bitmap is both the source and,
					// unless a new background is pending, the saved original.
					if(selectedImage.nativeBitmap ==null) {
						transformedBitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);
						if(newBackgroundImage==false)
							selectedImage.nativeBitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);//save native bitmap
					}else{
						transformedBitmap = selectedImage.nativeBitmap.copy(selectedImage.nativeBitmap.getConfig(), true);
					}
					PipAreaView.lookAtLastValues = true;
					GPUImage mGPUImage = new GPUImage(context);

					// A new GPUImage and GL surface view are made on every call.
					mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
					mGPUImage.setImage(transformedBitmap);
					mGPUImage.setFilter(filter);
					selectedImage.b =mGPUImage.getBitmapWithFilterApplied();
					// For a newly picked background, the blurred output becomes the base for later
					// filters; the flag is then cleared so this happens once.
					if(newBackgroundImage==true)
						selectedImage.nativeBitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);//save native bitmap
					newBackgroundImage = false;
					selectedImage.drawable = new BitmapDrawable(getResources(),selectedImage.b);
					selectedImage.filterPosition = filterPosition;
					PipEditorActivity.filterPosition = filterPosition;
					backgroundPip.invalidate();
					// transformedBitmap was only the temporary filter input, so it is recycled
					// after the filtered bitmap is produced.
					transformedBitmap.recycle();
				}
			}
		}else{
			// Stored before the checks below, so the shared filter is set even when no inset photo
			// qualifies.
			pip_filter = filter;
			pip.selectLastImageByType(1);
			if(pip.isImageSelected()){
				if(pip.getSelectedImage().resourceType==1 && pip.getSelectedImage().b!=null){
					PipAreaView.Img selectedImage = pip.getSelectedImage();
					Bitmap transformedBitmap =null;
					if(selectedImage.nativeBitmap ==null) {
						transformedBitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);
						// Unlike the background branch, the inset always saves its first bitmap as
						// the original.
						selectedImage.nativeBitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);//save native bitmap
					}else{
						transformedBitmap = selectedImage.nativeBitmap.copy(selectedImage.nativeBitmap.getConfig(), true);
					}
					PipAreaView.lookAtLastValues = true;
					GPUImage mGPUImage = new GPUImage(context);
					
					mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
					mGPUImage.setImage(transformedBitmap);
					mGPUImage.setFilter(filter);
					selectedImage.b =mGPUImage.getBitmapWithFilterApplied();
					selectedImage.drawable = new BitmapDrawable(getResources(),selectedImage.b);
					selectedImage.filterPosition = filterPosition;
					pip.invalidate();
					transformedBitmap.recycle();
				}
			}
		}
	}

	/**
	 * Drops requests while a change is running. From Honeycomb on, the thread-pool executor keeps
	 * the task from queueing behind other AsyncTasks.
	 */
	public void changePip(){
		if(changeInProgress) return;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			new ChangeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
		else
			new ChangeTask().execute((Boolean[])null);
	}
	
	/**
	 * Set in onPreExecute and cleared in onPostExecute or onCancelled, all on the main thread.
	 */
	boolean changeInProgress=false;
	/**
	 * Swaps the displayed frame. onPreExecute hides the mask and overlay and loads the new
	 * drawables. doInBackground only measures the mask border. Progress 10 repads and resizes the
	 * inset, progress 20 reloads its images, and onPostExecute shows everything again.
	 */
	public class ChangeTask extends AsyncTask<Boolean, Integer, Boolean>  {
		int maskResourceId;
		int shapeResourceId;
		int[] borders;
		@Override
		protected void onPreExecute() {
			changeInProgress=true;

			maskableMask.setVisibility(View.INVISIBLE);

			topImage.setVisibility(View.INVISIBLE);
			
			progressBar.setVisibility(View.VISIBLE);
			progressBar.invalidate();
			startAnimationForProgress();
			maskResourceId = getResources().getIdentifier(
					"pip_"+TelmeLix.CURRENT_PIP+"_mask", "drawable", getPackageName());
			shapeResourceId = getResources().getIdentifier("pip_"+TelmeLix.CURRENT_PIP, "drawable", getPackageName());
			maskableMask.setMask(maskResourceId);
			Glide.with(PipEditorActivity.this).load(shapeResourceId).into(topImage);
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Needs the piPController created by firstInitWindow.
			borders = piPController.getMaskBorder(maskResourceId);
			// The two values split the UI work into two steps, handled on the main thread in the
			// order posted.
			publishProgress(10);
			publishProgress(20);
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==10){
				// The same padding formula as firstInitWindow, applied to the new frame's borders.
				maskableMask
				.setPadding(
						borders[0]
								* piPController.width
								/ piPController.mask
										.getWidth(),
										borders[1]
												* piPController.height
												/ piPController.mask
														.getHeight(),
														piPController.width
														- borders[2]
																* piPController.width
																/ piPController.mask
																		.getWidth(),
																		piPController.height
																		- borders[3]
																				* piPController.height
																				/ piPController.mask
																						.getHeight());

				// The inset is cleared before it is resized and given its images again.
				pip.clearPiPAreaView();
				pip.setCenterContainerWidth(
						borders[2]
								* piPController.width
								/ piPController.mask
										.getWidth()
								- borders[0]
										* piPController.width
										/ piPController.mask
												.getWidth());
				pip.setCenterContainerHeight(
						borders[3]
								* piPController.height
								/ piPController.mask.getHeight()
								- borders[1]
										* piPController.height
										/ piPController.mask.getHeight());
			}else if (values[0]==20){

				// Reloads the inset from imagesUris so its images fit the new opening.
				pip.init(imagesUris, null);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			maskableMask.setVisibility(View.VISIBLE);
			topImage.setVisibility(View.VISIBLE);
			progressBar.clearAnimation();
			progressBar.setVisibility(View.GONE);
			changeInProgress=false;
		}
		
		@Override
		protected void onCancelled() {
			// Restores the same visible state as onPostExecute, so a cancelled change does not
			// leave the frame hidden or block later changes.
			maskableMask.setVisibility(View.VISIBLE);
			topImage.setVisibility(View.VISIBLE);
			progressBar.clearAnimation();
			progressBar.setVisibility(View.GONE);
			changeInProgress=false;
		}
	}
	
	@Override
	public void openActivityToAddNewImage() {
		// Sets the shared flag before opening the one-image gallery with request code 1.
		TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
		Intent intent = new Intent(PipEditorActivity.this, PipGallery.class);
		intent.putExtra("startNewActivity", false);
		NewMainActivity.CURRENT_MAX_SELECT = 1;
		startActivityForResult(intent, 1);
	}

	@Override
	public void openActivityOnFinish() {
		// Starts a new gallery flow without waiting for a result.
		Intent intent = new Intent(PipEditorActivity.this, PipGallery.class);
		intent.putExtra("startNewActivity", true);
		NewMainActivity.CURRENT_MAX_SELECT = 1;
		startActivity(intent);
	}
	
	@Override
	protected void stopSelf() {
		// Runs once per memoryClean. It frees both areas and the mask bitmap and nulls the mask so
		// it is not recycled twice, then clears the drawable lists before the base cleanup.
		if(memoryClean) return;
		if (backgroundPip != null) backgroundPip.clearPiPAreaView();
		if (pip != null) pip.clearPiPAreaView();
		 if(piPController!=null)
			 if (piPController.mask != null){ piPController.mask.recycle(); piPController.mask=null;}
		if(names!= null) names.clear();
		if(resources!= null) resources.clear();
		super.stopSelf();
	}
}
