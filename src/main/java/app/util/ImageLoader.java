/*
 * Glide-based helpers for putting images into ImageViews. The two scaled loaders block on a worker
 * thread for a bitmap requested at 300x300, rescale it and post it back to the UI thread. The
 * others hand an ImageView or a custom target to Glide. The placeholder and callback loaders share
 * the same circular target logic: the empty drawable while loading, the error drawable on failure
 * and the rounded result on success. The callback variant also notifies an ImageLoadCallback.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.solvavik.general.KnApplication;

import java.util.concurrent.ExecutionException;

public class ImageLoader {

    /**
     * Used by loadImageWithCallback: onImageLoaded runs after the circular bitmap is set, and
     * onImageFailed after the error drawable is set.
     */
    public interface ImageLoadCallback{
        void onImageLoaded();
        void onImageFailed();
    }

    /**
     * Runs on a new thread because get() blocks until the bitmap is decoded.
     */
    public static void loadScaledImageById(final Activity activity, final int resourceDrawable, final int width, final int height, final ImageView view){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Glide decodes at a 300x300 target first. createScaledBitmap then resizes the
                    // result to exactly width by height without filtering, whatever the aspect
                    // ratio.
                    android.graphics.Bitmap loadedImage = Glide.with(activity.getApplicationContext())
                            .load(resourceDrawable)
                            .asBitmap()
                            .into(300,300)
                            .get();

                    if (loadedImage != null){
                        final Bitmap bitmap = android.graphics.Bitmap.createScaledBitmap(loadedImage, width, height, false);

                        // The view is touched only on the UI thread and only while the activity is
                        // not finishing; otherwise the scaled bitmap is dropped.
                        if (activity != null && !activity.isFinishing()){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }

                } catch (InterruptedException e) {
                    // Failures are only printed, and the view keeps what it showed before.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Same flow as loadScaledImageById, but the source is a URL, so the blocking get() also covers
     * the download.
     */
    public static void loadScaledImageByUrl(final Activity activity, final String url, final int width, final int height, final ImageView view){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    android.graphics.Bitmap loadedImage = Glide.with(activity.getApplicationContext())
                            .load(url)
                            .asBitmap()
                            .into(300,300)
                            .get();

                    if (loadedImage != null){
                        final Bitmap bitmap = android.graphics.Bitmap.createScaledBitmap(loadedImage, width, height, false);

                        if (activity != null && !activity.isFinishing()){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static void loadImageById(int drawableId, ImageView view) {
        if(view != null){
            // Uses the application context, so the request is not tied to an activity's lifecycle.
            // A null view is skipped.
            DrawableTypeRequest<Integer> request = Glide.with(KnApplication.getInstance().getApplicationContext()).load(drawableId);
            // RESULT caches the transformed image on disk rather than the original source.
            request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            request.into(view);
        }
    }

    public static void loadImageByUrl(Context context,String imageUrl, ImageView view, int drawableOnError) {

        DrawableTypeRequest<String> request = Glide.with(context).load(imageUrl);

        // An id of 0 or below means no error image is set.
        if (drawableOnError > 0) {
            request.error(drawableOnError);
        }

        request.diskCacheStrategy(DiskCacheStrategy.RESULT);

        request.into(view);
    }

    /**
     * The view always shows a circle: the empty drawable while loading, the error drawable on
     * failure and the centre-cropped result on success. Both drawable ids are decoded with
     * BitmapFactory, so both should name bitmap images.
     */
    public static void loadImageWithPlaceholder(String imageUrl, final ImageView view, final int drawableOnError, final int drawableOnEmpty){

        BitmapTypeRequest<String> request = Glide.with(KnApplication.getInstance().getApplicationContext())
                .load(imageUrl)
                .asBitmap();

        request.error(drawableOnError);
        request.centerCrop();
        request.diskCacheStrategy(DiskCacheStrategy.RESULT);

        // Show the loaded bitmap, or the fallback resource, as a circular drawable
        request.into(new BitmapImageViewTarget(view){
            @Override
            protected void setResource(Bitmap resource){
                // Wraps the loaded bitmap in a circular drawable instead of letting the base
                // target set it directly.
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(KnApplication.getInstance().getApplicationContext().getResources(),resource);
                roundedDrawable.setCircular(true);
                view.setImageDrawable(roundedDrawable);
            }

            @Override
            public void onLoadStarted(android.graphics.drawable.Drawable resource)
            {
                // super runs first, then the empty-state image replaces whatever it set, decoded
                // from drawableOnEmpty and rounded the same way.
                super.onLoadStarted(resource);

                Bitmap decodedBitmap = BitmapFactory.decodeResource(KnApplication.getInstance().getResources(),drawableOnEmpty);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(KnApplication.getInstance().getApplicationContext().getResources(),decodedBitmap);
                roundedDrawable.setCircular(true);
                view.setImageDrawable(roundedDrawable);
            }

            @Override
            public void onLoadFailed(Exception ex,android.graphics.drawable.Drawable errorDrawable)
            {
                // The error drawable Glide passes in is replaced by drawableOnError, decoded and
                // made circular like the loading image.
                super.onLoadFailed(ex,errorDrawable);

                Bitmap decodedBitmap = BitmapFactory.decodeResource(KnApplication.getInstance().getResources(),drawableOnError);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(KnApplication.getInstance().getApplicationContext().getResources(),decodedBitmap);
                roundedDrawable.setCircular(true);
                view.setImageDrawable(roundedDrawable);
            }
        });
    }

    /**
     * Same target logic as loadImageWithPlaceholder. A non-null callback fires only on success or
     * failure, never on load start.
     */
    public static void loadImageWithCallback(String imageUrl, final ImageView view, final int drawableOnError, final int drawableOnEmpty,final ImageLoadCallback callback){

        BitmapTypeRequest<String> request = Glide.with(KnApplication.getInstance().getApplicationContext())
                .load(imageUrl)
                .asBitmap();

        request.error(drawableOnError);
        request.centerCrop();
        request.diskCacheStrategy(DiskCacheStrategy.RESULT);

        request.into(new BitmapImageViewTarget(view){
            @Override
            protected void setResource(Bitmap resource){
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(KnApplication.getInstance().getApplicationContext().getResources(),resource);
                roundedDrawable.setCircular(true);
                view.setImageDrawable(roundedDrawable);

                // Called after the view is updated, so the callback sees the final image in place.
                if (callback != null) callback.onImageLoaded();
            }

            @Override
            public void onLoadStarted(android.graphics.drawable.Drawable resource)
            {
                super.onLoadStarted(resource);

                Bitmap decodedBitmap = BitmapFactory.decodeResource(KnApplication.getInstance().getResources(),drawableOnEmpty);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(KnApplication.getInstance().getApplicationContext().getResources(),decodedBitmap);
                roundedDrawable.setCircular(true);
                view.setImageDrawable(roundedDrawable);
            }

            @Override
            public void onLoadFailed(Exception ex,android.graphics.drawable.Drawable errorDrawable)
            {
                super.onLoadFailed(ex,errorDrawable);

                Bitmap decodedBitmap = BitmapFactory.decodeResource(KnApplication.getInstance().getResources(),drawableOnError);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(KnApplication.getInstance().getApplicationContext().getResources(),decodedBitmap);
                roundedDrawable.setCircular(true);
                view.setImageDrawable(roundedDrawable);

                if (callback != null) callback.onImageFailed();
            }
        });
    }

}
