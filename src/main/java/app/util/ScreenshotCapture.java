/*
 * Renders the current activity's root view into a bitmap and writes it as a JPEG to external
 * storage, one numbered file at a time. The single shared instance holds two counters.
 * captureScreen deletes the file named by the previous count, raises the current count, draws the
 * view at full display size and saves it through saveBitmap. It then restores the view's earlier
 * measured size. getCurrentFilePath names the newest file.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Responsible for capturing an activity screenshot to storage.
 * */
public class ScreenshotCapture {
    private static final String TAG = "ScreenshotCapture";

    /**
     * Resolved once when the class loads. Files are named screenshot<count>.jpeg in this
     * directory.
     */
    private static final String storageDirectory = Environment.getExternalStorageDirectory().toString();
    private static ScreenshotCapture instance;
    /**
     * The number in the newest file's name. It starts at 0 and only grows while the process lives.
     */
    private int captureCount = 0;
    /**
     * The count whose file is deleted at the start of the next capture.
     */
    private int previousCaptureCount = 0;

    private ScreenshotCapture(){};

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized ScreenshotCapture getInstance(){
        if(instance == null){
            instance = new ScreenshotCapture();
        }

        return instance;
    }

    private void deleteScreenshotFile(){
        // delete the previous screenshot.
        File previousScreenshot = new File(this.getPreviousFilePath());

        if (previousScreenshot.exists()) {
            try{
                previousScreenshot.delete();
            }catch (Exception e){
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a JPEG at quality 90 to the current path. The finally block recycles the bitmap, so
     * it cannot be used after this returns, whether or not writing succeeded.
     */
    private void saveBitmap(Bitmap screenshot){
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(this.getCurrentFilePath());
            Log.d(TAG, this.getCurrentFilePath());
            screenshot.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (screenshot != null && !screenshot.isRecycled()){
                    screenshot.recycle();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    public String getCurrentFilePath() {
        return storageDirectory + "/screenshot"+captureCount+".jpeg";
    }

    public String getPreviousFilePath() {
        return storageDirectory + "/screenshot"+previousCaptureCount+".jpeg";
    }

    public void captureScreen(Activity activity) {
        try {
            // Trace: on the first call, previous becomes 0 and screenshot0.jpeg is deleted if
            // present; the count then becomes 1 and screenshot1.jpeg is written. The next call
            // deletes screenshot1.jpeg and writes screenshot2.jpeg.
            previousCaptureCount = captureCount;

            deleteScreenshotFile();

            // The 300 ms pause blocks the calling thread.
            try {
                // Short pause before capturing
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            captureCount++;

            // getRootView reaches the window's top view, so the capture includes everything that
            // view draws, not just the content frame.
            View v = activity.findViewById(android.R.id.content).getRootView();

            // Keep the current size to restore the layout afterwards
            int height = v.getMeasuredHeight();
            int width = v.getMeasuredWidth();

            DisplayMetrics dm = v.getResources().getDisplayMetrics();
            // Forces an exact measure at the display's pixel size, so the bitmap matches the
            // screen rather than the view's last measurement.
            v.measure(
                    View.MeasureSpec.makeMeasureSpec(dm.widthPixels,
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels,
                            View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

            // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 display needs about 8.3 MB.
            Bitmap screenshot = Bitmap.createBitmap(v.getMeasuredWidth(),
                    v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            // Draw the view
            Canvas canvas = new Canvas(screenshot);
            v.draw(canvas);

            // Save the screenshot to the file system
            saveBitmap(screenshot);

            // Reset the layout
            v.measure(View.MeasureSpec.makeMeasureSpec(width,
                    View.MeasureSpec.EXACTLY), View.MeasureSpec
                    .makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, width, height);

            // saveBitmap normally recycles the bitmap already, and the isRecycled check prevents a
            // second recycle.
            if (screenshot != null && !screenshot.isRecycled()){
                screenshot.recycle();
            }

        } catch (Exception e) {
            // Any failure, including a missing content view, is only logged, and any counter
            // change already made stays.
            Log.e(TAG, e.toString());
        }
    }
}
