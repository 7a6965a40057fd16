/*
 * Calls Util.openPlayStroe with PACKAGE_NAME each time the view is created and each time the
 * fragment is shown again, asking first with CONFIRM_MESSAGE when SHOW_CONFIRM is set. The view
 * itself comes from BaseFragment.
 */
package eclipse.v4;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eclipse.Util;

public class RateFragment extends BaseFragment {
	ViewGroup layout;

	/**
	 * handleMessage only delegates to the base Handler.
	 */
	Handler handler = new Handler(){
    @Override public void handleMessage(Message msg){
    	super.handleMessage(msg);
    }
	};

	public String PACKAGE_NAME = "";
	public boolean SHOW_CONFIRM = false;
	public String CONFIRM_MESSAGE = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

		showConfirm();
		return layout;
	}

	private void showConfirm() {
		DialogInterface.OnClickListener listener =
  	  new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Util.openPlayStroe(PACKAGE_NAME);
				}
			};
		// With confirmation the call happens only from the dialog's listener; without it, at once.
		if(this.SHOW_CONFIRM){
			Util.showConfirm(CONFIRM_MESSAGE, listener);
		}
		else{Util.openPlayStroe(PACKAGE_NAME);}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			showConfirm();
		}
	}
}
