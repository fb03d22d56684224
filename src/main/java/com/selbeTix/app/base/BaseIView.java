/*
 * Progress and toast calls a presenter can ask any view to perform.
 */
package com.selbeTix.app.base;

public interface BaseIView {
    void showProgress();

    void hideProgress();

    void showToast(String msg);
}
