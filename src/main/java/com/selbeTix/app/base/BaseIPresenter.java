/*
 * Lifecycle hooks a view calls so its presenter knows whether the view exists.
 */
package com.selbeTix.app.base;

public interface BaseIPresenter {
    void viewIsCreated();

    void viewIsDestroy();
}
