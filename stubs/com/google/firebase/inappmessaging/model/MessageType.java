// Stand-in for Firebase In-App Messaging's MessageType (no Firebase project or network here): the layout of an in-app message.
package com.google.firebase.inappmessaging.model;

public enum MessageType {
    UNSUPPORTED,
    MODAL,
    IMAGE_ONLY,
    BANNER,
    CARD
}
