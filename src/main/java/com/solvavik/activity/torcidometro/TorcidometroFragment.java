/*
 * Shows crowd counts for the current event: newInstance builds a request URL from the event id and
 * starts the base-class loader, and the onDataLoaded callback receives the JSON array. A non-empty
 * array is decoded with Gson into Torcidometro entries sorted by count, highest first.
 * bindTorcidas then animates the overall total and the top three counts with their university
 * logos, and adds one bar row per entry whose university is known. Bars are scaled against
 * maxTorcida, which computeTotal sets, so the total must be computed before rows are added; a null
 * or empty array ends with the empty view shown instead.
 */
package com.solvavik.activity.torcidometro;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.helpers.UniversidadeHelper;
import app.loaders.JsonArrayFragment;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvavik.general.ScreenId;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Torcidometro;
import com.solvavik.models.Universidade;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class TorcidometroFragment extends JsonArrayFragment {

    private static final String TAG = TorcidometroFragment.class.getSimpleName();
    /**
     * Entries from the last load, sorted highest count first; stays null until onDataLoaded gets a
     * non-empty array.
     */
    private List<Torcidometro> torcidos;

    /**
     * Largest count seen by computeTotal; computeBarWidth divides by it and returns 0 while it is
     * still 0.
     */
    private int maxTorcida = 0;

    @SuppressLint("InflateParams")
    private void addProgressRow(String universidade, String torcida, String cor, boolean highlight, View root) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.torcidometro_progress_layout, null);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
            if (progress != null) {
                // The bar width comes from computeBarWidth, and the height is 25dp converted to
                // pixels.
                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(computeBarWidth(Integer.valueOf(torcida)), AppUtils.dpToPx(25.0F, getActivity()));
                progress.setLayoutParams(layoutParams);
                // Only the row for the user's own university takes that university's color; every
                // other bar is dark gray.
                int color = Color.DKGRAY;
                if (highlight) {
                    color = ColorUtils.parseColorOrDefault(cor);
                }
                progress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.ADD);
            }
            TextView universidadeView = (TextView) view.findViewById(R.id.torcidometro_progress_universidade_title);
            if (universidadeView != null) {
                universidadeView.setText(universidade);
            }
            TextView torcidaView = (TextView) view.findViewById(R.id.torcidometro_progress_universidade_value);
            if (torcidaView != null) {
                torcidaView.setText(torcida);
                // Roughly centers the value text over the bar
                int left = computeBarWidth(Integer.valueOf(torcida)) - measureTextWidth(torcida);
                // Example at a density where 1dp is 1px: a 95px bar and the value "100" give 95 -
                // 30 = 65, so the left padding is 32.
                torcidaView.setPadding(left / 2, 0, 0, 0);
            }
            if (root != null) {
                LinearLayout container = (LinearLayout) root.findViewById(R.id.torcidometro_progress_content);
                if (container != null) {
                    container.addView(view);
                }
            }
        }
    }

    private void bindTorcidas() {
        // Runs after parseTorcidas; does nothing if the fragment has no view yet.
        View root = getView();
        if (root != null) {
            TextView total = (TextView) root.findViewById(R.id.torcidometro_total_value);
            if (total != null) {
                // computeTotal is called here before any row is added because it also sets
                // maxTorcida, which computeBarWidth needs. The total counts up from 0 over 4
                // seconds.
                animateCount(total, computeTotal(), 4000);
            }
            TextView title = (TextView) root.findViewById(R.id.torcidometro_title_1);
            // Each of the three top slots is filled only if the list has that many entries, so
            // with two entries the third slot keeps its layout defaults. Each count animates over
            // 2 seconds.
            if (title != null && torcidos != null && torcidos.size() >= 1) {
                animateCount(title, Integer.parseInt(torcidos.get(0).getTorcida()), 2000);
                ImageView img1 = (ImageView) root.findViewById(R.id.torcidometro_img_1);
                Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(torcidos.get(0).getEvtUniID());
                if (img1 != null && universidade != null) {
                    ImageLoader.loadImageByUrl(getContext(), universidade.mLogoUrl, img1, R.drawable.jogo_no_icon);
                }
            }
            TextView title2 = (TextView) root.findViewById(R.id.torcidometro_title_2);
            if (title2 != null && torcidos != null && torcidos.size() >= 2) {
                animateCount(title2, Integer.parseInt(torcidos.get(1).getTorcida()), 2000);
                ImageView img2 = (ImageView) root.findViewById(R.id.torcidometro_img_2);
                Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(torcidos.get(1).getEvtUniID());
                if (img2 != null && universidade != null) {
                    ImageLoader.loadImageByUrl(getContext(), universidade.mLogoUrl, img2, R.drawable.jogo_no_icon);
                }
            }
            TextView title3 = (TextView) root.findViewById(R.id.torcidometro_title_3);
            if (title3 != null && torcidos != null && torcidos.size() >= 3) {
                animateCount(title3, Integer.parseInt(torcidos.get(2).getTorcida()), 2000);
                ImageView img3 = (ImageView) root.findViewById(R.id.torcidometro_img_3);
                Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(torcidos.get(2).getEvtUniID());
                if (img3 != null && universidade != null) {
                    ImageLoader.loadImageByUrl(getContext(), universidade.mLogoUrl, img3, R.drawable.jogo_no_icon);
                }
            }

            // Adds one bar row per entry, in sorted order, and skips entries whose university
            // cannot be found by event id. A row is highlighted when its university id equals the
            // one stored in AppSettings.
            if (torcidos != null) {
                for (int i = 0; i < torcidos.size(); i++) {
                    Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(torcidos.get(i).getEvtUniID());
                    if (universidade != null) {
                        boolean selected = universidade.mId.equals(AppSettings.getUniversidadeId(getContext()));
                        addProgressRow(universidade.mNome, torcidos.get(i).getTorcida(), universidade.mCor, selected, root);
                    }
                }
            }
        }
    }

    /**
     * Replaces torcidos with a new list that Gson decodes from the array's JSON text. The
     * TypeToken supplies the generic List<Torcidometro> type, which Gson cannot get from a plain
     * class.
     */
    private void parseTorcidas(JSONArray data) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Torcidometro>>() {
        }.getType();
        torcidos = gson.fromJson(data.toString(), listType);
        // Sorts by torcida count, highest first
        final class TorcidaComparator implements Comparator<Torcidometro> {
            @Override
            public int compare(Torcidometro first, Torcidometro second) {
                try {
                    int count1 = Integer.valueOf(first.getTorcida());
                    int count2 = Integer.valueOf(second.getTorcida());
                    if (count1 == count2) {
                        return 0;
                    } else {
                        // Example: counts 50, 120 and 80 sort to 120, 80, 50. A count that is not
                        // a number makes the pair compare equal instead of throwing.
                        return (count1 > count2) ? -1 : 1;
                    }
                } catch (NumberFormatException exception) {
                    return 0;
                }
            }
        }
        Collections.sort(torcidos, new TorcidaComparator());
    }

    /**
     * Puts the request URL in the bundle under URL_KEY, with the placeholder selected_evento_id
     * replaced by the current event id. It then passes the bundle to startLoader together with the
     * TORCIDOMETRO ordinal.
     */
    public static TorcidometroFragment newInstance() {
        Bundle bundle = new Bundle();
        String url = "https://events.example/?r=evento/getTorcidas&json={\"ID\":selected_evento_id}".replace("selected_evento_id", AppInfo.getEventId());
        bundle.putString("URL_KEY", url);
        TorcidometroFragment fragment = new TorcidometroFragment();
        fragment.startLoader(bundle, ScreenId.TORCIDOMETRO.ordinal());
        return fragment;
    }

    /**
     * Gives a rough text width of 10dp per character, in pixels, and 5 for null text.
     */
    private int measureTextWidth(String text) {
        if (text != null) {
            return AppUtils.dpToPx(text.length() * 10, getActivity());
        }
        return 5;
    }

    /**
     * Sums the counts of all non-null entries, taking a non-numeric value as 0, and raises
     * maxTorcida to the largest count along the way. Example: counts 120, 80 and 50 return 250 and
     * leave maxTorcida at 120 when it started at 0.
     */
    private int computeTotal() {
        int total = 0;
        if (torcidos != null) {
            for (int i = 0; i < torcidos.size(); i++) {
                Torcidometro torcida = torcidos.get(i);
                if (torcida != null) {
                    int value = 0;
                    try {
                        value = Integer.valueOf(torcida.getTorcida());
                    } catch (NumberFormatException e) {

                    }
                    if (value > maxTorcida) {
                        maxTorcida = value;
                    }
                    total += value;
                }
            }
        }
        return total;
    }

    /**
     * Scales value against maxTorcida to a bar up to 190dp wide, with 30dp as the minimum. Example
     * at 1px per dp with maxTorcida 200: value 100 gives 95, and value 20 gives 19, which is
     * raised to 30.
     */
    private int computeBarWidth(int value) {
        if (maxTorcida > 0) {
            float width = ((AppUtils.dpToPx(190.0F, getActivity()) * value) / maxTorcida);
            Log.d(TAG, "Returning width :" + width);
            if (width < AppUtils.dpToPx(30.0F, getActivity()))
                return  Math.round(AppUtils.dpToPx(30.0F, getActivity()));
            return Math.round(width);
        }
        return 0;
    }

    /**
     * Hides the loading indicator and shows the content block.
     */
    private void showContent() {
        View root = getView();
        if (root != null) {
            View loading = root.findViewById(R.id.torcidometro_loading);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
            View content = root.findViewById(R.id.torcidometro_fragment_info);
            if (content != null) {
                content.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the empty view and hides the content block. onDataLoaded calls it after showContent,
     * so the content ends up hidden and the loading view gone.
     */
    private void showEmpty(int resIdMessage) {
        View root = getView();
        if (root != null) {
            View empty = root.findViewById(R.id.torcidometro_empty);
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
            }
            View content = root.findViewById(R.id.torcidometro_fragment_info);
            if (content != null) {
                content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts the view's text up from 0 to value over time milliseconds, setting the text on each
     * animation frame.
     */
    private void animateCount(final TextView view, int value, int time) {
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.torcidometro_new_fragment, container, false);
    }

    @Override
    protected void onDataLoaded(JSONArray data) {
        Log.d(TAG, "populateView : " + (data != null));
        // An empty array is handled like a failed load: the loading view is hidden, then the empty
        // view is shown.
        if (data == null || data.length() == 0) {
            showContent();
            showEmpty(R.string.internet_error);
        } else {
            // Parsing must come first so that bindTorcidas sees the sorted list.
            parseTorcidas(data);
            bindTorcidas();
            showContent();
        }
    }

}
