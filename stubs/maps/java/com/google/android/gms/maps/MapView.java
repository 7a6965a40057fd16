/*
 * Stand-in for Google Maps (Google Play services is on no machine here): a plain placeholder view
 * holding one GoogleMap stand-in, and showing where its camera looks.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

public class MapView extends TextView {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xAA, 0xD3, 0xDF));
        setTextColor(Color.BLACK);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public GoogleMap getMap() {
        return map;
    }

    public void onResume() {
        CameraPosition camera = map.getCameraPosition();
        setText(String.format("MAP %f,%f zoom %.0f", camera.target.latitude, camera.target.longitude, camera.zoom));
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }
}
