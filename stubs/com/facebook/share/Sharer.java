/*
 * Stand-in for the Facebook SDK's Sharer (com.facebook.share.Sharer) and its result type.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
