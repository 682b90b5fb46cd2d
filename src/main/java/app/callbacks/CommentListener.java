/*
 * Callback reporting whether a comment post succeeded and delivering loaded Comment lists.
 */
package app.callbacks;

import com.solvavik.models.Comment;

import java.util.List;

public interface CommentListener {

    void onCommentPosted(boolean success);

    void onCommentsLoaded(List<Comment> comments);

}
