/*
 * Stand-in for the ad network SDK's error codes (no registry serves the SDK).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	/**
	 * Only three of the SDK's codes.
	 */
	NO_FILL, NETWORK_TIMEOUT, INTERNAL_ERROR
}
