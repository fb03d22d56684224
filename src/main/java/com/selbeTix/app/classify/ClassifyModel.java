/*
 * Model that ClassifyPresenter creates; its request method receives the presenter's response
 * callback.
 */
package com.selbeTix.app.classify;

public class ClassifyModel implements IClassifyModel {


    @Override
    public void getClassifyDataFromNetServer(ClassifyResponseCallBack classifyResponseCallBack) {
    }
}
