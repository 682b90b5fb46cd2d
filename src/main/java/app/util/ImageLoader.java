package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.solvavik.general.KnApplication;

import java.util.concurrent.ExecutionException;

public class ImageLoader {

    public interface ImageLoadCallback{
        void onImageLoaded();
        void onImageFailed();
    }

    public static void loadScaledImageById(final Activity activity, final int resourceDrawable, final int width, final int height, final ImageView view){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    android.graphics.Bitmap loadedImage = c.b.a.g.w(activity.getApplicationContext())
                            .u(resourceDrawable)
                            .K()
                            .k(300,300)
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

    public static void loadScaledImageByUrl(final Activity activity, final String url, final int width, final int height, final ImageView view){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    android.graphics.Bitmap loadedImage = c.b.a.g.w(activity.getApplicationContext())
                            .v(url)
                            .K()
                            .k(300,300)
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
            c.b.a.c_2 request = c.b.a.g.w(KnApplication.getInstance().getApplicationContext()).u(drawableId);
            request.A(c.b.a.n.i.b_2.RESULT);
            request.l(view);
        }
    }

    public static void loadImageByUrl(Context context,String imageUrl, ImageView view, int drawableOnError) {

        c.b.a.c_2 request = c.b.a.g.w(context).v(imageUrl);

        if (drawableOnError > 0) {
            request.E(drawableOnError);
        }

        request.A(c.b.a.n.i.b_2.RESULT);

        request.l(view);
    }

    public static void loadImageWithPlaceholder(String imageUrl, final ImageView view, final int drawableOnError, final int drawableOnEmpty){

        c.b.a.b_2<String> request = c.b.a.g.w(KnApplication.getInstance().getApplicationContext())
                .v(imageUrl)
                .K();

        request.A(drawableOnError);
        request.w();
        request.z(c.b.a.n.i.b_2.RESULT);

        // Show the loaded bitmap, or the fallback resource, as a circular drawable
        request.m(new c.b.a.r.j.c_2(view){
            @Override
            protected void n(Bitmap resource){
                androidx.core.graphics.drawable.c_2 roundedDrawable = androidx.core.graphics.drawable.d_2.a(KnApplication.getInstance().getApplicationContext().getResources(),resource);
                roundedDrawable.e(true);
                view.setImageDrawable(roundedDrawable);
            }

            @Override
            public void f(android.graphics.drawable.Drawable resource)
            {
                super.f(resource);

                Bitmap decodedBitmap = BitmapFactory.decodeResource(KnApplication.getInstance().getResources(),drawableOnEmpty);
                androidx.core.graphics.drawable.c_2 roundedDrawable = androidx.core.graphics.drawable.d_2.a(KnApplication.getInstance().getApplicationContext().getResources(),decodedBitmap);
                roundedDrawable.e(true);
                view.setImageDrawable(roundedDrawable);
            }

            @Override
            public void e(Exception ex,android.graphics.drawable.Drawable errorDrawable)
            {
                super.e(ex,errorDrawable);

                Bitmap decodedBitmap = BitmapFactory.decodeResource(KnApplication.getInstance().getResources(),drawableOnError);
                androidx.core.graphics.drawable.c_2 roundedDrawable = androidx.core.graphics.drawable.d_2.a(KnApplication.getInstance().getApplicationContext().getResources(),decodedBitmap);
                roundedDrawable.e(true);
                view.setImageDrawable(roundedDrawable);
            }
        });
    }

    public static void loadImageWithCallback(String imageUrl, final ImageView view, final int drawableOnError, final int drawableOnEmpty,final ImageLoadCallback callback){

        c.b.a.b_2<String> request = c.b.a.g.w(KnApplication.getInstance().getApplicationContext())
                .v(imageUrl)
                .K();

        request.A(drawableOnError);
        request.w();
        request.z(c.b.a.n.i.b_2.RESULT);

        request.m(new c.b.a.r.j.c_2(view){
            @Override
            protected void n(Bitmap resource){
                androidx.core.graphics.drawable.c_2 roundedDrawable = androidx.core.graphics.drawable.d_2.a(KnApplication.getInstance().getApplicationContext().getResources(),resource);
                roundedDrawable.e(true);
                view.setImageDrawable(roundedDrawable);

                if (callback != null) callback.onImageLoaded();
            }

            @Override
            public void f(android.graphics.drawable.Drawable resource)
            {
                super.f(resource);

                Bitmap decodedBitmap = BitmapFactory.decodeResource(KnApplication.getInstance().getResources(),drawableOnEmpty);
                androidx.core.graphics.drawable.c_2 roundedDrawable = androidx.core.graphics.drawable.d_2.a(KnApplication.getInstance().getApplicationContext().getResources(),decodedBitmap);
                roundedDrawable.e(true);
                view.setImageDrawable(roundedDrawable);
            }

            @Override
            public void e(Exception ex,android.graphics.drawable.Drawable errorDrawable)
            {
                super.e(ex,errorDrawable);

                Bitmap decodedBitmap = BitmapFactory.decodeResource(KnApplication.getInstance().getResources(),drawableOnError);
                androidx.core.graphics.drawable.c_2 roundedDrawable = androidx.core.graphics.drawable.d_2.a(KnApplication.getInstance().getApplicationContext().getResources(),decodedBitmap);
                roundedDrawable.e(true);
                view.setImageDrawable(roundedDrawable);

                if (callback != null) callback.onImageFailed();
            }
        });
    }

}
