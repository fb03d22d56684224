/*
 * Contract for fetching classify data; results come back through the nested three-outcome
 * callback.
 */
package com.selbeTix.app.classify;

public interface IClassifyModel {
    void getClassifyDataFromNetServer(ClassifyResponseCallBack classifyResponseCallBack);

    interface ClassifyResponseCallBack {
        void getDataSuccess();

        void getDataFail();

        void netError();
    }
}
