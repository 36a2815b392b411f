// Stand-in for Google Play services' SupportMapFragment (not served here): a fragment whose view
// is the plain map view of one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(inflater.getContext());
        return mMap.mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : mPending) {
            getMapAsync(callback);
        }
        mPending.clear();
    }

    /**
     * Unlike the library, which requires the main thread, this stub checks no thread; callbacks
     * asked for before the view exists wait until onViewCreated.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mPending.add(callback);
        } else {
            GoogleMap map = mMap;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }
}
