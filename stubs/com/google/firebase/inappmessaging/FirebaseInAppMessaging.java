// Stand-in for Firebase In-App Messaging (no Firebase project or network here): no campaigns can be fetched, so no message is shown; it keeps the listeners it is given.
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseInAppMessaging {
    private static FirebaseInAppMessaging instance;

    /**
     * Nothing reads these lists, so registered listeners are never called, unlike Firebase, which
     * calls them as messages are shown, clicked or dismissed.
     */
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingDismissListener> dismissListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingDisplayErrorListener> displayErrorListeners = new ArrayList<>();

    private FirebaseInAppMessaging() {
    }

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void addDismissListener(FirebaseInAppMessagingDismissListener listener) {
        dismissListeners.add(listener);
    }

    public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.add(listener);
    }

    public void addDisplayErrorListener(FirebaseInAppMessagingDisplayErrorListener listener) {
        displayErrorListeners.add(listener);
    }

    public void removeAllListeners() {
        clickListeners.clear();
        dismissListeners.clear();
        impressionListeners.clear();
        displayErrorListeners.clear();
    }
}
