/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager), which routes
 * activity results to the callbacks registered on it.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
