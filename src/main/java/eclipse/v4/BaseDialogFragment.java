/*
 * Dialog fragment base class whose show() adds it with a commit that tolerates state loss.
 */
package eclipse.v4;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import eclipse.Util;

public class BaseDialogFragment extends DialogFragment {

    ViewGroup layout;

    @Override
    public void show(FragmentManager manager, String tag) {
        Util.log("show() Override");
        FragmentTransaction ft;
        try {
            ft = manager.beginTransaction();
            ft.add(this, tag);
            // Unlike commit(), this does not throw once the host's state is saved; other
            // IllegalStateExceptions are logged and swallowed.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Util.log(e.getMessage());
        }
    }
}
