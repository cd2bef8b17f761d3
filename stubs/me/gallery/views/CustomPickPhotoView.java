// Stand-in for the me.gallery library's CustomPickPhotoView: a GridView of the device's MediaStore images
// (newest first, loaded off the UI thread), with the library's selection rules and callbacks.
// Each cell is inflated from the given item layout: its first ImageView shows the photo, its second the mark.
package me.gallery.views;

import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.gallery.PickConfig;
import me.gallery.adapter.ThumbPhotoAdapter;
import me.gallery.model.NativeSettings;
import me.gallery.model.Photo;

public class CustomPickPhotoView extends GridView implements AdapterView.OnItemClickListener {

    public enum TYPE {
        GALLERY_WITH_IMAGES
    }

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private IProgressSetter progressSetter;
    private int itemLayout, pickMode, maxSelected, defaultError, defaultSelected, defaultUnselected;
    private int rowsToNative, rowsToFirstNative;
    private NativeSettings nativeSettings;
    private List<?> nativeAds;
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private ArrayList<Photo> selected = new ArrayList<Photo>();
    private ArrayList<Object> customElements = new ArrayList<Object>();
    private LruCache<Integer, Bitmap> thumbs = new LruCache<Integer, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private AsyncTask<Void, Void, ArrayList<Photo>> loadTask;
    private boolean stopped;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /** paths and useCursor are the library's other sources; the app always asks for the MediaStore */
    public void setup(TYPE type, ArrayList<String> paths, int itemLayout, int span, int pickMode, int maxSelected,
                      boolean useCursor, int defaultError, int defaultSelected, int defaultUnselected,
                      int rowsToNative, int rowsToFirstNative) {
        this.itemLayout = itemLayout;
        this.pickMode = pickMode;
        this.maxSelected = maxSelected;
        this.defaultError = defaultError;
        this.defaultSelected = defaultSelected;
        this.defaultUnselected = defaultUnselected;
        this.rowsToNative = rowsToNative;
        this.rowsToFirstNative = rowsToFirstNative;
        setNumColumns(span);
        setAdapter(adapter);
        setOnItemClickListener(this);
        // the first load starts after the caller's setup is done
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
        this.nativeSettings = nativeSettings;
    }

    public void refreshNativeAds(List<?> nativeAds) {
        this.nativeAds = nativeAds;
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }

    public void insertCustomElements(ArrayList<Object> elements) {
        customElements = new ArrayList<Object>(elements);
        adapter.notifyDataSetChanged();
    }

    /** reloads the photos from the MediaStore, keeping the selection of those still there */
    public void refreshAll() {
        if (stopped)
            return;
        if (loadTask != null)
            loadTask.cancel(false);
        if (progressSetter != null)
            progressSetter.startProgressBar();
        final Context context = getContext().getApplicationContext();
        loadTask = new AsyncTask<Void, Void, ArrayList<Photo>>() {
            @Override
            protected ArrayList<Photo> doInBackground(Void... voids) {
                ArrayList<Photo> result = new ArrayList<Photo>();
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        while (cursor.moveToNext())
                            result.add(new Photo(cursor.getInt(idColumn), dataColumn < 0 ? null : cursor.getString(dataColumn)));
                    }
                } catch (Exception e) {
                    // no readable MediaStore: an empty grid
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<Photo> result) {
                if (stopped)
                    return;
                ArrayList<Photo> stillSelected = new ArrayList<Photo>();
                for (Photo photo : selected) {
                    Photo found = findById(result, photo.getId());
                    if (found != null)
                        stillSelected.add(found);
                }
                photos = result;
                selected = stillSelected;
                adapter.notifyDataSetChanged();
                if (progressSetter != null)
                    progressSetter.stopProgressBar();
            }
        };
        loadTask.execute();
    }

    public List<Photo> getSelectedImages() {
        return new ArrayList<Photo>(selected);
    }

    public ArrayList<Integer> getSelectedImagesIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Photo photo : selected)
            ids.add(photo.getId());
        return ids;
    }

    public void deselectAll() {
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    /** selects the photo named by a MediaStore content uri or a file path, as a tap would */
    public void select(String path) {
        Photo photo = null;
        Uri uri = Uri.parse(path);
        if ("content".equals(uri.getScheme())) {
            if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                try {
                    photo = findById(photos, (int) ContentUris.parseId(uri));
                } catch (Exception ignore) {
                }
            }
        } else {
            String file = "file".equals(uri.getScheme()) ? uri.getPath() : path;
            for (Photo p : photos)
                if (file.equals(p.getPath()))
                    photo = p;
        }
        if (photo != null && findById(selected, photo.getId()) == null)
            tap(photo);
    }

    /** deselects the photo named by a MediaStore content uri, as a tap would */
    public void deselect(String path) {
        Photo photo = findById(selected, (int) ContentUris.parseId(Uri.parse(path)));
        if (photo != null)
            tap(photo);
    }

    public void stop() {
        stopped = true;
        if (loadTask != null)
            loadTask.cancel(false);
        thumbs.evictAll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        if (item instanceof Photo) {
            tap((Photo) item);
        } else if (host() instanceof ThumbPhotoAdapter.ICustomComponentListener) {
            ((ThumbPhotoAdapter.ICustomComponentListener) host()).onCustomComponentClicked(position);
        }
    }

    private void tap(Photo photo) {
        ThumbPhotoAdapter.IItemsListener listener = host() instanceof ThumbPhotoAdapter.IItemsListener
                ? (ThumbPhotoAdapter.IItemsListener) host() : null;
        Photo already = findById(selected, photo.getId());
        if (pickMode == PickConfig.MODE_SINGLE_PICK) {
            selected.clear();
            selected.add(photo);
            adapter.notifyDataSetChanged();
            if (listener != null)
                listener.itemSingleClicked(photo);
        } else if (already != null) {
            selected.remove(already);
            adapter.notifyDataSetChanged();
            if (listener != null)
                listener.itemDeselected(photo);
        } else if (selected.size() >= maxSelected) {
            if (listener != null)
                listener.itemNumOverflow(photo);
        } else {
            selected.add(photo);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.itemSelected(photo);
                if (selected.size() == maxSelected)
                    listener.itemMaxReached(photo);
            }
        }
    }

    private Object host() {
        Context context = getContext();
        while (!(context instanceof ThumbPhotoAdapter.IItemsListener) && context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() != null)
            context = ((ContextWrapper) context).getBaseContext();
        return context;
    }

    private static Photo findById(List<Photo> list, int id) {
        for (Photo photo : list)
            if (photo.getId() == id)
                return photo;
        return null;
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return customElements.size() + photos.size();
        }

        @Override
        public Object getItem(int position) {
            return position < customElements.size() ? customElements.get(position)
                    : photos.get(position - customElements.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
            int side = getColumnWidth();
            if (side > 0)
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
            ArrayList<ImageView> images = new ArrayList<ImageView>();
            if (convertView instanceof ImageView)
                images.add((ImageView) convertView);
            else
                for (int i = 0; i < ((ViewGroup) convertView).getChildCount(); i++)
                    if (((ViewGroup) convertView).getChildAt(i) instanceof ImageView)
                        images.add((ImageView) ((ViewGroup) convertView).getChildAt(i));
            ImageView thumb = images.get(0);
            Object item = getItem(position);
            boolean rebound = thumb.getTag() != item;
            thumb.setTag(item);
            if (item instanceof Photo) {
                Bitmap bitmap = thumbs.get(((Photo) item).getId());
                if (bitmap != null)
                    thumb.setImageBitmap(bitmap);
                else if (rebound) {
                    thumb.setImageResource(defaultError);
                    loadThumb(thumb, (Photo) item, side);
                }
            } else {
                thumb.setImageResource((Integer) item);
            }
            if (images.size() > 1) {
                boolean isSelected = item instanceof Photo && findById(selected, ((Photo) item).getId()) != null;
                int mark = isSelected ? defaultSelected : defaultUnselected;
                if (mark != 0)
                    images.get(1).setImageResource(mark);
                else
                    images.get(1).setImageDrawable(null);
            }
            return convertView;
        }
    };

    private void loadThumb(final ImageView thumb, final Photo photo, final int side) {
        final Context context = getContext().getApplicationContext();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getId());
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    options.inSampleSize = 1;
                    int target = Math.max(side, 64);
                    while (options.outWidth / (options.inSampleSize * 2) >= target
                            && options.outHeight / (options.inSampleSize * 2) >= target)
                        options.inSampleSize *= 2;
                    options.inJustDecodeBounds = false;
                    in = context.getContentResolver().openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    return bitmap;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null || stopped)
                    return;
                thumbs.put(photo.getId(), bitmap);
                if (thumb.getTag() == photo)
                    thumb.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
