/*
 * Singleton that shares a bitmap. initShareManager stores the activity, bitmap and texts, and
 * takes the activity as the IShareTaskStatus listener. shareViaSocialNetworks checks the target
 * app, then a ShareTask writes the PNG off the main thread and starts the send intent. onResume
 * reports success once the user comes back. initShareManager must run before any share.
 */
package com.telmeLix.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telmeLix.R;

import java.io.File;
import java.io.FileOutputStream;

// Shares the finished picture: a PNG in the cache directory, served by CachedFileProvider
public class ShareManager {
    public static final String SHARE_FILE_NAME = "share_image.png";
    private static ShareManager instance;

    Activity activity;
    Bitmap bitmap;
    String link, message, title;
    IShareTaskStatus listener;
    /**
     * Set when the send intent is started, and read and cleared by onResume.
     */
    boolean shareStarted = false;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean success, String errorMessage);
    }

    public static ShareManager getInstance() {
        if (instance == null)
            instance = new ShareManager();
        return instance;
    }

    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
        // The cast throws ClassCastException unless the activity implements IShareTaskStatus.
        listener = (IShareTaskStatus) activity;
    }

    // To the app of the given package, or through the chooser when none is given
    public void shareViaSocialNetworks(String... packages) {
        // Only the first package is used; any others are ignored.
        final String packageName = packages.length > 0 ? packages[0] : null;
        if (packageName != null) {
            try {
                // A missing app throws NameNotFoundException, which is answered with a toast and a
                // failure report, and no task runs.
                activity.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                String error = activity.getString(R.string.app_not_installed);
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                listener.onShareTaskFinished(false, error);
                return;
            }
        }
        // Runs on the pool executor, so it is not queued behind other AsyncTasks.
        new ShareTask(activity, bitmap, packageName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Reports a share that has come back, once
    public void onResume() {
        // Success is reported on return whether or not the user actually sent anything. Clearing
        // the flag first keeps a later resume from reporting again.
        if (shareStarted) {
            shareStarted = false;
            listener.onShareTaskFinished(true, null);
        }
    }

    class ShareTask extends AsyncTask<Void, Void, Boolean> {
        Activity activity;
        Bitmap bitmap;
        String packageName;

        ShareTask(Activity activity, Bitmap bitmap, String packageName) {
            this.activity = activity;
            this.bitmap = bitmap;
            this.packageName = packageName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null or recycled bitmap reaches onPostExecute as a failure with a null message.
            if (bitmap == null || bitmap.isRecycled())
                return false;
            try {
                // Every share overwrites the same file.
                FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), SHARE_FILE_NAME));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean written) {
            if (!written) {
                listener.onShareTaskFinished(false, null);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            // The authority is the package name plus ".provider" and the path is only the file
            // name. The provider that answers that authority must map it to the cache file written
            // above.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + activity.getPackageName() + ".provider/" + SHARE_FILE_NAME));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // trim drops the joining space when one part is empty. Example: message "Hi" and link
            // "" give "Hi".
            intent.putExtra(Intent.EXTRA_TEXT, (message + " " + link).trim());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Set before launching, so the onResume that follows the return reports the share.
            shareStarted = true;
            if (packageName != null) {
                intent.setPackage(packageName);
                // Direct shares use request code 8000 and chooser shares use 100, so the activity
                // can tell them apart in its result.
                activity.startActivityForResult(intent, 8000);
            } else {
                activity.startActivityForResult(Intent.createChooser(intent, title), 100);
            }
        }
    }
}
