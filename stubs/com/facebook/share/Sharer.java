/*
 * Stand-in for the Facebook SDK's Sharer: its Result is what a finished share hands to the
 * FacebookCallback (the post id the share screen answered with).
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
