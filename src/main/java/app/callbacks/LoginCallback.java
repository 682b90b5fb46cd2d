package app.callbacks;

public interface LoginCallback {
    void onPrimary();
    void onSecondary();
}
