/*
 * Stand-in for the ad network SDK's interstitial (no registry serves the SDK): load() reports the
 * ad loaded and show() reports it shown, with nothing drawn. Each step is logged under the tag
 * "MoPub".
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

public class MoPubInterstitial {
	private static final String TAG = "MoPub";

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);

		void onInterstitialFinished(MoPubInterstitial interstitial);
	}

	private final String adUnitId;
	private InterstitialAdListener listener;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		Log.i(TAG, "loaded " + adUnitId);
		if (listener != null) {
			// The listener hears at once, inside load(); the SDK reports later, after fetching the
			// ad.
			listener.onInterstitialLoaded(this);
		}
	}

	public boolean show() {
		Log.i(TAG, "shown " + adUnitId);
		if (listener != null) {
			listener.onInterstitialShown(this);
		}
		// Returns true even without a load; the SDK's show() returns false when no ad is ready.
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
