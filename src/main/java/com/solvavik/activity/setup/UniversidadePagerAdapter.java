/*
 * Feeds a ViewPager with one card per item; the items are events, stat entries or universities,
 * depending on the type. getItem turns each item into a name plus either an image URL or a
 * drawable resource, stored in a CardFragment's arguments. instantiateItem links each live card
 * back to the adapter, applies its scale and records it by position. onPageSelected rescales every
 * recorded card and notifies the listener. That only happens if the adapter is also added to the
 * pager as its page-change listener. A card tap returns through onCardClicked, which hands the
 * matching item to the listener.
 */
package com.solvavik.activity.setup;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.DataLoadListener;
import app.util.ImageLoader;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Estatistica;
import com.solvavik.models.Evento;
import com.solvavik.models.Universidade;

import java.util.List;

public class UniversidadePagerAdapter<T> extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    public enum UniversidadeType {
        EVENTS, MOD, UNI
    }

    /**
     * May be null, which gives zero pages.
     */
    private final List<T> items;
    private final DataLoadListener<T> listener;
    private final float selectedScale;
    private final float otherScale;
    private final UniversidadeType type;
    /**
     * Starts at 0, so the first card is drawn at the selected scale until a page is selected.
     */
    private int selectedPosition = 0;
    /**
     * Holds only the cards between instantiateItem and destroyItem, keyed by position.
     */
    private final SparseArray<CardFragment> cards = new SparseArray<>();

    public UniversidadePagerAdapter(FragmentManager fm, List<T> items, DataLoadListener<T> listener,
                                    float selectedScale, float otherScale, UniversidadeType type, boolean circular) {
        super(fm);
        this.items = items;
        this.listener = listener;
        this.selectedScale = selectedScale;
        this.otherScale = otherScale;
        this.type = type;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // The item is cast according to type, so the list's element class must match the type
        // passed to the constructor.
        T item = items.get(position);
        String name = "";
        String imageUrl = null;
        int imageRes = 0;

        // Defaults to an empty name and no image. A resource id of 0 means no drawable.
        switch (type) {
            case EVENTS:
                Evento evento = (Evento) item;
                name = evento.getEventoName();
                imageRes = evento.getEventoLogoName();
                break;
            case MOD:
                Estatistica.EstMod mod = (Estatistica.EstMod) item;
                name = mod.getNome();
                // The {ID} placeholder is replaced with the entry's image id.
                imageUrl = "https://app-server.example/index.php?r=imagem/getCacheUrl&id={ID}".replace("{ID}", String.valueOf(mod.getImagemQuadraID()));
                break;
            case UNI:
                Universidade universidade = (Universidade) item;
                name = universidade.mNome;
                // Participants show their logo URL; other universities show the neutro drawable.
                if (universidade.isParticipant()) {
                    imageUrl = universidade.mLogoUrl;
                } else {
                    imageRes = R.drawable.neutro;
                }
                break;
        }

        return CardFragment.newInstance(position, name, imageUrl, imageRes);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call may return a fragment restored from saved state. Its adapter link is a
        // plain field, so it is set again here every time.
        CardFragment card = (CardFragment) super.instantiateItem(container, position);
        card.adapter = this;
        // Scale is reapplied because the selection may have changed while this card was not
        // instantiated.
        card.setScale(scaleFor(position));
        cards.put(position, card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super, so onPageSelected never rescales a destroyed card.
        cards.remove(position);
        super.destroyItem(container, position, object);
    }

    private float scaleFor(int position) {
        // With selectedScale 1.0, otherScale 0.8 and selected position 2, card 2 is full size, and
        // cards 1 and 3 are shrunk to 0.8.
        return position == selectedPosition ? selectedScale : otherScale;
    }

    void onCardClicked(int position) {
        // Positions outside the list are ignored, as is a click when there is no listener or no
        // list.
        if (listener != null && items != null && position >= 0 && position < items.size()) {
            listener.onItemSelected(items.get(position));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setSelectedPosition(position);
        // Rescales every live card, so the previously selected card shrinks and the new one grows.
        for (int i = 0; i < cards.size(); i++) {
            cards.valueAt(i).setScale(scaleFor(cards.keyAt(i)));
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public static class CardFragment extends Fragment {

        private static final String POSITION_KEY = "card_position";
        private static final String NAME_KEY = "card_name";
        private static final String IMAGE_URL_KEY = "card_image_url";
        private static final String IMAGE_RES_KEY = "card_image_res";
        private static final String SCALE_KEY = "card_scale";

        /**
         * Set by instantiateItem; it stays null on a card the adapter has not instantiated, and
         * taps on such a card are ignored.
         */
        UniversidadePagerAdapter<?> adapter;

        public static CardFragment newInstance(int position, String name, String imageUrl, int imageRes) {
            CardFragment fragment = new CardFragment();
            Bundle args = new Bundle();
            args.putInt(POSITION_KEY, position);
            args.putString(NAME_KEY, name);
            args.putString(IMAGE_URL_KEY, imageUrl);
            args.putInt(IMAGE_RES_KEY, imageRes);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Stores the scale in the arguments so that onCreateView can apply it when the view is
         * created later. If the view already exists, the scale is applied at once.
         */
        void setScale(float scale) {
            if (getArguments() != null) {
                getArguments().putFloat(SCALE_KEY, scale);
            }
            View view = getView();
            if (view != null) {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.universidade_card, container, false);
            // Without arguments the card shows position 0, no name and no image.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            final int position = args.getInt(POSITION_KEY);

            TextView nameView = (TextView) rootView.findViewById(R.id.universidade_card_name);
            nameView.setText(args.getString(NAME_KEY));

            ImageView imageView = (ImageView) rootView.findViewById(R.id.universidade_card_image);
            String imageUrl = args.getString(IMAGE_URL_KEY);
            // A URL takes priority over a resource id. While the URL loads, or if it fails, the
            // neutro drawable is used.
            if (imageUrl != null) {
                ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(), imageUrl, imageView, R.drawable.neutro);
            } else if (args.getInt(IMAGE_RES_KEY) != 0) {
                ImageLoader.loadImageById(args.getInt(IMAGE_RES_KEY), imageView);
            }

            // A card whose scale was never set is shown at full size.
            float scale = args.getFloat(SCALE_KEY, 1.0f);
            rootView.setScaleX(scale);
            rootView.setScaleY(scale);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.onCardClicked(position);
                    }
                }
            });

            return rootView;
        }
    }
}
