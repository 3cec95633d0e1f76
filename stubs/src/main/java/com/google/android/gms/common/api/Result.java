/*
 * Stand-in for the Wear data layer of Google Play services, which only talks to the Play services
 * app that no machine here has. In-process: it carries messages and data items between the app's
 * own code. Only the members that the apps call.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
