// Stand-in for Google's User Messaging Platform ConsentForm (no consent service can be reached here): holds only the listener told when a form closes.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** The error is null when the form closed normally or was not needed. */
        void onConsentFormDismissed(FormError formError);
    }
}
