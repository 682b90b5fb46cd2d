package app.callbacks;

public interface DataLoadListener<T> {

    void onItem(T item);

    void onPosition(int position);

}
