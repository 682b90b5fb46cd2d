/*
 * Two no-argument callbacks, next and previous, for implementers to define.
 */
package app.core.listeners;

public interface NavigationListener {

    void next();

    void previous();

}
