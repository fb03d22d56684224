/*
 * Wraps a set of HTTPS endpoints on one fixed host as Java calls, built on the Alibaba Cloud API
 * gateway SDK's HttpApiClient. Every endpoint has two methods that must stay in step: one hands
 * the request and an ApiCallback to sendAsyncRequest and returns nothing, and the twin ending in
 * _syncMode returns the ApiResponse from sendSyncRequest. Each method builds a fresh ApiRequest
 * from an HTTP method and a path, adds its String arguments under fixed wire names as query or
 * form-body parameters, then sends it. All calls share one client object from getInstance, and
 * init has to run on it first because init is where the scheme and host reach the base client.
 */
package com.selbeTix.app.http;

import com.alibaba.cloudapi.sdk.client.HttpApiClient;
import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;

/**
 * Holds no per-request state of its own; each method builds a new ApiRequest, so the only shared
 * state is whatever the base HttpApiClient keeps after init.
 */
public class HttpsApiClient_selbetix extends HttpApiClient {
    /**
     * Every path below, such as "/allBookList", is resolved against this host; init is the only
     * place it is read.
     */
    public static final String HOST = "api.service.example";
    /**
     * Created when the class loads, with no configuration; getInstance always returns this object,
     * so configuring it once through init configures it for every caller.
     */
    static HttpsApiClient_selbetix instance = new HttpsApiClient_selbetix();

    /**
     * Does not call init, so a caller that gets the instance here still needs init to have run
     * once before the first request.
     */
    public static HttpsApiClient_selbetix getInstance() {
        return instance;
    }

    @Override
    public void init(HttpClientBuilderParams httpClientBuilderParams) {
        // The scheme and host are written into the caller's builder params before super.init reads
        // them, so whatever scheme or host the caller set is overwritten with HTTPS and HOST.
        httpClientBuilderParams.setScheme(Scheme.HTTPS);
        httpClientBuilderParams.setHost(HOST);
        // Must stay last: the base class takes its settings from the params object at this point,
        // so any setter moved below this line would have no effect on the client.
        super.init(httpClientBuilderParams);
    }

    
    /**
     * 所有图书列表
     */
    public void book_allBookList(String num,String type ,ApiCallback callback) {
        // Asynchronous form, which returns at once and passes the outcome to callback; the path is
        // relative, so the request goes to HTTPS on HOST plus "/allBookList".
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/allBookList");
                // The last argument to addParam is the SDK's required flag; every query parameter
                // in this file passes true, so both num and type are required even though they are
                // Strings that could hold numbers.
                request.addParam("num", num, ParamPosition.QUERY,true);
                request.addParam("type", type, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Same request as the asynchronous method above, but the calling thread waits for and returns
     * the ApiResponse; the path and parameter names must be changed in both methods together.
     */
    public ApiResponse book_allBookList_syncMode(String num,String type) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/allBookList");
                request.addParam("num", num, ParamPosition.QUERY,true);
                request.addParam("type", type, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 绑定词典阅读器
     */
    public void book_btView(String userId ,ApiCallback callback) {
        // Takes only the user id and sends it as query parameter user_id, the snake_case name most
        // endpoints here use for that value.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btView");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of book_btView; the query string carries nothing but user_id.
     */
    public ApiResponse book_btView_syncMode(String userId) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btView");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 用户通过词典码从云端获取绑定词典的教材数据
     */
    public void media_btCodeBook(String bookCode,String userId ,ApiCallback callback) {
        // Parameters go out in the order book_code then user_id, matching the Java argument order
        // bookCode, userId.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCodeBook");
                request.addParam("book_code", bookCode, ParamPosition.QUERY,true);
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of media_btCodeBook with the same two required query parameters.
     */
    public ApiResponse media_btCodeBook_syncMode(String bookCode,String userId) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCodeBook");
                request.addParam("book_code", bookCode, ParamPosition.QUERY,true);
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 用户通过id从云端获取绑定词典的教材数据
     */
    public void media_btIdBook(String userId,String bookId ,ApiCallback callback) {
        // The argument order here is userId then bookId, the reverse of media_btCodeBook's
        // code-then-user order; both are Strings, so swapping them at a call site compiles and
        // silently sends the wrong values.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btIdBook");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("book_id", bookId, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of media_btIdBook; keeps the same userId, bookId argument order.
     */
    public ApiResponse media_btIdBook_syncMode(String userId,String bookId) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btIdBook");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("book_id", bookId, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 用户通过ISBN从云端获取绑定词典的教材数据
     */
    public void media_btISBNBook(String isbn,String userId ,ApiCallback callback) {
        // Sends the ISBN as given under the query name isbn; no format check is made on the client
        // side.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btISBNBook");
                request.addParam("isbn", isbn, ParamPosition.QUERY,true);
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of media_btISBNBook with isbn first and user_id second.
     */
    public ApiResponse media_btISBNBook_syncMode(String isbn,String userId) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btISBNBook");
                request.addParam("isbn", isbn, ParamPosition.QUERY,true);
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 用户通过词典码结合不同语言获取相应语言教材内容
     */
    public void media_btLanguage(String userId,String bookId,String languageCode ,ApiCallback callback) {
        // Three required query parameters; the language code travels as a plain String under
        // language_code alongside user_id and book_id.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btLanguage");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("book_id", bookId, ParamPosition.QUERY,true);
                request.addParam("language_code", languageCode, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of media_btLanguage taking userId, bookId, languageCode in that order.
     */
    public ApiResponse media_btLanguage_syncMode(String userId,String bookId,String languageCode) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btLanguage");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("book_id", bookId, ParamPosition.QUERY,true);
                request.addParam("language_code", languageCode, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * Uses POST_FORM rather than GET, so id_version is placed in the form body
     * (ParamPosition.BODY) instead of the query string; changing the method to GET would need the
     * position changed to QUERY as well.
     */
    public void media_checkChange(String idVersion ,ApiCallback callback) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkChange");
                request.addParam("id_version", idVersion, ParamPosition.BODY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of media_checkChange, also posting id_version as a form field.
     */
    public ApiResponse media_checkChange_syncMode(String idVersion) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkChange");
                request.addParam("id_version", idVersion, ParamPosition.BODY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * The path "/OID3book" is sent with this exact letter case, and the parameters go as user_id
     * then book_code.
     */
    public void media_OID3book(String userId,String bookCode ,ApiCallback callback) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/OID3book");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("book_code", bookCode, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of media_OID3book with the same path and parameters.
     */
    public ApiResponse media_OID3book_syncMode(String userId,String bookCode) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/OID3book");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("book_code", bookCode, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 提供广告图片的地址链接
     */
    public void other_advertisementImage(ApiCallback callback) {
        // Takes no arguments, so the request is a bare GET of the path with an empty query string.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/advertisementImage");
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_advertisementImage; returns the ApiResponse as received.
     */
    public ApiResponse other_advertisementImage_syncMode() {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/advertisementImage");
        return sendSyncRequest(request);
    }
    
    /**
     * 黑白名单控制
     */
    public void other_allowmac(String userId,String macAddress ,ApiCallback callback) {
        // The wire path is "/allowMac" with a capital M even though the method name uses lower
        // case; the MAC address is passed through unchanged under mac_address.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/allowMac");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("mac_address", macAddress, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_allowmac, using the same "/allowMac" path.
     */
    public ApiResponse other_allowmac_syncMode(String userId,String macAddress) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/allowMac");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("mac_address", macAddress, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 获取绑定词典的课程码下的课程信息
     */
    public void other_btCodeCourse(String userId,String bookCode ,ApiCallback callback) {
        // Same parameter pair as media_OID3book, user_id then book_code, but sent to
        // "/btCodeCourse".
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCodeCourse");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("book_code", bookCode, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_btCodeCourse.
     */
    public ApiResponse other_btCodeCourse_syncMode(String userId,String bookCode) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCodeCourse");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("book_code", bookCode, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 词典绑定的课程列表
     */
    public void other_btCourseList(String userId ,ApiCallback callback) {
        // Only user_id is sent; no paging or filter parameters are part of this request.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCourseList");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_btCourseList.
     */
    public ApiResponse other_btCourseList_syncMode(String userId) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCourseList");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 获取绑定词典的课程ID下绑定的课程信息
     */
    public void other_btIdCourse(String userId,String courseId ,ApiCallback callback) {
        // Course lookup by id: user_id and course_id, both required query parameters.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btIdCourse");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("course_id", courseId, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_btIdCourse.
     */
    public ApiResponse other_btIdCourse_syncMode(String userId,String courseId) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btIdCourse");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("course_id", courseId, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 获取绑定词典的课程ISBN下绑定的课程信息
     */
    public void other_btISBNcourse(String userId,String isbn ,ApiCallback callback) {
        // The path is "/btISBNCourse" with a capital C while the method name has a lower-case c;
        // the path string, not the name, decides what is called.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btISBNCourse");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("isbn", isbn, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_btISBNcourse with the same path spelling.
     */
    public ApiResponse other_btISBNcourse_syncMode(String userId,String isbn) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btISBNCourse");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("isbn", isbn, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 获取绑定词典的课程ID结合不同语言获取的课程信息
     */
    public void other_courseLanguage(String userId,String courseId,String languageCode ,ApiCallback callback) {
        // Mirrors media_btLanguage but uses course_id in place of book_id and the
        // "/courseLanguage" path.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/courseLanguage");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("course_id", courseId, ParamPosition.QUERY,true);
                request.addParam("language_code", languageCode, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_courseLanguage.
     */
    public ApiResponse other_courseLanguage_syncMode(String userId,String courseId,String languageCode) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/courseLanguage");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
                request.addParam("course_id", courseId, ParamPosition.QUERY,true);
                request.addParam("language_code", languageCode, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 问题反馈
     */
    public void other_feedback(String image2,String userId,String phone,String email,String contents, String image1, String image3, String image4, String image5,ApiCallback callback) {
        // Posts all nine values as form-body fields; the Java parameters are nine Strings in an
        // irregular order (image2 first, image1 after contents), so call sites must follow this
        // exact order.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/feedback");
                // The image fields and contents pass false for the SDK's required flag, so they
                // are the optional fields; user_id, phone and email pass true and are required.
                request.addParam("image2", image2, ParamPosition.BODY,false);
                request.addParam("user_id", userId, ParamPosition.BODY,true);
                request.addParam("phone", phone, ParamPosition.BODY,true);
                request.addParam("email", email, ParamPosition.BODY,true);
                // contents is marked optional here, so a feedback request can carry no text at
                // all.
                request.addParam("contents", contents, ParamPosition.BODY,false);
                request.addParam("image1", image1, ParamPosition.BODY,false);
                request.addParam("image3", image3, ParamPosition.BODY,false);
                request.addParam("image4", image4, ParamPosition.BODY,false);
                request.addParam("image5", image5, ParamPosition.BODY,false);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_feedback; its parameter list and the required and optional flags must
     * match the asynchronous version field for field.
     */
    public ApiResponse other_feedback_syncMode(String image2,String userId,String phone,String email,String contents, String image1, String image3, String image4, String image5) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/feedback");
                request.addParam("image2", image2, ParamPosition.BODY,false);
                request.addParam("user_id", userId, ParamPosition.BODY,true);
                request.addParam("phone", phone, ParamPosition.BODY,true);
                request.addParam("email", email, ParamPosition.BODY,true);
                request.addParam("contents", contents, ParamPosition.BODY,false);
                request.addParam("image1", image1, ParamPosition.BODY,false);
                request.addParam("image3", image3, ParamPosition.BODY,false);
                request.addParam("image4", image4, ParamPosition.BODY,false);
                request.addParam("image5", image5, ParamPosition.BODY,false);
        return sendSyncRequest(request);
    }
    
    /**
     * 获取ip地址
     */
    public void other_ipAddress(ApiCallback callback) {
        // No parameters are sent; any address the server returns comes from the connection itself,
        // not from request data.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/ipAddress");
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_ipAddress.
     */
    public ApiResponse other_ipAddress_syncMode() {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/ipAddress");
        return sendSyncRequest(request);
    }
    
    /**
     * 积分管理
     */
    public void other_pointView(String userId ,ApiCallback callback) {
        // Sends only user_id as a query parameter to "/pointView".
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/pointView");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_pointView.
     */
    public ApiResponse other_pointView_syncMode(String userId) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/pointView");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 购买链接
     */
    public void other_purchaseUrl(ApiCallback callback) {
        // Parameterless GET of "/purchaseUrl".
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/purchaseUrl");
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_purchaseUrl.
     */
    public ApiResponse other_purchaseUrl_syncMode() {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/purchaseUrl");
        return sendSyncRequest(request);
    }
    
    /**
     * Parameterless GET of "/samePage"; the response content is not interpreted here.
     */
    public void other_samePage(ApiCallback callback) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/samePage");
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_samePage.
     */
    public ApiResponse other_samePage_syncMode() {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/samePage");
        return sendSyncRequest(request);
    }
    
    /**
     * Parameterless GET of "/settingsPage".
     */
    public void other_settingsPage(ApiCallback callback) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/settingsPage");
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_settingsPage.
     */
    public ApiResponse other_settingsPage_syncMode() {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/settingsPage");
        return sendSyncRequest(request);
    }
    
    /**
     * 类型列表
     */
    public void other_type_list(ApiCallback callback) {
        // The path is "/typeList" in camelCase although the method name uses an underscore.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/typeList");
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_type_list, same "/typeList" path.
     */
    public ApiResponse other_type_list_syncMode() {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/typeList");
        return sendSyncRequest(request);
    }
    
    /**
     * 版本信息查询
     */
    public void other_version(ApiCallback callback) {
        // Parameterless GET of "/version".
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/version");
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of other_version.
     */
    public ApiResponse other_version_syncMode() {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/version");
        return sendSyncRequest(request);
    }
    
    /**
     * 激活会员
     */
    public void user_activateMember(String userId,String code ,ApiCallback callback) {
        // A POST_FORM call: user_id and code both travel in the form body, not in the URL.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/activateMember");
                request.addParam("user_id", userId, ParamPosition.BODY,true);
                request.addParam("code", code, ParamPosition.BODY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of user_activateMember.
     */
    public ApiResponse user_activateMember_syncMode(String userId,String code) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/activateMember");
                request.addParam("user_id", userId, ParamPosition.BODY,true);
                request.addParam("code", code, ParamPosition.BODY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 用户登录
     */
    public void user_login(String deviceId ,ApiCallback callback) {
        // The form field name is "deviceId" in camelCase, unlike the snake_case names used
        // elsewhere; it is the exact key sent, so it cannot be renamed for consistency without
        // changing what reaches the server.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/login");
                request.addParam("deviceId", deviceId, ParamPosition.BODY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of user_login, posting the same deviceId field.
     */
    public ApiResponse user_login_syncMode(String deviceId) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/login");
                request.addParam("deviceId", deviceId, ParamPosition.BODY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 手机号登录
     */
    public void user_phoneLogin(String phone,String password ,ApiCallback callback) {
        // Phone and password are both posted as form-body fields, so neither appears in the
        // request URL.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/phoneLogin");
                request.addParam("phone", phone, ParamPosition.BODY,true);
                request.addParam("password", password, ParamPosition.BODY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of user_phoneLogin.
     */
    public ApiResponse user_phoneLogin_syncMode(String phone,String password) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/phoneLogin");
                request.addParam("phone", phone, ParamPosition.BODY,true);
                request.addParam("password", password, ParamPosition.BODY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 用户阅读记录
     */
    public void user_readingReCord(String userId ,ApiCallback callback) {
        // The path "/readingReCord" keeps its mixed-case spelling, including the capital C; the
        // method name repeats it.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/readingReCord");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of user_readingReCord.
     */
    public ApiResponse user_readingReCord_syncMode(String userId) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/readingReCord");
                request.addParam("user_id", userId, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 注册账号
     */
    public void user_register(String userId,String phone,String phoneCode,String password ,ApiCallback callback) {
        // Argument and field order is user_id, phone, phone_code, password; all four are required
        // body fields.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/register");
                request.addParam("user_id", userId, ParamPosition.BODY,true);
                request.addParam("phone", phone, ParamPosition.BODY,true);
                request.addParam("phone_code", phoneCode, ParamPosition.BODY,true);
                request.addParam("password", password, ParamPosition.BODY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of user_register with the same four required fields.
     */
    public ApiResponse user_register_syncMode(String userId,String phone,String phoneCode,String password) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/register");
                request.addParam("user_id", userId, ParamPosition.BODY,true);
                request.addParam("phone", phone, ParamPosition.BODY,true);
                request.addParam("phone_code", phoneCode, ParamPosition.BODY,true);
                request.addParam("password", password, ParamPosition.BODY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 重置密码
     */
    public void user_reset(String phone,String userId,String password,String phoneCode ,ApiCallback callback) {
        // The order here is phone, userId, password, phoneCode, which differs from user_register's
        // userId, phone, phoneCode, password; since every argument is a String, mixing them up
        // still compiles.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/reset");
                request.addParam("phone", phone, ParamPosition.BODY,true);
                request.addParam("user_id", userId, ParamPosition.BODY,true);
                request.addParam("password", password, ParamPosition.BODY,true);
                request.addParam("phone_code", phoneCode, ParamPosition.BODY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of user_reset, keeping the same argument order as the asynchronous version.
     */
    public ApiResponse user_reset_syncMode(String phone,String userId,String password,String phoneCode) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/reset");
                request.addParam("phone", phone, ParamPosition.BODY,true);
                request.addParam("user_id", userId, ParamPosition.BODY,true);
                request.addParam("password", password, ParamPosition.BODY,true);
                request.addParam("phone_code", phoneCode, ParamPosition.BODY,true);
        return sendSyncRequest(request);
    }
    
    /**
     * 发送短信验证码
     */
    public void user_sendMessage(String phone ,ApiCallback callback) {
        // Unlike the other phone-based user calls, this one is a GET and puts phone in the query
        // string rather than the form body.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/sendMessage");
                request.addParam("phone", phone, ParamPosition.QUERY,true);
        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking twin of user_sendMessage; sends the phone number as a query parameter.
     */
    public ApiResponse user_sendMessage_syncMode(String phone) {
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/sendMessage");
                request.addParam("phone", phone, ParamPosition.QUERY,true);
        return sendSyncRequest(request);
    }

}
