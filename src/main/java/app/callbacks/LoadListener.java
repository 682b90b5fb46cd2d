package app.callbacks;

public interface LoadListener{
    void onToggled(boolean show);
}
