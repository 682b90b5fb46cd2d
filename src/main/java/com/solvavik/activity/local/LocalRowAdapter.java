/*
 * Binds locals to expandable rows, with at most one row open at a time, tracked by
 * expandedPosition (-1 for none). onBindViewHolder picks the collapsed or expanded layout for the
 * row, then fills the action buttons, the collapsed row and the expanded row from the same Local.
 * The view holder handles clicks for every part of a row: map clicks open the location, the first
 * button runs an action that depends on the type, and any other click toggles the expanded row and
 * rebinds the whole list. The type is fixed for the whole adapter, so every row gets the same kind
 * of first button.
 */
package com.solvavik.activity.local;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.GinasioHelper;
import app.settings.AppSettings;
import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.ImageLoader;

import com.solvavik.activity.calendario.CalendarioActivity;
import com.solvavik.activity.tabela.TabelaActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Festa;
import com.solvavik.models.Ginasio;
import com.solvavik.models.Local;
import com.solvavik.models.Parceiro;

import java.util.ArrayList;
import java.util.List;

public class LocalRowAdapter extends RecyclerView.Adapter<LocalRowAdapter.LocalViewHolder>  {

    /**
     * This is a private copy of the items, and positions from getAdapterPosition index into it.
     */
    private List<Local> locals;
    private Local.LocalTypes type;
    /**
     * Position of the single expanded row, or -1 when all rows are collapsed; only row clicks in
     * the view holder change it after construction.
     */
    private int expandedPosition;
    private Activity activity;

    /**
     * The given list is copied, so later changes to the caller's list do not alter the rows. Null
     * or empty input gives an adapter with zero items.
     */
    public LocalRowAdapter(List<Local> locals, Local.LocalTypes type, Activity activity, int expandedPosition) {
        this.locals = new ArrayList<>();
        if (locals != null && !locals.isEmpty()) {
            this.locals.addAll(locals);
        }
        this.type = type;
        this.activity = activity;
        this.expandedPosition = expandedPosition;
    }

    @Override
    public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_row, parent, false);
        LocalViewHolder vh = new LocalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(LocalViewHolder holder, int position) {
        // Exactly one of the two layouts is visible for each row, and the row view is marked
        // activated only while it is expanded, so state-based drawables can react to it.
        final boolean isExpanded = position == this.expandedPosition;
        holder.expandedLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.collapsedLayout.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        holder.itemView.setActivated(isExpanded);

        bindActionButtons(holder, position);
        bindCollapsedRow(holder, position);
        bindExpandedRow(holder, position);
    }

    @Override
    public int getItemCount() {
        return locals.size();
    }

    /**
     * Update views that contains actions for this local (map, call).
     * @param holder View holder for current row
     * @param position Position of current row
     */
    private void bindActionButtons(LocalViewHolder holder, int position) {
        final Local local = locals.get(position);
        final int primaryColor = ColorUtils.getPrimaryColor(); //use team colors for button background
        final int whiteColor = ColorUtils.getAccentColor();

        // Both gradient ends use the primary color, so the shape is a solid fill with 5-pixel
        // corners, and the same drawable backs both buttons.
        final int[] colors = new int[]{primaryColor, primaryColor};
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        shape.setCornerRadius(5);

        holder.firstButton.setBackgroundDrawable(shape);
        holder.firstButton.setTextColor(whiteColor);

        // The label depends only on the adapter type and, for partners, the item itself; see
        // getButtonLabel.
        String label = this.getButtonLabel(local);
        holder.firstButton.setText(label);


        holder.routeButton.setBackgroundDrawable(shape);
        holder.routeButton.setTextColor(whiteColor);

        // The route button needs both coordinates to be present and not the undefined marker, and
        // isInvalidLocation must be false. For example, a latitude of "a definir" in any case
        // hides the button.
        boolean hasLocation = !isBlankOrUndefined(local.getLat()) && !isBlankOrUndefined(local.getLong()) && !local.isInvalidLocation();
        holder.routeButton.setVisibility(hasLocation ? View.VISIBLE : View.GONE);

        // JOGOS and PARCEIROS rows always show the first button. FESTAS rows show it only when the
        // ticket web URL is non-empty, and other types never show it. For example, a FESTAS row
        // with no ticket URL shows at most the route button.
        boolean hasAction = type == Local.LocalTypes.JOGOS || type == Local.LocalTypes.PARCEIROS;
        hasAction |= type == Local.LocalTypes.FESTAS && !TextUtils.isEmpty(((Festa) local).getIngressoWebUrl());
        holder.firstButton.setVisibility(hasAction ? View.VISIBLE : View.GONE);
    }

    /**
     * Build up to 5 lines or rows of title and subtitle in the expanded layout.
     * @param holder View holder for current row
     * @param position Position of current row
     */
    private void bindExpandedRow(LocalViewHolder holder, int position) {
        final Local local = locals.get(position);

        holder.expandedTitle.setText(local.getTitle());

        // The expanded image uses the same image id as the collapsed one, and the local
        // placeholder is shown until it loads or when it fails.
        final String imageUrl = "https://app.example/index.php?r=imagem/exibir&id=" + local.mImageId;
        ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(),
                imageUrl,
                holder.expandedImage,
                R.drawable.placeholder_local);

        // Each of the four title/subtitle pairs is shown or hidden together, based only on whether
        // its subtitle is blank or undefined. The title's own text does not affect visibility, so
        // a pair with a title but an empty subtitle is hidden entirely.
        holder.expanded1Title.setVisibility(isBlankOrUndefined(local.getSubTitle(1))?View.GONE:View.VISIBLE);
        holder.expanded1Title.setText(local.getTitle(1));

        holder.expanded2Title.setVisibility(isBlankOrUndefined(local.getSubTitle(2))?View.GONE:View.VISIBLE);
        holder.expanded2Title.setText(local.getTitle(2));

        holder.expanded3Title.setVisibility(isBlankOrUndefined(local.getSubTitle(3))?View.GONE:View.VISIBLE);
        holder.expanded3Title.setText(local.getTitle(3));

        holder.expanded4Title.setVisibility(isBlankOrUndefined(local.getSubTitle(4))?View.GONE:View.VISIBLE);
        holder.expanded4Title.setText(local.getTitle(4));

        holder.expanded1Subtitle.setVisibility(isBlankOrUndefined(local.getSubTitle(1))?View.GONE:View.VISIBLE);
        holder.expanded1Subtitle.setText(local.getSubTitle(1));

        holder.expanded2Subtitle.setVisibility(isBlankOrUndefined(local.getSubTitle(2))?View.GONE:View.VISIBLE);
        holder.expanded2Subtitle.setText(local.getSubTitle(2));

        holder.expanded3Subtitle.setVisibility(isBlankOrUndefined(local.getSubTitle(3))?View.GONE:View.VISIBLE);
        holder.expanded3Subtitle.setText(local.getSubTitle(3));

        holder.expanded4Subtitle.setVisibility(isBlankOrUndefined(local.getSubTitle(4))?View.GONE:View.VISIBLE);
        holder.expanded4Subtitle.setText(local.getSubTitle(4));
    }

    /**
     * Set the first line and second line's text.
     * @param holder View holder for current row
     * @param position Position of current row
     */
    private void bindCollapsedRow(LocalViewHolder holder, int position) {
        final Local local = locals.get(position);
        // The image URL is built from the local's image id and loaded into the collapsed
        // thumbnail, with the same placeholder as the expanded view.
        final String imgFullUrl = "https://app.example/index.php?r=imagem/exibir&id=" + local.mImageId;

        ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(),
                                    imgFullUrl,
                                    holder.collapsedImage,
                                    R.drawable.placeholder_local);

        // The title and subtitle views are hidden when their text is blank or undefined, so no
        // empty line takes up space.
        holder.titleView.setVisibility(isBlankOrUndefined(local.getTitle())?View.GONE:View.VISIBLE);
        holder.titleView.setText(local.getTitle());

        holder.subtitleView.setVisibility(isBlankOrUndefined(local.getSubtitle())?View.GONE:View.VISIBLE);
        holder.subtitleView.setText(local.getSubtitle());

        // The directions icon in the collapsed row follows the same location rule as the route
        // button.
        boolean hasLocation = !isBlankOrUndefined(local.getLat()) && !isBlankOrUndefined(local.getLong()) && !local.isInvalidLocation();
        holder.directionsView.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
    }

    private boolean isBlankOrUndefined(final String value) {
        // Returns true for null, for the empty string, and for the literal "A DEFINIR" in any
        // capitalization. toUpperCase runs only after isEmpty has ruled out null.
        return TextUtils.isEmpty(value) || "A DEFINIR".equals(value.toUpperCase());
    }

    /**
     * PARCEIROS uses the partner's own button text when the item is a Parceiro, and a generic
     * string otherwise. Types that reach the default get an empty label, and bindActionButtons
     * hides the first button for all of those types.
     */
    private String getButtonLabel(Local local) {
        String label;
        switch (type) {
            case JOGOS:
                label = KnApplication.getStringById(R.string.local_jogos_btn);
                break;
            case PARCEIROS:
                if (local instanceof Parceiro) {
                    label = ((Parceiro) local).getButtonText();
                } else {
                    label = KnApplication.getStringById(R.string.local_pedir_btn);
                }
                break;
            case FESTAS:
                label = KnApplication.getStringById(R.string.local_ingresso_btn);
                break;
            default:
                label = "";
        }
        return label;
    }

    /**
     * Caches a row's views and acts as the single click listener for both layouts, the directions
     * icon and the two buttons; onClick tells them apart by view id.
     */
    class LocalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView collapsedImage;
        private ImageView directionsView;
        private ImageView expandedImage;
        private RelativeLayout collapsedLayout;
        private LinearLayout expandedLayout;
        private TextView expandedTitle;
        private TextView expanded1Title;
        private TextView expanded2Title;
        private TextView expanded3Title;
        private TextView expanded4Title;
        private TextView expanded1Subtitle;
        private TextView expanded2Subtitle;
        private TextView expanded3Subtitle;
        private TextView expanded4Subtitle;
        private Button firstButton;
        private Button routeButton;

        LocalViewHolder(View view) {
            super(view);
            collapsedLayout = (RelativeLayout) view.findViewById(R.id.local_row_collapsed_layout);
            titleView = (TextView) view.findViewById(R.id.local_row_title);
            subtitleView = (TextView) view.findViewById(R.id.local_row_subtitle);
            directionsView = (ImageView) view.findViewById(R.id.local_row_directions);
            collapsedImage = (ImageView) view.findViewById(R.id.local_row_collapsed_img);
            expandedLayout = (LinearLayout) view.findViewById(R.id.local_expanded_layout);
            expandedImage = (ImageView) view.findViewById(R.id.local_row_expanded_img);
            expandedTitle = (TextView) view.findViewById(R.id.local_row_expanded_title);
            expanded1Title = (TextView) view.findViewById(R.id.local_row_expanded_1_title);
            expanded1Subtitle = (TextView) view.findViewById(R.id.local_row_expanded_1_subtitle);
            expanded2Title = (TextView) view.findViewById(R.id.local_row_expanded_2_title);
            expanded2Subtitle = (TextView) view.findViewById(R.id.local_row_expanded_2_subtitle);
            expanded3Title = (TextView) view.findViewById(R.id.local_row_expanded_3_title);
            expanded3Subtitle = (TextView) view.findViewById(R.id.local_row_expanded_3_subtitle);
            expanded4Title = (TextView) view.findViewById(R.id.local_row_expanded_4_title);
            expanded4Subtitle = (TextView) view.findViewById(R.id.local_row_expanded_4_subtitle);
            firstButton = (Button) view.findViewById(R.id.local_row_expanded_btn_1);
            routeButton = (Button) view.findViewById(R.id.local_row_expanded_btn_trajeto);

            // Here we set the current class as the on click listener
            // to handle clicks on the row layouts and their buttons.
            collapsedLayout.setOnClickListener(this);
            expandedLayout.setOnClickListener(this);
            directionsView.setOnClickListener(this);
            routeButton.setOnClickListener(this);
            firstButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The directions icon and the route button both open the map at the row's coordinates.
            // getAdapterPosition is read at click time, so a recycled holder acts on the row it
            // currently shows.
            if (v.getId() == directionsView.getId() || v.getId() == routeButton.getId()) {
                Local local = locals.get(getAdapterPosition());
                AppUtils.openMap("" + local.getLat(), "" + local.getLong(),
                        KnApplication.getInstance().getApplicationContext());
            } else if (v.getId() == firstButton.getId()) {
                Local local = locals.get(getAdapterPosition());
                switch (type) {
                    case PARCEIROS:
                        if (local instanceof Parceiro) {
                            Parceiro parceiro = (Parceiro) local;
                            // When the partner has no order link, the first button dials the
                            // partner's phone; otherwise the link opens in the browser.
                            if (TextUtils.isEmpty(parceiro.mPedido)) {
                                AppUtils.dialPhone(activity, local.mPhone);
                            } else {
                                AppUtils.openInBrowser(activity, parceiro.mPedido);
                            }
                        }
                        break;
                    case FESTAS:
                        if (local instanceof Festa) {
                            AppUtils.openInBrowser(KnApplication.getInstance().getApplicationContext(),
                                    ((Festa) local).getIngressoWebUrl());
                        }
                        break;
                    case JOGOS:
                        if (local instanceof Ginasio && activity != null) {
                            // Before leaving, this stores GINASIO as the calendar's last-selected
                            // filter and saves this row's position as the selected gym. It then
                            // opens the calendar with the same filter under "selected" and
                            // finishes this activity, removing it from the back stack. The saved
                            // position matches GinasioHelper's list order when the rows came from
                            // LocalListFragment, which copies that list in order.
                            AppSettings.writeInt(KnApplication.getInstance(),
                                                 "calendar_last_selected",
                                                 TabelaActivity.TabelaFilter.GINASIO.ordinal());
                            GinasioHelper.getInstance().saveSelectedGinasio(getAdapterPosition());
                            Bundle b = new Bundle();
                            b.putInt("selected", TabelaActivity.TabelaFilter.GINASIO.ordinal());
                            CalendarioActivity.startCalendarioActivity(activity, b);
                            activity.finish();
                        }
                    default:
                }
            } else {
                // Clicking the open row closes it (row 2 open, tap row 2, expandedPosition becomes
                // -1). Clicking any other row opens that row, and because notifyDataSetChanged
                // rebinds every row, the previously open row collapses.
                int position = getAdapterPosition();

                // Check for an expanded view, collapse if you find one
                if (expandedPosition == position) {
                    expandedPosition = -1;
                } else {
                    expandedPosition = position;
                }

                // Notify the adapter that data has changed
                notifyDataSetChanged();
            }
        }
    }
}
