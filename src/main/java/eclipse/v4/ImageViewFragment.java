/*
 * Shows a single image, given in IMAGE, either embedded as a normal fragment or as an AlertDialog.
 * In embedded mode, onCreateView builds the layout through initControl. In dialog mode,
 * onCreateDialog builds it and wraps it in a dialog with a close button, which onStart then hides.
 * Both paths call Util.setOrientationSensor first. IMAGE is read only in initControl, so it must
 * be set before the view or dialog is created.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import eclipse.R;
import eclipse.Util;

public class ImageViewFragment extends DialogFragment {
    public Object IMAGE;
    ViewGroup layout;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.setOrientationSensor();
        if (getShowsDialog()) {
            // In dialog mode the view comes from onCreateDialog, so the base implementation is
            // returned here.
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            initControl(inflater, container, savedInstanceState);
            return layout;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Util.setOrientationSensor();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        initControl(null, null, savedInstanceState);
        builder.setView(layout)
                .setNegativeButton(Util.DIALOG_CLOSE, null);
        AlertDialog dialog = builder.create();
        // AlertDialog buttons exist only once the dialog is shown, so this is null-guarded and the
        // hide is repeated in onStart.
        Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btnNeutral != null) btnNeutral.setVisibility(View.GONE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 按鈕在dialog顯示後才取得到，這裡直接隱藏
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (btnNeutral != null) btnNeutral.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a fresh layout on each call, replacing layout and imageView, and uses the
     * activity's inflater when given null. Returns true in every case.
     */
    private boolean initControl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) inflater = getActivity().getLayoutInflater();
        if (container == null)
            layout = (ViewGroup) inflater.inflate(R.layout.fragment_imageview_, null);
        else
            layout = (ViewGroup) inflater.inflate(R.layout.fragment_imageview_, container, false);
        Util.log("IMAGE:" + IMAGE);
        imageView = (ImageView) layout.findViewById(R.id.imageView);
        if (IMAGE != null) {
            // Util.getBitmap converts IMAGE into a bitmap; with a null IMAGE the image view stays
            // empty.
            Bitmap bitmap = Util.getBitmap(IMAGE);
            imageView.setImageBitmap(bitmap);
        }

        return true;
    }
}
