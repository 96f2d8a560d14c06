/*
 * Wraps a Play Billing client for in-app products. The caller builds it with one
 * PurchasesUpdatedListener and must call setupBillingClient before any other method. That call
 * creates the client they all use and starts the asynchronous connection, with this object as the
 * state listener. New purchases and the results of queryPurchases both reach that same listener,
 * so owned and freshly bought items are handled through one path.
 */
package au.com.soltedex.tidetimesau;

import au.com.soltedex.tidetimesau.ui.MainActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class IAPHelper implements BillingClientStateListener
{
	private BillingClient mBillingClient;
	private PurchasesUpdatedListener mPurchasesUpdatedListener;
	
	public IAPHelper(PurchasesUpdatedListener purchasesUpdatedListener)
	{
		this.mPurchasesUpdatedListener = purchasesUpdatedListener;
	}
	
	public void setupBillingClient(ArrayList<String> skuList)
	{
		// enablePendingPurchases lets purchases in a pending state be delivered to the listener.
		// Each call builds a new client and overwrites the field holding the previous one.
		mBillingClient = BillingClient.newBuilder(Application.getContext()).enablePendingPurchases().setListener(mPurchasesUpdatedListener).build();
		
		mBillingClient.startConnection(this);
	}
	
	public void querySkuDetailsAsync(ArrayList<String> skuList, SkuDetailsResponseListener listener)
	{
		SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		// Only in-app product details are requested, matching the INAPP type used when querying
		// purchases.
		builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		SkuDetailsParams params = builder.build();
		
		mBillingClient.querySkuDetailsAsync(params, listener);
	}
	
	public void acknowledgePurchase(Purchase purchase)
	{
		AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		
		mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener()
		{
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult)
			{
				
			}
		});
	}
	
	public void queryPurchases()
	{
		clearGooglePlayStoreBillingCacheIfPossible();
		
		// The history queries started above are not awaited, so their replies may arrive after
		// this one. The result and the list are forwarded unchanged to the update listener.
		mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
			{
				mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
			}
		});
	}
	
	public void launchBillingFlow(SkuDetails skuDetails)
	{
		BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
		builder.setSkuDetails(skuDetails);
		BillingFlowParams params = builder.build();
		
		// MainActivity.getInstance() supplies the activity the purchase screen opens over, so it
		// must return a live activity when this runs.
		mBillingClient.launchBillingFlow(MainActivity.getInstance(), params);
	}
	
	/**
	** Queries the purchase history of both product types, ignoring the results,
	** so that cached billing data gets refreshed.
	**/
	public void clearGooglePlayStoreBillingCacheIfPossible()
	{
		mBillingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.INAPP,
			(billingResult, purchasesList) -> {});
		
		mBillingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.SUBS,
			(billingResult, purchasesList) -> {});
	}
	
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {}
	
	@Override
	public void onBillingServiceDisconnected() {}
}
