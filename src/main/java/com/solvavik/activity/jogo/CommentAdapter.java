/*
 * Feeds a RecyclerView with a list that mixes comments and date headers. An entry whose ID is
 * "comment_header_ID" becomes a header row with a long weekday name, and every other entry becomes
 * a comment row. Each comment row has two column layouts: one for the logged-in user's own
 * comments and one for everyone else's. The matching column is filled and shown, and the other is
 * hidden. The list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.solvavik.activity.jogo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.FacebookLoginHelper;
import app.util.DateUtils;
import app.util.ImageLoader;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.Comment;

import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The enum ordinals are the view-type ints passed to and from RecyclerView: NORMAL is 0 and
   * HEADER is 1.
   */
  private enum CommentType {NORMAL, HEADER}

  private List<Comment> comments;

  public CommentAdapter(List<Comment> comments) {
    this.comments = comments;
  }

  public class CommentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Per bindComment, fields ending in 1 belong to the other-users column and fields ending in 2
     * to the own-comment column.
     */
    ImageView userImage1;
    TextView name1;
    TextView comment1;
    TextView hour1;
    View otherCommentsView;
    TextView date1;
    ImageView userImage2;
    TextView name2;
    TextView comment2;
    TextView hour2;
    View otherMineView;
    TextView date2;

    public CommentViewHolder(View view) {
      super(view);
      userImage1 = view.findViewById(R.id.jogo_row_comment_user_img_1);
      name1 = view.findViewById(R.id.jogo_row_comment_name_1);
      comment1 = view.findViewById(R.id.jogo_row_comment_comment_1);
      hour1 = view.findViewById(R.id.jogo_row_comment_hour_1);
      otherCommentsView = view.findViewById(R.id.jogo_row_comment_other_comments);
      date1 = view.findViewById(R.id.jogo_row_comment_date_1);
      userImage2 = view.findViewById(R.id.jogo_row_comment_user_img_2);
      name2 = view.findViewById(R.id.jogo_row_comment_name_2);
      comment2 = view.findViewById(R.id.jogo_row_comment_comment_2);
      hour2 = view.findViewById(R.id.jogo_row_comment_hour_2);
      otherMineView = view.findViewById(R.id.jogo_row_comment_other_mine);
      date2 = view.findViewById(R.id.jogo_row_comment_date_2);
    }
  }

  public class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView headerText;

    public HeaderViewHolder(View view) {
      super(view);
      headerText = view.findViewById(R.id.jogo_row_header);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any view type other than HEADER's ordinal falls through to a comment row.
    if (viewType == CommentType.HEADER.ordinal()) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.jogo_comment_header, parent, false);
      return new HeaderViewHolder(view);
    } else {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.jogo_comment_row, parent, false);
      return new CommentViewHolder(view);
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so no rows are shown.
    return comments != null ? comments.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    Comment comment = comments.get(position);
    CommentType type = CommentType.NORMAL;
    // A null entry is treated as a normal comment row.
    if (comment != null) {
      if ("comment_header_ID".equals(comment.getID())) {
        type = CommentType.HEADER;
      }
    }
    return type.ordinal();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Out-of-range positions and null entries are skipped without binding.
    if (position >= 0 && position < comments.size()) {
      Comment comment = comments.get(position);
      if (comment != null) {
        // The holder's class, not the entry, decides which binder runs, so binding follows the
        // choice getItemViewType made.
        if (holder instanceof CommentViewHolder) {
          bindComment((CommentViewHolder) holder, comment);
        } else if (holder instanceof HeaderViewHolder) {
          bindHeader((HeaderViewHolder) holder, comment);
        }
      }
    }
  }

  private void bindHeader(HeaderViewHolder holder, Comment comment) {
    // The header's full date-time string is parsed to epoch milliseconds, wrapped in a Date and
    // shown as a long weekday name.
    Date date = new Date(DateUtils.parseDateTime(comment.getDataCompleta()));
    holder.headerText.setText(DateUtils.formatWeekdayLong(date));
  }

  // Comments of the logged-in user use the second column, all others the first
  private void bindComment(CommentViewHolder holder, Comment comment) {
    FacebookLoginHelper userHelper = FacebookLoginHelper.getInstance();
    // getUserId() is called on directly, so it must be non-null here. A match with the comment's
    // fbuserid selects the own-comment column.
    if (userHelper.getUserId().equals(comment.getFbuserid())) {
      holder.comment2.setText(comment.getComentario());
      holder.hour2.setText(comment.getHour());
      // Comments posted on the current calendar day get a fixed prefix. Older ones show getData()
      // followed by ", ".
      holder.date2.setText(
          DateUtils.isSameDay(DateUtils.parseDateTime(comment.getDataRaw()), new Date())
              ? "Hoje, "
              : comment.getData() + ", ");
      holder.name2.setText(comment.getNomeCompleto());
      // The profile picture address is built by putting the comment's fbuserid in place of the
      // {ID} placeholder in the Facebook Graph picture URL.
      String userImageUrl =
          "https://graph.facebook.com/{ID}/picture?type=normal"
              .replace("{ID}", comment.getFbuserid());
      ImageLoader.loadImageWithPlaceholder(userImageUrl, holder.userImage2, R.drawable.icon_pessoa, R.drawable.icon_pessoa);
      // Both visibilities are set on each bind because recycled holders may carry the other
      // layout's state. Setting only one could let a reused row show both columns.
      holder.otherMineView.setVisibility(View.VISIBLE);
      holder.otherCommentsView.setVisibility(View.GONE);
    } else {
      holder.comment1.setText(comment.getComentario());
      holder.hour1.setText(comment.getHour());
      holder.date1.setText(
          DateUtils.isSameDay(DateUtils.parseDateTime(comment.getDataRaw()), new Date())
              ? "Hoje, "
              : comment.getData() + ", ");
      holder.name1.setText(comment.getNomeCompleto());
      String userImageUrl =
          "https://graph.facebook.com/{ID}/picture?type=normal"
              .replace("{ID}", comment.getFbuserid());
      ImageLoader.loadImageWithPlaceholder(userImageUrl, holder.userImage1, R.drawable.icon_pessoa, R.drawable.icon_pessoa);
      holder.otherCommentsView.setVisibility(View.VISIBLE);
      holder.otherMineView.setVisibility(View.GONE);
    }
  }
}
