/*
 * Presenter linking an IClassifyView to a ClassifyModel that it builds itself. getDataFromServer
 * hands the model one shared callback. Each callback result is gated by viewIsLive, which the view
 * toggles through viewIsCreated and viewIsDestroy.
 */
package com.selbeTix.app.classify;

public class ClassifyPresenter implements IClassifyPresenter {
    private IClassifyView iClassifyView;
    private IClassifyModel iClassifyModel;


    /**
     * Stays false until viewIsCreated runs, so results that arrive before that call or after
     * viewIsDestroy are ignored.
     */
    private boolean viewIsLive = false;


    ClassifyPresenter(IClassifyView iClassifyView) {
        this.iClassifyView = iClassifyView;
        this.iClassifyModel = new ClassifyModel();
    }


    @Override
    public void getDataFromServer(int dataType) {
        iClassifyModel.getClassifyDataFromNetServer(classifyResponseCallBack);
    }

    @Override
    public void viewIsCreated() {
        viewIsLive = true;
    }

    @Override
    public void viewIsDestroy() {
        viewIsLive = false;
    }


    private IClassifyModel.ClassifyResponseCallBack classifyResponseCallBack = new IClassifyModel.ClassifyResponseCallBack() {
        @Override
        public void getDataSuccess() {
            if (viewIsLive) {

            }
        }

        @Override
        public void getDataFail() {
            if (viewIsLive) {

            }
        }

        @Override
        public void netError() {
            if (viewIsLive) {

            }
        }
    };


}
