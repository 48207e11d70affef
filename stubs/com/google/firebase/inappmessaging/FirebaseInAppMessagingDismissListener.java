// Stand-in for Firebase In-App Messaging's dismiss listener (no Firebase project or network here): told when a message is dismissed.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingDismissListener {
    void messageDismissed(InAppMessage inAppMessage);
}
