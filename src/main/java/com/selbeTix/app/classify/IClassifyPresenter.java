/*
 * Classify presenter: the base lifecycle hooks plus a data request that takes a type code.
 */
package com.selbeTix.app.classify;

import com.selbeTix.app.base.BaseIPresenter;

public interface IClassifyPresenter extends BaseIPresenter {

    void getDataFromServer(int dataType);
}
