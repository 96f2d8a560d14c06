/*
 * Tip screen with three purchasable tips, each with a button, a progress bar and a tick image,
 * plus a restore button and a fixed list of the features a tip unlocks. onCreateView hides the
 * buttons and greys out the ticks. querySkuDetailsAsync asks MainActivity.getIAPHelper() for the
 * three SKUs and passes this fragment as the listener. onSkuDetailsResponse labels and shows each
 * button, hides its spinner and marks tips already bought according to Utils.getIsTipPurchased.
 * onPurchaseUpdated marks a single tip as bought. Both callbacks post their view work through
 * getActivity().runOnUiThread. The restore button is disabled once all three tips are owned. The
 * views must exist, so the query should follow onCreateView.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link IAPFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IAPFragment extends Fragment implements SkuDetailsResponseListener, IPurchaseUpdatedListener {

    private RecyclerView mRecycler;

    private Button mIAP01Button;

    private Button mIAP02Button;

    private Button mIAP03Button;

    private Button mIAPRestoreButton;

    private ProgressBar mProgressBar01;

    private ProgressBar mProgressBar02;

    private ProgressBar mProgressBar03;

    private ProgressBar mProgressBar04;

    private ImageView mImageViewTick01;

    private ImageView mImageViewTick02;

    private ImageView mImageViewTick03;

    private TextView mTextBlurb;

    private View mView;

    /**
     * The order matters: indexes 0, 1 and 2 map to the 01, 02 and 03 button, progress bar and tick
     * in both purchase callbacks.
     */
    private ArrayList<String> mSKUs = new ArrayList<String>();

    public IAPFragment() {
        mSKUs.add("au_tides_tip_01");
        mSKUs.add("au_tides_tip_02");
        mSKUs.add("au_tides_tip_03");
    }

    public static IAPFragment newInstance() {
        IAPFragment fragment = new IAPFragment();
        // Passes an empty argument bundle; onCreate reads nothing from it.
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout
        mView = inflater.inflate(R.layout.fragment_i_a_p, container, false);

        mIAP01Button = (Button)mView.findViewById(R.id.iap01Button);
        mIAP02Button = (Button)mView.findViewById(R.id.iap02Button);
        mIAP03Button = (Button)mView.findViewById(R.id.iap03Button);

        mIAPRestoreButton = (Button)mView.findViewById(R.id.iapRestoreButton);

        mProgressBar01 = (ProgressBar)mView.findViewById(R.id.progressBar01);
        mProgressBar02 = (ProgressBar)mView.findViewById(R.id.progressBar02);
        mProgressBar03 = (ProgressBar)mView.findViewById(R.id.progressBar03);
        mProgressBar04 = (ProgressBar)mView.findViewById(R.id.progressBar04);

        mImageViewTick01 = (ImageView)mView.findViewById(R.id.imageViewTick01);
        mImageViewTick02 = (ImageView)mView.findViewById(R.id.imageViewTick02);
        mImageViewTick03 = (ImageView)mView.findViewById(R.id.imageViewTick03);

        mTextBlurb = (TextView)mView.findViewById(R.id.textBlurb);

        // Builds the blurb text and makes the words ANY and ALL bold.
        SpannableStringBuilder text = new SpannableStringBuilder();

        text.append("This app relies on your support to fund its continued development so if you find it useful please consider supporting the app by leaving a tip.\n" +
                    "Leaving ANY tip will enable ALL the features below.");

        // indexOf finds the first match, which is case-sensitive, and 3 is the length of the word.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from becoming bold.
        text.setSpan(new StyleSpan(Typeface.BOLD), text.toString().indexOf("ANY"), text.toString().indexOf("ANY") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), text.toString().indexOf("ALL"), text.toString().indexOf("ALL") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextBlurb.setText(text);

        mRecycler = (RecyclerView)mView.findViewById(R.id.recycler);

        Context context = mView.getContext();

        mRecycler.setLayoutManager(new LinearLayoutManager(context));

        mRecycler.setAdapter(new IAPFragmentRecyclerViewAdapter());

        // Every tick starts greyed out until the purchase state is known.
        setImageViewGreyedOut(mImageViewTick01);

        setImageViewGreyedOut(mImageViewTick02);

        setImageViewGreyedOut(mImageViewTick03);

        // Buttons stay hidden until SKU details arrive and give them a label and a click action.
        mIAP01Button.setVisibility(View.INVISIBLE);
        mIAP02Button.setVisibility(View.INVISIBLE);
        mIAP03Button.setVisibility(View.INVISIBLE);

        mIAPRestoreButton.setVisibility(View.INVISIBLE);

        return mView;
    }

    /**
     * Uses mView, which exists only after onCreateView.
     */
    public void startAnimation(Animation animation) {
        mView.startAnimation(animation);
    }

    /**
     * Changes only clickability; the enabled state and the tint set by setButtonEnabled are left
     * as they are.
     */
    public void setEnabled(boolean enabled) {
        mIAP01Button.setClickable(enabled);
        mIAP03Button.setClickable(enabled);
        mIAP02Button.setClickable(enabled);

        mIAPRestoreButton.setClickable(enabled);
    }

    public void querySkuDetailsAsync() {
        // The result arrives later through onSkuDetailsResponse, which is why that method posts
        // its view changes to the UI thread.
        MainActivity.getIAPHelper().querySkuDetailsAsync(mSKUs, this);
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        // If the result fails or the list is empty, nothing changes: the buttons and the restore
        // button stay hidden.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) &&
            (skuDetailsList != null) &&
            (!skuDetailsList.isEmpty())) {

            for (int idx = 0; idx < skuDetailsList.size(); idx++) {

                final SkuDetails skuDetails = skuDetailsList.get(idx);

                final String sku = skuDetails.getSku();

                // Keeps the text before the first "(" and trims it. Example: "Small Tip (Some
                // App)" becomes "Small Tip".
                final String title = skuDetails.getTitle().substring(0, skuDetails.getTitle().indexOf("(")).trim();

                final String price = skuDetails.getPrice();

                Button buttonTemp = null;

                ProgressBar progressBarTemp = null;

                ImageView imageViewTemp = null;

                // Matches the returned SKU to its button, progress bar and tick by its index in
                // mSKUs.
                if (sku.equals(mSKUs.get(0))) {
                    buttonTemp = mIAP01Button;
                    progressBarTemp = mProgressBar01;
                    imageViewTemp = mImageViewTick01;
                } else if (sku.equals(mSKUs.get(1))) {
                    buttonTemp = mIAP02Button;
                    progressBarTemp = mProgressBar02;
                    imageViewTemp = mImageViewTick02;
                } else  if (sku.equals(mSKUs.get(2))) {
                    buttonTemp = mIAP03Button;
                    progressBarTemp = mProgressBar03;
                    imageViewTemp = mImageViewTick03;
                }

                // Final copies, so the anonymous Runnable below can capture them.
                final Button button = buttonTemp;

                final ProgressBar progressBar = progressBarTemp;

                final ImageView imageView = imageViewTemp;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        button.setText(title + "\n" + price);

                        button.setVisibility(View.VISIBLE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each listener captures its own skuDetails, so each button starts
                                // the billing flow for its own product.
                                MainActivity.getIAPHelper().launchBillingFlow(skuDetails);
                            }
                        });

                        progressBar.setVisibility(View.INVISIBLE);

                        //If the tip has been purchased then disable it
                        boolean purchased = Utils.getIsTipPurchased(sku);

                        // A bought tip gets a disabled, grey-tinted button and a tick in full
                        // colour; otherwise the button is enabled and the tick stays grey.
                        setButtonAndImageViewPurchased(button, imageView, purchased);
                    }
                });
            }

            // Posted once after the loop, so the restore button only appears when a valid,
            // non-empty response came back.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIAPRestoreButton.setVisibility(View.VISIBLE);

                    mIAPRestoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.getIAPHelper().queryPurchases();
                        }
                    });

                    mProgressBar04.setVisibility(View.INVISIBLE);

                    //If all the IAP tips have been purchased then disable the restore purchases button
                    boolean purchased01 = Utils.getIsTipPurchased(mSKUs.get(0));

                    boolean purchased02 = Utils.getIsTipPurchased(mSKUs.get(1));

                    boolean purchased03 = Utils.getIsTipPurchased(mSKUs.get(2));

                    // The restore button is disabled only when all three tips are recorded as
                    // bought; nothing here enables it again.
                    if (purchased01 && purchased02 && purchased03) {
                        setButtonEnabled(mIAPRestoreButton, false);
                    }
                }
            });
        }
    }

    @Override
    public void onPurchaseUpdated(String sku) {

        Button buttonTemp = null;

        ImageView imageViewTemp = null;

        if (sku.equals(mSKUs.get(0))) {
            buttonTemp = mIAP01Button;
            imageViewTemp = mImageViewTick01;
        } else if (sku.equals(mSKUs.get(1))) {
            buttonTemp = mIAP02Button;
            imageViewTemp = mImageViewTick02;
        } else  if (sku.equals(mSKUs.get(2))) {
            buttonTemp = mIAP03Button;
            imageViewTemp = mImageViewTick03;
        }

        final Button button = buttonTemp;

        final ImageView imageView = imageViewTemp;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setButtonAndImageViewPurchased(button, imageView, true);

                //If all the IAP tips have been purchased then disable the restore purchases button
                boolean purchased01 = Utils.getIsTipPurchased(mSKUs.get(0));

                boolean purchased02 = Utils.getIsTipPurchased(mSKUs.get(1));

                boolean purchased03 = Utils.getIsTipPurchased(mSKUs.get(2));

                if (purchased01 && purchased02 && purchased03) {
                    setButtonEnabled(mIAPRestoreButton, false);
                }
            }
        });
    }

    private void setButtonAndImageViewPurchased(Button button, ImageView imageView, boolean purchased) {

        if (purchased) {
            setButtonEnabled(button, false);

            setImageViewNotGreyedOut(imageView);
        } else {
            setButtonEnabled(button, true);

            setImageViewGreyedOut(imageView);
        }
    }

    /**
     * Sets the enabled state and swaps the background tint between the enabled_button and
     * disabled_button colour resources.
     */
    private void setButtonEnabled(Button button, boolean enabled) {

        if (enabled) {
            button.setEnabled(true);

            ViewCompat.setBackgroundTintList(button, Application.getContext().getResources().getColorStateList(R.color.enabled_button));
        } else {
            button.setEnabled(false);

            ViewCompat.setBackgroundTintList(button, Application.getContext().getResources().getColorStateList(R.color.disabled_button));
        }
    }

    private static void setImageViewGreyedOut(ImageView imageView) {

        ColorMatrix matrix = new ColorMatrix();

        // A saturation of 0 turns the image into greyscale.
        matrix.setSaturation(0);

        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void setImageViewNotGreyedOut(ImageView imageView) {

        // A null filter brings back the image's own colours.
        imageView.setColorFilter(null);
    }
}
