/*
 * Hosts a Google Maps MapView inline or inside an AlertDialog with a close button. initControl
 * inflates the layout once, gets a GoogleMap from Util.initMap and, when LOCATION is set, centres
 * it at ZOOM. The lifecycle overrides forward resume, pause, save, low-memory and destroy to the
 * MapView, as the Maps API requires of its host.
 */
package eclipse.v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import eclipse.R;
import eclipse.Util;

public class MapViewFragment extends DialogFragment{
	ViewGroup layout;
	MapView mapView = null;
	GoogleMap map = null;

	/**
	 * Read only when the map is first built; changing it later does not move an existing map.
	 */
	public int ZOOM = 14;
	public Object LOCATION;

	@Override
	public void onHiddenChanged(boolean hidden) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(!this.initControl(inflater, container, savedInstanceState)){
			return super.onCreateView(inflater, container, savedInstanceState);}

		return layout;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog shows the inflated layout even when no map could be obtained, just without a
		// centred map.
		this.initControl(null, null, savedInstanceState);

		builder.setView(layout)
			.setNegativeButton(Util.DIALOG_CLOSE, null);

		return builder.create();
	}
	private boolean initControl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A non-null layout means a view was already built. An inline onCreateView shows it again;
		// in dialog mode, or without a map, it falls back to the base view.
		if(layout!=null){return inflater!=null && !getShowsDialog() && map!=null;}
		if(inflater==null){inflater = getActivity().getLayoutInflater();}
		else if(getShowsDialog()){return false;}

		if(container==null){layout = (ViewGroup) inflater.inflate(R.layout.fragment_mapview, null);}
		else{layout = (ViewGroup) inflater.inflate(R.layout.fragment_mapview, container, false);}

    if(Util.isGooglePlayServicesAvailable()){Util.log("isGooglePlayServicesAvailable:TRUE");}
    else{Util.log("isGooglePlayServicesAvailable:FALSE");}

		mapView = (MapView)layout.findViewById(R.id.mapView);

		map = Util.initMap(mapView, savedInstanceState);
    // Without a map, LOCATION is not applied and the caller falls back to the base view; layout
    // stays set, so later calls take the early return above.
    if(map==null){return false;}

		if(LOCATION!=null){
			LatLng location = Util.getMapLocation(this.LOCATION);
			Util.setMapLocation(map, location, ZOOM);
		}
		return true;
	}

	/**
	 * handleMessage only delegates to the base Handler.
	 */
	Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg){
    	super.handleMessage(msg);
    }
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		Util.log("onStart");
	}
	@Override
	public void onResume() {
		Util.log("onResume");
    // mapView stays null until initControl has run, so every forwarding call is guarded.
    if (mapView != null) {
      mapView.onResume();}
		super.onResume();
	}
	@Override
	public void onPause() {
		Util.log("onPause");
		super.onPause();
    if (mapView != null) {
      mapView.onPause();}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    if (mapView != null) {
      // The MapView keeps its own state in the fragment's bundle, which reaches it again through
      // Util.initMap.
      mapView.onSaveInstanceState(outState);}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
    if (mapView != null) {
      mapView.onLowMemory();}
	}

	@Override
	public void onDestroy() {
		Util.log("onDestroy");
		super.onDestroy();

    if (mapView != null) {
      mapView.onDestroy();
    }
	}
}
