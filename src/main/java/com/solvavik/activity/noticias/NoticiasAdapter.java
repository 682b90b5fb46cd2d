/*
 * Binds a list of Noticia items to news rows. Each row shows the title, an HTML-rendered
 * description, the date and hour, a tinted like icon and an optional image. The list is kept by
 * reference, so the adapter sees whatever the caller's list holds at bind time.
 */
package com.solvavik.activity.noticias;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Noticia;

import java.util.List;

public class NoticiasAdapter  extends RecyclerView.Adapter<NoticiasAdapter.NoticiasViewHolder> {

    /**
     * This list is the caller's own instance, not a copy, and getItemCount reads its current size.
     */
    private List<Noticia> news;

    public NoticiasAdapter(List<Noticia> news, Context context) {
        this.news = news;
    }

    @Override
    public NoticiasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.noticia_row, parent, false);
        NoticiasViewHolder vh = new NoticiasViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(NoticiasViewHolder holder, int position) {
        Noticia noticia = news.get(position);
        holder.titleView.setText(noticia.getTitle());
        // From Android N on, the compact HTML mode flag is passed; older versions use the
        // single-argument fromHtml, which has no flags parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.descriptionView.setText(Html.fromHtml(noticia.getDescricao(),
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.descriptionView.setText(Html.fromHtml(noticia.getDescricao()));
        }

        // The trimmed date gets ", " appended so it reads as a prefix to the hour in the next
        // view; for example, "Friday " becomes "Friday, ".
        holder.dateView.setText(noticia.getDia().trim() + ", ");
        holder.hourView.setText(noticia.getHour());
        // Multiplying the icon's colors by light gray mutes them to a uniform gray look.
        holder.likeView.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

        // The image view is hidden when the item has no image, but the load below is still
        // requested for every row.
        holder.imageView.setVisibility(noticia.getImage() ? View.VISIBLE : View.GONE);
        final String url = "https://app.example/index.php?r=noticias/displayImagem&id=" +
                noticia.getId();
        ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(),
                url,
                holder.imageView,
                R.drawable.placeholder_local);

    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    /**
     * Holds the row's views, found once when the holder is created, so binding does not look them
     * up again.
     */
    public class NoticiasViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descriptionView;
        TextView dateView;
        TextView hourView;
        ImageView likeView;
        ImageView imageView;

        public NoticiasViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.noticia_row_title);
            descriptionView = (TextView) view.findViewById(R.id.noticia_row_description);
            dateView = (TextView) view.findViewById(R.id.noticia_row_date);
            hourView = (TextView) view.findViewById(R.id.noticia_row_hour);
            likeView = (ImageView) view.findViewById(R.id.noticia_row_like);
            imageView = (ImageView) view.findViewById(R.id.noticia_row_image);
        }
    }
}
