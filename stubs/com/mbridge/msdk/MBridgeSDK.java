// Stand-in for the Mintegral SDK (no ad network can be reached here): keeps the user's consent status and logs it.
package com.mbridge.msdk;

import android.content.Context;
import android.util.Log;

public class MBridgeSDK {
    private int consentStatus;

    /** 1 when the user gave consent, 0 when not. */
    public void setConsentStatus(Context context, int consentStatus) {
        this.consentStatus = consentStatus;
        Log.i("MBridgeSDK", "consent status = " + consentStatus);
    }
}
