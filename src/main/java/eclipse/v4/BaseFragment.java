/*
 * Placeholder fragment that can show inline or as a dialog with a close button, displaying a blank
 * layout with a title. Both onCreateView and onCreateDialog go through initControl, which inflates
 * the layout once and keeps it in layout_2. The FragmentLifecycle hooks and menu hooks are left
 * empty. onDetach clears the support library's private child fragment manager field through
 * reflection.
 */
package eclipse.v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eclipse.R;
import eclipse.Util;

import java.lang.reflect.Field;

public class BaseFragment extends DialogFragment implements FragmentLifecycle {

    /**
     * When null, the title shows a number from Util.generateViewId instead.
     */
    public String TITLE=null;
    public View layout_2;
    /**
     * Passes every message to the default handling only.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!initControl(inflater, container, savedInstanceState))
            return super.onCreateView(inflater, container, savedInstanceState);
        return layout_2;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        initControl(null,null, savedInstanceState);

        builder.setView(layout_2)
               .setNegativeButton(Util.DIALOG_CLOSE,null);

        return builder.create();
    }

    /**
     * Returns true when onCreateView should return layout_2 and false when it should fall back to
     * the default view. Example: in dialog mode onCreateDialog runs first with a null inflater and
     * inflates layout_2, and a later onCreateView then gets true && !true, which is false.
     */
    private boolean initControl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // layout_2 is inflated at most once per instance. Once it is set, an inline onCreateView
        // shows it again, and dialog mode keeps the super view.
        if (layout_2!=null)
            return inflater!=null && !getShowsDialog();
        // A null inflater means the call came from onCreateDialog; a non-null one in dialog mode
        // means onCreateView, which must not build a second view.
        if (inflater==null)
            inflater = getActivity().getLayoutInflater();
        else if (getShowsDialog())  // show as dialog
            return false;

        if (container==null)
            layout_2 = (ViewGroup)inflater.inflate(R.layout.fragment_blank,null);
        else
            layout_2 = (ViewGroup)inflater.inflate(R.layout.fragment_blank,container,false);

        TextView tvTitle = (TextView)layout_2.findViewById(R.id.tvTitle);

        if (TITLE != null)
            tvTitle.setText(TITLE);
        else
            tvTitle.setText(String.valueOf(Util.generateViewId()));

        return true;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu,MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onResumeFragment() {
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach(){
        super.onDetach();

        // Clear the child fragment manager so a re-attached fragment does not reuse a stale one
        try {
            // Uses the support library's private field name; if the field is absent, detaching
            // throws a RuntimeException.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
