/*
 * Declares one method, dispose(), taking and returning nothing.
 */
package com.mimevel.mvp.inject;

public interface Disposable {
    void dispose();
}
