package app.callbacks;

public interface LogoffListener {

    void onDone();

}
