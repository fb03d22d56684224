/*
 * Sends the same GET requests as the plain-HTTP client in this package to the same fixed host, but
 * its init forces HTTPS, so traffic goes over TLS. Each endpoint is a pair: an async method that
 * passes the request to sendAsyncRequest and answers through the ApiCallback, and a _syncMode
 * method that returns the ApiResponse from sendSyncRequest. init must be called on the shared
 * instance before the first request.
 */
package com.ixsatra.kernelCyberNorth.http;

import com.alibaba.cloudapi.sdk.client.HttpApiClient;
import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;

/**
 * sdk信息查询，支持https
 */
public class HttpsApiClient_sdkinfo extends HttpApiClient {

    public static final String HOST = "sdk.vendor.example";


    /**
     * This static instance is separate from the HTTP client's, so each class keeps its own init
     * settings.
     */
    static HttpsApiClient_sdkinfo instance = new HttpsApiClient_sdkinfo();

    public static HttpsApiClient_sdkinfo getInstance(){
        return instance;
    }


    @Override
    public void init(HttpClientBuilderParams httpClientBuilderParams){
        // Set before super.init so the parent client is built for HTTPS and this host, overriding
        // whatever scheme or host the caller put in the builder.
        httpClientBuilderParams.setScheme(Scheme.HTTPS);
        httpClientBuilderParams.setHost(HOST);
        super.init(httpClientBuilderParams);
    }

    /**
     * The final true marks book_code and device_id as required query parameters; common_code is
     * sent as optional.
     */
    public void sdk_btCodeBookV1(String book_code,String device_id,String common_code,ApiCallback callback){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/btCodeBookV1");
        request.addParam("book_code",book_code, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,true);
        request.addParam("common_code",common_code, ParamPosition.QUERY,false);
        sendAsyncRequest(request,callback);

    }



    /**
     * Waits for the response on the calling thread, so on Android it should run off the main
     * thread.
     */
    public  ApiResponse sdk_btCodeBookV1_syncMode(String book_code,String device_id,String common_code ){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/btCodeBookV1");
        request.addParam("book_code",book_code, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,true);
        request.addParam("common_code",common_code, ParamPosition.QUERY,false);
        return sendSyncRequest(request);
    }

    /**
     * isbn and device_id are required and common_code optional; only the path and the first
     * parameter differ from the book-code request.
     */
    public void sdk_btISBNBookV1(String isbn,String device_id,String common_code,ApiCallback callback){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/btISBNBookV1");
        request.addParam("isbn",isbn, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,true);
        request.addParam("common_code",common_code, ParamPosition.QUERY,false);
        sendAsyncRequest(request,callback);

    }



    /**
     * Blocking twin of the isbn request, with identical parameters and required flags.
     */
    public  ApiResponse sdk_btISBNBookV1_syncMode(String isbn,String device_id,String common_code ){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/btISBNBookV1");
        request.addParam("isbn",isbn, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,true);
        request.addParam("common_code",common_code, ParamPosition.QUERY,false);
        return sendSyncRequest(request);
    }

    /**
     * Goes to /bluetoothLanguage; book_id and language_code are required, and device_id is
     * optional.
     */
    public void sdk_btLanguage(String book_id,String language_code,String device_id,ApiCallback callback){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/bluetoothLanguage");
        request.addParam("book_id",book_id, ParamPosition.QUERY,true);
        request.addParam("language_code",language_code, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        sendAsyncRequest(request,callback);

    }



    /**
     * Returns the language response directly instead of through a callback.
     */
    public  ApiResponse sdk_btLanguage_syncMode(String book_id,String language_code,String device_id ){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/bluetoothLanguage");
        request.addParam("book_id",book_id, ParamPosition.QUERY,true);
        request.addParam("language_code",language_code, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        return sendSyncRequest(request);
    }

    /**
     * No optional parameters here: mac_address and device_id are both required.
     */
    public void sdk_checkMacAddress(String mac_address,String device_id,ApiCallback callback){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/checkMacAddress");
        request.addParam("mac_address",mac_address, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,true);
        sendAsyncRequest(request,callback);

    }



    /**
     * Blocking form of the MAC check, with both parameters required.
     */
    public  ApiResponse sdk_checkMacAddress_syncMode(String mac_address,String device_id ){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/checkMacAddress");
        request.addParam("mac_address",mac_address, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }

    /**
     * Takes only device_id, sent as optional on this path.
     */
    public void sdk_codeInterval(String device_id,ApiCallback callback){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/codeInterval");
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        sendAsyncRequest(request,callback);

    }



    /**
     * Synchronous twin of codeInterval, with the same optional device_id.
     */
    public  ApiResponse sdk_codeInterval_syncMode(String device_id ){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/codeInterval");
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        return sendSyncRequest(request);
    }

    /**
     * book_id is required and device_id optional.
     */
    public void sdk_course(String book_id,String device_id,ApiCallback callback){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/course");
        request.addParam("book_id",book_id, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        sendAsyncRequest(request,callback);

    }



    /**
     * Blocking course request, with the same required book_id and optional device_id.
     */
    public  ApiResponse sdk_course_syncMode(String book_id,String device_id ){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/course");
        request.addParam("book_id",book_id, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        return sendSyncRequest(request);
    }

    /**
     * course_id is required and device_id optional, the same shape as the course request.
     */
    public void sdk_courseRule(String course_id,String device_id,ApiCallback callback){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/courseRule");
        request.addParam("course_id",course_id, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        sendAsyncRequest(request,callback);

    }



    /**
     * Synchronous course-rule request, with parameters matching the async method above.
     */
    public  ApiResponse sdk_courseRule_syncMode(String course_id,String device_id ){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/courseRule");
        request.addParam("course_id",course_id, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        return sendSyncRequest(request);
    }

    /**
     * device_id is required here, unlike in the codeInterval request.
     */
    public void sdk_ipAddress(String device_id,ApiCallback callback){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/ipAddress");
        request.addParam("device_id",device_id, ParamPosition.QUERY,true);
        sendAsyncRequest(request,callback);

    }



    /**
     * Blocking form of the address request, which also requires device_id.
     */
    public  ApiResponse sdk_ipAddress_syncMode(String device_id ){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/ipAddress");
        request.addParam("device_id",device_id, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }

    /**
     * book_code is required and device_id optional; there is no common_code parameter on this
     * path.
     */
    public void sdk_OID3book(String book_code,String device_id,ApiCallback callback){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/OID3book");
        request.addParam("book_code",book_code, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        sendAsyncRequest(request,callback);

    }



    /**
     * Each async and sync method of a pair builds its request separately, and both client classes
     * repeat them, so an endpoint change has to be made in four places.
     */
    public  ApiResponse sdk_OID3book_syncMode(String book_code,String device_id ){
        ApiRequest request = new ApiRequest(HttpMethod.GET,"/OID3book");
        request.addParam("book_code",book_code, ParamPosition.QUERY,true);
        request.addParam("device_id",device_id, ParamPosition.QUERY,false);
        return sendSyncRequest(request);
    }

}
