// Stand-in for Google Play services' GoogleMap (not served here): keeps markers, camera target,
// padding and listeners, and draws the markers on a plain view. Screen points map to LatLng
// linearly around the camera target, which sits in the middle of the padded area.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * A fixed scale with no zoom level and no map projection, unlike Google Maps, where the scale
     * follows the camera's zoom.
     */
    private static final double DEGREES_PER_PIXEL = 0.01;

    final View mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Rect mPadding = new Rect();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng mTarget = new LatLng(0, 0);
    private boolean mLoaded;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    GoogleMap(Context context) {
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mOnMapLongClickListener != null) {
                    mOnMapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                // A false return only moves the camera here; Google Maps also opens the marker's
                // info window, which this stub does not have.
                if (marker != null && (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker))) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return marker != null;
            }
        });
        mView = new View(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // The first layout counts as loaded because the stub has no tiles to fetch, while
                // Google Maps waits until the map has finished rendering.
                if (!mLoaded) {
                    mLoaded = true;
                    post(GoogleMap.this::onLoaded);
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(0xFFE8E4D8);
                mPaint.setColor(0xFFD32F2F);
                for (Marker marker : mMarkers) {
                    float x = screenX(marker.getPosition());
                    float y = screenY(marker.getPosition());
                    if (marker.getIconResource() != 0) {
                        Drawable icon = getContext().getDrawable(marker.getIconResource());
                        int w = icon.getIntrinsicWidth();
                        icon.setBounds((int) x - w / 2, (int) y - icon.getIntrinsicHeight(), (int) x + w - w / 2, (int) y);
                        icon.draw(canvas);
                    } else {
                        canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, mPaint);
                    }
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        };
    }

    private float centerX() {
        return mPadding.left + (mView.getWidth() - mPadding.left - mPadding.right) / 2f;
    }

    private float centerY() {
        return mPadding.top + (mView.getHeight() - mPadding.top - mPadding.bottom) / 2f;
    }

    private float screenX(LatLng latLng) {
        return centerX() + (float) ((latLng.longitude - mTarget.longitude) / DEGREES_PER_PIXEL);
    }

    private float screenY(LatLng latLng) {
        return centerY() - (float) ((latLng.latitude - mTarget.latitude) / DEGREES_PER_PIXEL);
    }

    private LatLng fromScreen(float x, float y) {
        return new LatLng(mTarget.latitude - (y - centerY()) * DEGREES_PER_PIXEL,
                mTarget.longitude + (x - centerX()) * DEGREES_PER_PIXEL);
    }

    // The nearest marker whose point lies within 48dp of the touch, or null.
    private Marker markerAt(float x, float y) {
        Marker nearest = null;
        double best = 48 * mView.getResources().getDisplayMetrics().density;
        for (Marker marker : mMarkers) {
            double distance = Math.hypot(screenX(marker.getPosition()) - x, screenY(marker.getPosition()) - y);
            if (distance <= best) {
                best = distance;
                nearest = marker;
            }
        }
        return nearest;
    }

    private void onLoaded() {
        OnMapLoadedCallback callback = mOnMapLoadedCallback;
        mOnMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mView, options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mView.invalidate();
    }

    /**
     * Jumps to the new target at once with no animation, and keeps the fixed scale.
     */
    public void animateCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        mView.invalidate();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding.set(left, top, right, bottom);
        mView.invalidate();
    }

    // The plain map draws no location dot.
    public void setMyLocationEnabled(boolean enabled) {
    }

    // Called once, when the map view has been laid out; at once if that has already happened.
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (mLoaded) {
            mView.post(this::onLoaded);
        }
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }
}
