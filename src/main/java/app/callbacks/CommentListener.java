package app.callbacks;

import com.solvavik.models.Comment;

import java.util.List;

public interface CommentListener {

    void setLoading(boolean loading);

    void showComments(List<Comment> comments);

}
