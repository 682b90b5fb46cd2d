package app.callbacks;

import com.solvavik.models.Comment;

import java.util.List;

public interface CommentListener {

    void onCommentPosted(boolean loading);

    void onCommentsLoaded(List<Comment> comments);

}
