/*
 * Checks what happens to a confirm dialog when its activity is rebuilt only from saved state, as
 * after the process is killed. The dialog is shown with a listener, and the activity's state is
 * saved into a Bundle. A new activity is then set up from that Bundle. The test expects the dialog
 * fragment to be gone and no dialog left showing.
 */
package app.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogFragmentTest {

    @Test
    public void aDialogRestoredAfterTheProcessWasKilledIsClosedRatherThanLeftWithoutItsListener() {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        // The listener exists only as an object in this test, while the rebuilt activity receives
        // nothing but the Bundle.
        dialog.setup(0, "Sair", "Deseja sair?", "Sim", null, "Não", new ConfirmDialogFragment.DialogActionListener() {
            public void onCancelled() { }
            public void onNegativeClick() { }
            public void onNeutralClick() { }
            public void onPositiveClick() { }
        });
        dialog.show(first.get().getSupportFragmentManager(), "confirm");
        // Runs the show transaction so the fragment is added before its state is saved.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // Pauses and stops the activity before saving, in the order the platform uses.
        first.pause().stop().saveInstanceState(state);

        // a new process: the activity and its fragments are built again from the saved state alone
        FragmentActivity restored = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(restored.getSupportFragmentManager().findFragmentByTag("confirm"));
        // Whichever dialog was created last must not be left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
