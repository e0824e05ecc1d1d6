// Stand-in for Facebook Audience Network's AdError (an ad service, not rebuilt).
package com.facebook.ads;

/**
 * Lacks the real getErrorCode and getErrorMessage.
 */
public class AdError {
}
