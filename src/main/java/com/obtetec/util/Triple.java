/*
 * Three values kept together, such as an address with the messages saved for it, or a condition
 * with its business and place in the list.
 */
package com.obtetec.util;

import java.io.Serializable;

public class Triple<A, B, C> implements Serializable {

    private final A first;
    private final B second;
    private final C third;

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }
}
