package au.com.soltedex.tidetimesau.ui;

/**
 * Implemented by the fragments that change when a tip is bought.
 */
public interface IPurchaseUpdatedListener {
    void onPurchaseUpdated(String sku);
}
