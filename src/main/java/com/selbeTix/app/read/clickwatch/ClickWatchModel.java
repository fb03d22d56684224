/*
 * Sends each click-watch request through the shared HTTPS client singleton, adding
 * CommonConstant.user_id where the call needs it. forward turns the SDK callback into two string
 * callbacks: the result string on success and the exception's message on failure. Nothing is
 * posted to the main thread here, so callers receive results on whatever thread the SDK uses for
 * callbacks.
 */
package com.selbeTix.app.read.clickwatch;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;
import com.selbeTix.app.utils.LogUtil;

/**
 * Click-watch requests go to the app API with the user id from CommonConstant; each answer is
 * handed on as the raw result string, and a failed request as the exception message.
 */
public class ClickWatchModel implements IClickWatchModel {

    private static final String TAG = "ClickWatchModel";

    @Override
    public void getNearlyWatchBook(final NearlyWatchBookCallBack callBack) {
        LogUtil.d(TAG, "get nearly watch course and validity days from net");
        // callBack::response fits Text only because that callback's method takes a single String;
        // the same holds for every other call here.
        HttpsApiClient_selbetix.getInstance().other_pointView(CommonConstant.user_id, forward(callBack::response, callBack::error));
    }

    @Override
    public void getBuyCardWebUrl(final BuyCardUrlCallBack callBack) {
        // The only call here that sends no user id.
        HttpsApiClient_selbetix.getInstance().other_purchaseUrl(forward(callBack::response, callBack::error));
    }

    @Override
    public void activateCard(String code, final ActivateCardCallBack callBack) {
        HttpsApiClient_selbetix.getInstance().user_activateMember(CommonConstant.user_id, code, forward(callBack::response, callBack::error));
    }

    @Override
    public void switchLanguage(String language, String bookId, final SwitchLanguageCallBack callBack) {
        HttpsApiClient_selbetix.getInstance().other_courseLanguage(CommonConstant.user_id, bookId, language, forward(callBack::response, callBack::error));
    }

    /**
     * The app API has no call for a book's code range (the SDK fetches it with the book).
     */
    @Override
    public void getRuleBySelectBook(String isbn, RuleBySelectBookCallBack callBack) {

    }

    @Override
    public void verifyBleMac(String mac, final VerifyBleMacCallBack callBack) {
        HttpsApiClient_selbetix.getInstance().other_allowmac(CommonConstant.user_id, mac, forward(callBack::response, callBack::error));
    }

    @Override
    public void getSelectCourseInfoByBleCode(final String btCode, final SelectCourseByBleCodeCallBack callBack) {
        // The lambda passes the btCode it was called with back alongside the result, so the caller
        // knows which code a reply answers.
        HttpsApiClient_selbetix.getInstance().other_btCodeCourse(CommonConstant.user_id, btCode, forward(result -> callBack.response(result, btCode), callBack::error));
    }

    @Override
    public void getSelectCourseInfoByBleCodeOID3(final String isbnMd5, final SelectCourseByBleCodeCallBack callBack) {
        // This hashed ISBN goes through the same client call as getSelectCourseByISBN, and the
        // value sent is echoed back with the result.
        HttpsApiClient_selbetix.getInstance().other_btISBNcourse(CommonConstant.user_id, isbnMd5, forward(result -> callBack.response(result, isbnMd5), callBack::error));
    }

    @Override
    public void selectCourseByBookId(String bookId, final SelectCourseByBookIdCallBack callBack) {
        HttpsApiClient_selbetix.getInstance().other_btIdCourse(CommonConstant.user_id, bookId, forward(callBack::response, callBack::error));
    }

    @Override
    public void getSelectCourseByISBN(final String ISBN, final SelectCourseByISBNCallBack callBack) {
        // The same client call as the call above, this time with the plain ISBN string, which is
        // also echoed back with the result.
        HttpsApiClient_selbetix.getInstance().other_btISBNcourse(CommonConstant.user_id, ISBN, forward(result -> callBack.response(result, ISBN), callBack::error));
    }

    /** A text handed on: the result string, or a failed request's message. */
    private interface Text {
        void accept(String text);
    }

    /**
     * Both callbacks run on the SDK's callback thread. e.getMessage() can be null, and that value
     * is passed on as it is.
     */
    private static ApiCallback forward(final Text response, final Text error) {
        return new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                error.accept(e.getMessage());
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                // Decodes with the form that takes only the response, unlike the activities, which
                // also pass the request.
                response.accept(HttpByteToString.getResultString(apiResponse));
            }
        };
    }
}
