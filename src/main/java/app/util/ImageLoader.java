/*
 * Turns drawable resources into bitmaps on the AsyncTask thread pool and caches them by item name.
 * Cached keys are shown at once. Other keys get a transparent placeholder and, outside preview
 * mode, at most one load at a time per key; after a successful load the caller's callback runs on
 * the main thread.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.model.SavedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
    public static ImageLoader instance;
    public Map bitmapCache;
    public Context context;
    /**
     * Keys with a load in flight. Keys are added in onPreExecute on the calling thread and removed
     * in onPostExecute on the main thread; pool threads never touch this list.
     */
    private ArrayList loadingKeys;
    private int reqWidth;
    private int reqHeight;

    public ImageLoader(Context context, int requiredWidth, int requiredHeight) {
        this.reqWidth = requiredWidth;
        this.reqHeight = requiredHeight;
        this.context = context;
        this.loadingKeys = new ArrayList();
        // Written by the pool threads and read on the main thread.
        bitmapCache = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their arguments.
     */
    public static ImageLoader getInstance(Context context, int requiredWidth, int requiredHeight) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                instance = new ImageLoader(context, requiredWidth, requiredHeight);
            }
        }
        return instance;
    }

    /**
     * The item name is the cache key and its drawable id the image to load.
     * Preview mode shows only cached bitmaps and never starts a load, and a key already loading is
     * not queued again.
     */
    public void displayImage(SavedItem item, ImageView imageView, boolean previewMode, Runnable callback) {
        final String key = item.getName();
        final int drawableId = item.getDrawableId();
        Bitmap bitmap = (Bitmap) this.bitmapCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Replaces whatever the view showed before, so a reused view does not keep an earlier
            // item's bitmap while this one loads.
            imageView.setImageDrawable(this.context.getResources().getDrawable(android.R.color.transparent));
            if (!previewMode && !this.loadingKeys.contains(key)) {
                new ImageLoadTask(key, drawableId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String key;
        private Runnable callback;
        private int drawableId;

        public ImageLoadTask(String key, int drawableId, Runnable callback) {
            this.key = key;
            this.callback = callback;
            this.drawableId = drawableId;
        }

        /**
         * Runs on a pool thread and caches the bitmap before returning it, so displayImage can
         * find it even before onPostExecute runs. A null conversion caches nothing.
         */
        protected Bitmap decodeBitmap(Void... voids) {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(ImageLoader.this.context.getResources().getDrawable(this.drawableId));
            if (bitmap != null) {
                ImageLoader.this.bitmapCache.put(this.key, bitmap);
                return bitmap;
            } else {
                return null;
            }
        }

        /**
         * Clearing the mark lets a later displayImage retry a failed load. The callback runs only
         * after a bitmap was cached.
         */
        protected void handleResult(Bitmap bitmap) {
            ImageLoader.this.loadingKeys.remove(this.key);
            if (bitmap != null) {
                this.callback.run();
            }
        }

        @Override
        protected void onPreExecute() {
            ImageLoader.this.loadingKeys.add(this.key);
        }

        @Override
        protected Bitmap doInBackground(Void[] objects) {
            return decodeBitmap(objects);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            handleResult(bitmap);
        }
    }
}
