// Stand-in for the commerce platform's iterable (com.yantra.yfc.core); not the product's code.
package com.yantra.yfc.core;

/** What YFCElement.getChildren returns: something to iterate over with a for-each loop. */
public interface YFCIterable<T> extends Iterable<T> {
}
