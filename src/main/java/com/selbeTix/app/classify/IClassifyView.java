/*
 * Classify view: the base progress and toast calls plus the three request outcomes.
 */
package com.selbeTix.app.classify;

import com.selbeTix.app.base.BaseIView;

public interface IClassifyView extends BaseIView {
    void getDataSuccess();

    void getDataFail();

    void netError();

}
