/*
 * Stand-in for the Facebook SDK's Sharer: its Result is what a finished share hands to the
 * FacebookCallback.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        public Result(String postId) {
        }
    }
}
