/*
 * Receives an update check's outcome: a matching update or none.
 */
package app.update;

import com.solvavik.models.UpdateResult;

public interface UpdateCallback {

    void onUpdateFound(UpdateResult result);
    void onUpdateUnavailable();
}
