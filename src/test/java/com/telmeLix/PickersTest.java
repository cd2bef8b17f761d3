/*
 * Calls Resources directly, with no activity, to check the lists that the pick dialogs are built
 * from. The FILTER entries are rendered through GPUImage into thumbnails: the original, grey and
 * blurred. The FRAME entries depend on the static TelmeLix.CURRENT_ASPECT, and the BLENDER_CHOSE
 * entries must come out in numeric order.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    // FILTER: the photo as it is, grey, blurred; each a new bitmap (the editors recycle the one they give)
    @Test
    public void filterListGivesOriginalGreyAndBlurred() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = TestDevice.stripes(100, 100, Color.RED, Color.BLUE);
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(photo);
        Resources resources = new Resources();
        // getSourcePhotos supplies the FILTER entries, and populateBitmapArrayByTypeForAdapter
        // renders one bitmap per entry through gpuImage.
        ArrayList<Bitmap> thumbs = resources.populateBitmapArrayByTypeForAdapter(
                resources.getSourcePhotos(TelmeLix.FILTER, context, true), TelmeLix.FILTER, gpuImage);

        assertEquals(3, thumbs.size());
        assertNotSame(photo, thumbs.get(0));
        // On two 50 pixel stripes, x 49 is the last red column before the border at 50.
        assertEquals(Color.RED, thumbs.get(0).getPixel(49, 50));
        int grey = thumbs.get(1).getPixel(10, 50);
        // Equal channels mean grey, and the non-zero check rules out black.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey) && Color.red(grey) > 0);
        int edge = thumbs.get(2).getPixel(49, 50);
        // At the border the blur mixes red into blue, so both channels are present.
        assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);
        // At x 5, far from the border, the blur leaves pure red.
        assertEquals(Color.RED, thumbs.get(2).getPixel(5, 50));
        // The source photo is left as it was.
        assertEquals(Color.RED, photo.getPixel(49, 50));
    }

    // FRAME lists the frames of the current aspect; numbered lists go by number (blender_10 after blender_9)
    @Test
    public void framesOfCurrentAspectAndNumberedListsInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // The aspect is static, and only the frames named for 4_3 should be listed.
        TelmeLix.CURRENT_ASPECT = "4:3";
        ArrayList<CustomGridInfo> frames = new Resources().getSourcePhotos(TelmeLix.FRAME, context, true);
        assertEquals(3, frames.size());
        assertEquals("no_frame", frames.get(0).value);
        assertEquals("frame_default_4_3_1", frames.get(1).value);
        assertEquals("frame_pattern_4_3_1", frames.get(2).value);
        assertEquals(1, frames.get(2).redniBroj);

        ArrayList<CustomGridInfo> blenders = new Resources().getSourcePhotos(TelmeLix.BLENDER_CHOSE, context, true);
        assertEquals(20, blenders.size());
        // Index i must hold blender_(i+1) with redniBroj i+1.
        for (int i = 0; i < blenders.size(); i++) {
            assertEquals("blender_" + (i + 1), blenders.get(i).resourceName);
            assertEquals(i + 1, blenders.get(i).redniBroj);
        }
    }
}
