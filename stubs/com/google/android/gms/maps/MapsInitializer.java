// Stand-in for Google Maps' MapsInitializer: the map needs Google Play services, which are not
// here, and the stand-in map needs no setting up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
