// Stand-in for Google Maps' CameraPosition: the map needs Google Play services, which are not here.
// Just a target and a zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public static final class Builder {
        /**
         * Unlike Maps, whose Builder throws on build() without a target.
         */
        private LatLng mTarget = new LatLng(0, 0);
        private float mZoom;

        public Builder() {
        }

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom);
        }
    }

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
