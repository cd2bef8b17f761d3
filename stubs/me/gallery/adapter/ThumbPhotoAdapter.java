// Stand-in for the me.gallery library's ThumbPhotoAdapter: only its two listener interfaces, which the
// grid (views.CustomPickPhotoView) calls on its Context when that Context implements them.
package me.gallery.adapter;

public class ThumbPhotoAdapter {

    public interface IItemsListener {
        void itemSelected(Object item);

        void itemDeselected(Object item);

        void itemSingleClicked(Object item);

        void itemNumOverflow(Object item);

        void itemClick(Object item);

        void dataReady();

        void allSelected();

        void allSelectedFromResources();

        void allSelectedFromGallery();

        void itemMaxReached(Object item);
    }

    public interface ICustomComponentListener {
        void onCustomComponentClicked(int index);
    }
}
