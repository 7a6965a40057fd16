/*
 * Inflates its introduction layout but returns no view, and ignores hidden changes; IMAGES is a
 * static list shared by all instances.
 */
package eclipse.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eclipse.R;

import java.util.ArrayList;

public class IntroduceFragment extends Fragment {
    ViewGroup layout;
    public static ArrayList IMAGES;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (ViewGroup) inflater.inflate(R.layout.fragment_introduce, container, false);

        // Returns null even though the layout was inflated, so nothing is shown; the layout is
        // kept only in the field.
        return null;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

}
