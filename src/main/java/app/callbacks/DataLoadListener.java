/*
 * Generic callback for a chosen item of type T and a selected page position.
 */
package app.callbacks;

public interface DataLoadListener<T> {

    void onItemSelected(T item);

    void onPageSelected(int position);

}
