/*
 * Two values that a request's parser fills in place.
 */
package com.baidu.game.publish.base.network.model;

public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
