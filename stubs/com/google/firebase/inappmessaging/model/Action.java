// Stand-in for Firebase In-App Messaging's Action (no Firebase project or network here): what a click on a message leads to.
package com.google.firebase.inappmessaging.model;

public class Action {
    private final String actionUrl;

    public Action(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    /** The URL to open, or null when the action has none. */
    public String getActionUrl() {
        return actionUrl;
    }
}
