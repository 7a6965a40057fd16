/*
 * A fragment with no view of its own: it calls Util.startDatabaseManager when its view is created,
 * and again whenever it is shown after being hidden.
 */
package eclipse.v4;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eclipse.Util;

public class DatabaseManagerFragment extends Fragment {
    ViewGroup layout;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.startDatabaseManager(getActivity());
        // layout is never assigned in this class, so this returns null and the fragment shows no
        // UI.
        return layout;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) Util.startDatabaseManager(getActivity());
    }
}
