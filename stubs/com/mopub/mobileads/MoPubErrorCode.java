/*
 * Stand-in for the MoPub ad SDK's error codes (see MoPubView): only the no-fill answer.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
