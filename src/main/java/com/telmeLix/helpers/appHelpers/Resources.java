/*
 * Builds the item lists that the pickers show, and then one thumbnail per item. getSourcePhotos
 * chooses items by picker type: filter objects, palette colours, stroke widths, aspect ratios, or
 * numbered drawables found by reflection over R.drawable. It also stores the context it is given.
 * populateBitmapArrayByTypeForAdapter decodes drawable thumbnails with that stored context, so
 * getSourcePhotos must run first. A type that matches no branch gives an empty list.
 */
package com.telmeLix.helpers.appHelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.telmeLix.R;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageBoxBlurFilter;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageGrayscaleFilter;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.models.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;

// The items of the pickers (CustomDialog, CollageBackgroundDialog) and their thumbnails
public class Resources {
    public static boolean isMultiDerivats = true;

    /**
     * Twelve opaque ARGB colours offered by the colour pickers, in display order.
     */
    private static final int[] PALETTE = {0xffffffff, 0xff000000, 0xff808080, 0xffe53935, 0xfffb8c00, 0xfffdd835,
            0xff43a047, 0xff00acc1, 0xff1e88e5, 0xff8e24aa, 0xffd81b60, 0xff6d4c41};
    /**
     * Stroke widths offered by the brush and eraser pickers; each becomes an item's value as a
     * string, and later the size of its thumbnail dot.
     */
    private static final int[] STROKES = {5, 10, 20, 30, 40, 60};

    private Context mContext;

    // "" when this build's settings are complete
    public String checkSettingsConfiguration(Context context) {
        return "";
    }

    public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int resId, int reqWidth, int reqHeight) {
        return ImageHelper.decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
    }

    public ArrayList<CustomGridInfo> getSourcePhotos(int type, Context context, boolean isPalleteSelected) {
        // Stored for listNumbered and for later thumbnail decoding, both of which look drawables
        // up through it.
        mContext = context;
        ArrayList<CustomGridInfo> items = new ArrayList<CustomGridInfo>();
        if (type == TelmeLix.FILTER) {
            // Each filter item carries the filter object itself; its thumbnail is rendered later
            // by applying that filter to a GPUImage.
            GPUImageFilter[] filters = {new GPUImageFilter(), new GPUImageGrayscaleFilter(), new GPUImageBoxBlurFilter()};
            for (GPUImageFilter filter : filters) {
                CustomGridInfo info = new CustomGridInfo();
                info.objectValue = filter;
                items.add(info);
            }
        } else if (type == TelmeLix.ADD || type == TelmeLix.EDIT) {
            items.addAll(listNumbered("sticker_"));
        } else if (type == TelmeLix.FRAME) {
            CustomGridInfo noFrame = new CustomGridInfo();
            noFrame.value = "no_frame";
            noFrame.resource = context.getResources().getIdentifier("no_frame", "drawable", context.getPackageName());
            items.add(noFrame);
            // Falls back to 1:1 when no aspect is set; CURRENT_ASPECT must contain a colon. For
            // example, 4:5 gives the prefixes frame_default_4_5_ and frame_pattern_4_5_, listed
            // after the no-frame item.
            String[] aspect = (TelmeLix.CURRENT_ASPECT != null ? TelmeLix.CURRENT_ASPECT : "1:1").split(":");
            items.addAll(listNumbered("frame_default_" + aspect[0] + "_" + aspect[1] + "_"));
            items.addAll(listNumbered("frame_pattern_" + aspect[0] + "_" + aspect[1] + "_"));
        } else if ((type == TelmeLix.FRAME2 || type == TelmeLix.COLLAGE_BACKGROUND) && !isPalleteSelected) {
            items.addAll(listNumbered("frame_texture_"));
        } else if (type == TelmeLix.BACKGROUND || type == TelmeLix.DRAW_COLOR || type == TelmeLix.COLOR
                || type == TelmeLix.FRAME2 || type == TelmeLix.COLLAGE_BACKGROUND) {
            for (int color : PALETTE) {
                CustomGridInfo info = new CustomGridInfo();
                info.color = color;
                items.add(info);
            }
        } else if (type == TelmeLix.ASPECT) {
            for (String aspect : Constants.getInstance(context).getAspects()) {
                CustomGridInfo info = new CustomGridInfo();
                info.value = aspect;
                // The colon is replaced to form the icon name, so 16:9 looks up icon_aspect_16_9;
                // getIdentifier gives 0 when no such drawable exists.
                info.resource = context.getResources().getIdentifier("icon_aspect_" + aspect.replace(":", "_"), "drawable", context.getPackageName());
                items.add(info);
            }
        } else if (type == TelmeLix.BRUSH || type == TelmeLix.ERASE || type == TelmeLix.SPLASH_DRAW || type == TelmeLix.SPLASH_ERASE) {
            for (int stroke : STROKES) {
                CustomGridInfo info = new CustomGridInfo();
                info.value = String.valueOf(stroke);
                items.add(info);
            }
        } else if (type == TelmeLix.BLENDER_CHOSE) {
            items.addAll(listNumbered("blender_"));
        } else if (type == TelmeLix.MIRROR_CHOSE) {
            items.addAll(listNumbered("mirror_"));
        } else if (type == TelmeLix.PIP_CHOSE) {
            items.addAll(listNumbered("pip_"));
        }
        return items;
    }

    // the drawables named prefix + N, in the order of N: resource, name (value, resourceName) and N (redniBroj)
    private ArrayList<CustomGridInfo> listNumbered(String prefix) {
        ArrayList<CustomGridInfo> items = new ArrayList<CustomGridInfo>();
        // Reflection over the generated R.drawable fields lists every drawable name. A name
        // qualifies only if the prefix is followed by digits alone, so sticker_12 matches the
        // prefix sticker_, but sticker_a and a bare sticker_ do not.
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (name.startsWith(prefix) && name.length() > prefix.length() && name.substring(prefix.length()).matches("[0-9]+")) {
                CustomGridInfo info = new CustomGridInfo();
                info.resource = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
                info.value = name;
                info.resourceName = name;
                info.redniBroj = Integer.parseInt(name.substring(prefix.length()));
                int i = items.size();
                // This is an insertion sort by number, so the order is numeric rather than
                // alphabetic: with 1 and 10 already listed, 2 goes between them. Equal numbers
                // keep field order, because only strictly larger entries are stepped past.
                while (i > 0 && items.get(i - 1).redniBroj > info.redniBroj) {
                    i--;
                }
                items.add(i, info);
            }
        }
        return items;
    }

    /**
     * Returns exactly one entry per item, in the same order, with null where no thumbnail can be
     * made, so the result lines up with the items by index.
     */
    public ArrayList<Bitmap> populateBitmapArrayByTypeForAdapter(ArrayList<CustomGridInfo> infos, int type, GPUImage gpuImage) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (CustomGridInfo info : infos) {
            if (type == TelmeLix.FILTER) {
                Bitmap thumbnail = null;
                // Without a GPUImage, filter items get null thumbnails. The filters are set on the
                // shared GPUImage one after another, so the one left on it afterwards is the last
                // item's.
                if (gpuImage != null) {
                    gpuImage.setFilter((GPUImageFilter) info.objectValue);
                    thumbnail = gpuImage.getBitmapWithFilterApplied();
                }
                bitmaps.add(thumbnail);
            } else if (type == TelmeLix.BRUSH || type == TelmeLix.ERASE || type == TelmeLix.SPLASH_DRAW || type == TelmeLix.SPLASH_ERASE) {
                // a dot as wide as the stroke
                Bitmap dot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(0xff000000);
                // The radius is half the stroke, with the stroke capped at 90 (radius 45) so the
                // dot fits the 100-pixel square: stroke 40 draws radius 20, and stroke 60 draws
                // radius 30.
                new Canvas(dot).drawCircle(50, 50, Math.min(Integer.parseInt(info.value), 90) / 2f, paint);
                bitmaps.add(dot);
            } else if (info.resource != 0 && mContext != null) {
                bitmaps.add(ImageHelper.decodeSampledBitmapFromResource(mContext.getResources(), info.resource, 100, 100));
            } else {
                bitmaps.add(null);
            }
        }
        return bitmaps;
    }
}
