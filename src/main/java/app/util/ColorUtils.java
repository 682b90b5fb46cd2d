/*
 * Turns the color setting stored in AppSettings into color ints and derives a darker shade. The
 * kn_blue resource is the fallback whenever parsing or darkening fails. getPrimaryColor and
 * getPrimaryColorShade read the same setting through parseColorOrDefault.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import app.settings.AppSettings;

public class ColorUtils {

    /**
     * Try parsing a string representation of a color into the actual integer value.
     * @return The parsed color or the default color on failure.
     */
    public static int parseColorOrDefault(String colorStr){
        // The fallback is resolved before parsing, so it is returned whenever Color.parseColor
        // throws, for example on null, "blue-ish" or malformed hex. "#FF0000" parses to opaque
        // red.
        int parsed = androidx.core.content.ContextCompat.getColor(KnApplication.getInstance().getApplicationContext(), R.color.kn_blue);

        try{
            parsed = Color.parseColor(colorStr);
        }catch (Exception e){
            Log.e("Color", e.toString());
        }

        return parsed;
    }

    /**
     * Scales the HSV value (brightness) by 0.8 and keeps hue and saturation: a color at full
     * brightness 1.0 ends at 0.8.
     */
    public static int darkenColor(Context context, int color, int amount) {
        int result;

        try{
            final float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            result = Color.HSVToColor(hsv);

        }catch (Exception e){
            result = context.getResources().getColor(R.color.kn_blue);
        }

        return result;
    }


    public static int getPrimaryColor(){
        return ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(KnApplication.getInstance().getApplicationContext()));
    }

    public static int getAccentColor(){
        // Returned as is, because AppSettings already supplies this color as an int.
        return AppSettings.getSelectedTextColor(KnApplication.getInstance().getApplicationContext());
    }

    /**
     * Get a darker shade of the main color for contrast.
     */
    public static int getPrimaryColorShade(Context context){
        int color;
        try{
            // Parses the stored color, with kn_blue as the fallback, then darkens it.
            color = ColorUtils.darkenColor(context,parseColorOrDefault(AppSettings.getSelectedColor(context)),210);
        }catch (Exception e){
            color = context.getResources().getColor(R.color.kn_blue);
        }

        return color;
    }
}
