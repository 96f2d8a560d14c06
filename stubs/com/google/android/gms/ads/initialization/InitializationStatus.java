// Stand-in for Google Mobile Ads' InitializationStatus: there are no ad adapters here, so it has
// nothing to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
