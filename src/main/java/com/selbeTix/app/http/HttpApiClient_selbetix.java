/*
 * Wraps each remote endpoint as a pair of methods on one shared client subclass: a callback
 * variant that hands its request to the inherited sendAsyncRequest, and a *_syncMode variant that
 * returns the result of the inherited sendSyncRequest. Every method builds a fresh ApiRequest with
 * a fixed path, attaches its arguments as named parameters, and sends it. GET endpoints carry
 * their parameters in the query string, and POST_FORM endpoints carry them as form fields in the
 * body. Callers reach the single static instance through getInstance and configure it through
 * init, which forces HTTPS and the HOST constant onto the builder parameters before the SDK client
 * is set up.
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
 * Extends the SDK client so each endpoint method can call the inherited send methods directly and
 * share whatever connection setup init performed on this one object.
 */
public class HttpApiClient_selbetix extends HttpApiClient {
      //你的api请求域名
    public static final String HOST = "api.reading-service.example";
    /**
     * Created eagerly when the class loads, so getInstance never returns null; the field is
     * package-visible and not final.
     */
    static HttpApiClient_selbetix instance = new HttpApiClient_selbetix();

    /**
     * Returns the same shared object on every call and does not call init itself, so configuring
     * the client is left to the caller.
     */
    public static HttpApiClient_selbetix getInstance() {

        return instance;
    }


    /**
     * Writes HTTPS and HOST into the caller's builder parameters, replacing any scheme or host
     * already set there, and only then passes them to super.init, so the inherited client targets
     * HOST whatever the caller supplied for those two fields.
     */
    public void init(HttpClientBuilderParams httpClientBuilderParams) {
        //设置Api请求协议类型
        httpClientBuilderParams.setScheme(Scheme.HTTPS);
        //设置请求host参数,如果请求组的默认域名则不用调用该函数
        httpClientBuilderParams.setHost(HOST);
        // All other builder settings the caller put on the parameters are passed through to the
        // SDK unchanged.
        super.init(httpClientBuilderParams);
    }

    //所有接口列表分页
    public void book_allBookList(String num,String type, ApiCallback callback){

        // Both arguments travel as strings in the query string; for example num "20" and type "1"
        // become the query parameters num=20 and type=1, and the trailing true on each addParam is
        // the SDK's required flag.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/allBookList");

        request.addParam("num",num, ParamPosition.QUERY,true );
        request.addParam("type",type, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //所有接口列表分页
    public ApiResponse book_allBookList_syncMode(String num,String type){

        // Builds exactly the same request as the callback variant but blocks the calling thread
        // until the response comes back; any change to a path or parameter has to be made in both
        // variants of a pair, because neither one calls the other.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/allBookList");

        request.addParam("num",num, ParamPosition.QUERY,true );
        request.addParam("type",type, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //蓝牙接口 浏览图片
    public void book_btView(String user_id, ApiCallback callback){

        // The user id is the only input, sent as a required query parameter; the callback receives
        // the raw response and interprets it.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btView");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //蓝牙接口 浏览图片
    public ApiResponse book_btView_syncMode(String user_id){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btView");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //蓝牙接口 课本蓝牙阅读,通过课本编号获得课本数据
    public void media_btCodeBook(String book_code,String user_id, ApiCallback callback){

        // book_code is attached before user_id here, while media_OID3book attaches the same two
        // names in the reverse order; the parameters are named, so the order of addParam calls
        // does not decide which value the server reads.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCodeBook");

        request.addParam("book_code",book_code, ParamPosition.QUERY,true );
        request.addParam("user_id",user_id, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //蓝牙接口 课本蓝牙阅读,通过课本编号获得课本数据
    public ApiResponse media_btCodeBook_syncMode(String book_code,String user_id){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCodeBook");

        request.addParam("book_code",book_code, ParamPosition.QUERY,true );
        request.addParam("user_id",user_id, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //蓝牙接口 课本蓝牙阅读,根据id获取课本信息
    public void media_btIdBook(String user_id,String book_id, ApiCallback callback){

        // Identifies the book by book_id instead of the book_code that media_btCodeBook uses, and
        // keeps the same user_id query parameter.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btIdBook");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("book_id",book_id, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //蓝牙接口 课本蓝牙阅读,根据id获取课本信息
    public ApiResponse media_btIdBook_syncMode(String user_id,String book_id){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btIdBook");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("book_id",book_id, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //根据isbn码获取课本信息
    public void media_btISBNBook(String isbn,String user_id, ApiCallback callback){

        // The isbn string is passed through as given, with no trimming or format check here, so
        // any normalisation has to happen before the call.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btISBNBook");

        request.addParam("isbn",isbn, ParamPosition.QUERY,true );
        request.addParam("user_id",user_id, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //根据isbn码获取课本信息
    public ApiResponse media_btISBNBook_syncMode(String isbn,String user_id){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btISBNBook");

        request.addParam("isbn",isbn, ParamPosition.QUERY,true );
        request.addParam("user_id",user_id, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //蓝牙接口 获取同一课本内不同版本书
    public void media_btLanguage(String user_id,String book_id,String language_code, ApiCallback callback){

        // Takes three required query parameters; the book_id plus language_code pair mirrors the
        // course_id plus language_code pair that other_courseLanguage sends.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btLanguage");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("book_id",book_id, ParamPosition.QUERY,true );
        request.addParam("language_code",language_code, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //蓝牙接口 获取同一课本内不同版本书
    public ApiResponse media_btLanguage_syncMode(String user_id,String book_id,String language_code){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btLanguage");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("book_id",book_id, ParamPosition.QUERY,true );
        request.addParam("language_code",language_code, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //检测文件是否更新
    public void media_checkChange(String id_version, ApiCallback callback){

        // Unlike the GET endpoints, this POST_FORM request sends id_version as a form field in the
        // body; its content is whatever string the caller builds, and nothing is split or encoded
        // here.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkChange");

        request.addParam("id_version",id_version, ParamPosition.BODY,true );

        sendAsyncRequest(request, callback);
    }

    //检测文件是否更新
    public ApiResponse media_checkChange_syncMode(String id_version){

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkChange");

        request.addParam("id_version",id_version, ParamPosition.BODY,true );

        return sendSyncRequest(request);
    }
    //蓝牙接口 绘本app课本资源
    public void media_OID3book(String user_id,String book_code, ApiCallback callback){

        // Sends the same two parameter names as other_btCodeCourse; only the path differs, so the
        // path string alone selects which resource comes back.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/OID3book");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("book_code",book_code, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //蓝牙接口 绘本app课本资源
    public ApiResponse media_OID3book_syncMode(String user_id,String book_code){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/OID3book");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("book_code",book_code, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    /**
     * Takes no arguments: the request carries only the method and path, so every call is identical
     * and the result depends solely on the server.
     */
    public void other_advertisementImage( ApiCallback callback){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/advertisementImage");


        sendAsyncRequest(request, callback);
    }

    public ApiResponse other_advertisementImage_syncMode(){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/advertisementImage");


        return sendSyncRequest(request);
    }
    //mac地址检测
    public void other_allowmac(String user_id,String mac_address, ApiCallback callback){

        // The path is /allowMac with a capital M although the method name spells allowmac; the
        // path string, not the method name, decides which endpoint is hit.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/allowMac");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("mac_address",mac_address, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //mac地址检测
    public ApiResponse other_allowmac_syncMode(String user_id,String mac_address){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/allowMac");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("mac_address",mac_address, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //蓝牙接口 精简模式课本复读
    public void other_btCodeCourse(String user_id,String book_code, ApiCallback callback){

        // user_id comes first and book_code second, the reverse of media_btCodeBook; both are
        // required query parameters, matched by name.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCodeCourse");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("book_code",book_code, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //蓝牙接口 精简模式课本复读
    public ApiResponse other_btCodeCourse_syncMode(String user_id,String book_code){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCodeCourse");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("book_code",book_code, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //下载课程列表
    public void other_btCourseList( String user_id,ApiCallback callback){

        // The only input is user_id, so the list returned is per user; the blank lines here have
        // no effect on the request.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCourseList");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );


        sendAsyncRequest(request, callback);
    }

    //下载课程列表
    public ApiResponse other_btCourseList_syncMode(String user_id){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btCourseList");
        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        return sendSyncRequest(request);
    }
    //蓝牙接口根据课程编号下载课程
    public void other_btIdCourse(String user_id,String course_id, ApiCallback callback){

        // course_id is the key for a single course, in contrast to other_btCourseList, which sends
        // only user_id.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btIdCourse");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("course_id",course_id, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //蓝牙接口根据课程编号下载课程
    public ApiResponse other_btIdCourse_syncMode(String user_id,String course_id){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btIdCourse");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("course_id",course_id, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //根据isbn码提取课程
    public void other_btISBNcourse(String user_id, String isbn, ApiCallback callback){

        // The path is /btISBNCourse with a capital C, unlike the method name; user_id is added
        // first here but second in media_btISBNBook, which is harmless because the server reads
        // parameters by name.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btISBNCourse");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("isbn",isbn, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //根据isbn码提取课程
    public ApiResponse other_btISBNcourse_syncMode(String user_id,String isbn){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/btISBNCourse");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("isbn",isbn, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //蓝牙接口 获取同一课程复读机的不同版本
    public void other_courseLanguage( String user_id, String course_id, String language_code, ApiCallback callback){

        // course_id plus language_code mirrors the book_id plus language_code pair in
        // media_btLanguage; all three parameters are required.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/courseLanguage");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("course_id",course_id, ParamPosition.QUERY,true );
        request.addParam("language_code",language_code, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //蓝牙接口 获取同一课程复读机的不同版本
    public ApiResponse other_courseLanguage_syncMode( String user_id, String course_id, String language_code){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/courseLanguage");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );
        request.addParam("course_id",course_id, ParamPosition.QUERY,true );
        request.addParam("language_code",language_code, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //用户反馈
    public void other_feedback(String image2,String user_id, String phone,String email,String contents,String image1,String image3,String image4,String image5, ApiCallback callback){

        // Only user_id, phone and email are flagged required; contents and all five image fields
        // pass false, so they may be left out. The argument list starts with image2, not image1,
        // so a call such as other_feedback(a, uid, ...) puts its first argument into image2;
        // callers must match positions carefully.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/feedback");

        request.addParam("image2",image2, ParamPosition.BODY,false);
        request.addParam("user_id",user_id, ParamPosition.BODY,true );
        request.addParam("phone",phone, ParamPosition.BODY,true );
        request.addParam("email",email, ParamPosition.BODY,true );
        request.addParam("contents",contents,ParamPosition.BODY,false );
        request.addParam("image1",image1,ParamPosition.BODY,false );
        request.addParam("image3",image3,ParamPosition.BODY,false );
        request.addParam("image4",image4,ParamPosition.BODY,false );
        request.addParam("image5",image5,ParamPosition.BODY,false );

        sendAsyncRequest(request, callback);
    }

    //用户反馈
    public ApiResponse other_feedback_syncMode(String image2,String user_id, String phone,String email,String contents,String image1,String image3,String image4,String image5){

        // This field list and its required flags must stay identical to those of the callback
        // variant above.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/feedback");

        request.addParam("image2",image2, ParamPosition.BODY,false);
        request.addParam("user_id",user_id, ParamPosition.BODY,true );
        request.addParam("phone",phone, ParamPosition.BODY,true );
        request.addParam("email",email, ParamPosition.BODY,true );
        request.addParam("contents",contents,ParamPosition.BODY,false );
        request.addParam("image1",image1,ParamPosition.BODY,false );
        request.addParam("image3",image3,ParamPosition.BODY,false );
        request.addParam("image4",image4,ParamPosition.BODY,false );
        request.addParam("image5",image5,ParamPosition.BODY,false );

        return sendSyncRequest(request);
    }
    /**
     * A parameterless GET like other_advertisementImage; the callback receives whatever the server
     * reports.
     */
    public void other_ipAddress( ApiCallback callback){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/ipAddress");


        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking counterpart with the same bare request and no parameters.
     */
    public ApiResponse other_ipAddress_syncMode(){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/ipAddress");

        return sendSyncRequest(request);
    }
    //获取用户点数数据
    public void other_pointView( String user_id,ApiCallback callback){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/pointView");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );

        sendAsyncRequest(request, callback);
    }

    //获取用户点数数据
    public ApiResponse other_pointView_syncMode( String user_id){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/pointView");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    /**
     * Parameterless GET; the path string is the only thing that distinguishes it from the other
     * bare calls.
     */
    public void other_purchaseUrl( ApiCallback callback){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/purchaseUrl");


        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking counterpart; it sends the same path with no parameters.
     */
    public ApiResponse other_purchaseUrl_syncMode(){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/purchaseUrl");

        return sendSyncRequest(request);
    }
    /**
     * Another bare GET with no parameters, differing from the others only by path.
     */
    public void other_samePage( ApiCallback callback){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/samePage");


        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking counterpart of other_samePage.
     */
    public ApiResponse other_samePage_syncMode(){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/samePage");

        return sendSyncRequest(request);
    }
    /**
     * Bare GET with no parameters.
     */
    public void other_settingsPage( ApiCallback callback){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/settingsPage");


        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking counterpart of other_settingsPage.
     */
    public ApiResponse other_settingsPage_syncMode(){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/settingsPage");

        return sendSyncRequest(request);
    }
    //获取筛选分类
    public void other_type_list( ApiCallback callback){

        // The method name uses type_list, but the path is /typeList; the path string is what
        // reaches the server.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/typeList");


        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking counterpart of other_type_list, with the same /typeList path.
     */
    public ApiResponse other_type_list_syncMode(){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/typeList");

        return sendSyncRequest(request);
    }
    /**
     * Bare GET with no parameters, so every call sends an identical request.
     */
    public void other_version( ApiCallback callback){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/version");


        sendAsyncRequest(request, callback);
    }

    /**
     * Blocking counterpart of other_version.
     */
    public ApiResponse other_version_syncMode(){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/version");

        return sendSyncRequest(request);
    }
    //注册激活码
    public void user_activateMember( String user_id,String code, ApiCallback callback){

        // Both fields are required form parameters in the POST body, not in the URL.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/activateMember");

        request.addParam("user_id",user_id, ParamPosition.BODY,true );

        request.addParam("code",code, ParamPosition.BODY,true );
        sendAsyncRequest(request, callback);
    }

    //注册激活码
    public ApiResponse user_activateMember_syncMode( String deviceId,String code){

        // The first argument is named deviceId here but is still sent under the user_id form
        // field, exactly as the callback variant sends its user_id argument.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/activateMember");

        request.addParam("user_id",deviceId, ParamPosition.BODY,true );

        request.addParam("code",code, ParamPosition.BODY,true );

        return sendSyncRequest(request);
    }
    //游客登录
    public void user_login( String deviceId, ApiCallback callback){

        // Sends deviceId as the only form field, under that exact name; unlike most calls here, it
        // takes no user_id.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/login");

        request.addParam("deviceId",deviceId, ParamPosition.BODY,true );


        sendAsyncRequest(request, callback);
    }

    //游客登录
    public ApiResponse user_login_syncMode( String deviceId){

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/login");

        request.addParam("deviceId",deviceId, ParamPosition.BODY,true );


        return sendSyncRequest(request);
    }
    //登录接口
    public void user_phoneLogin( String phone,String password, ApiCallback callback){

        // Phone and password go in the POST form body rather than the query string, so they are
        // not part of the request URL.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/phoneLogin");

        request.addParam("phone",phone, ParamPosition.BODY,true );
        request.addParam("password",password, ParamPosition.BODY,true );

        sendAsyncRequest(request, callback);
    }

    //登录接口
    public ApiResponse user_phoneLogin_syncMode( String phone,String password){

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/phoneLogin");

        request.addParam("phone",phone, ParamPosition.BODY,true );
        request.addParam("password",password, ParamPosition.BODY,true );

        return sendSyncRequest(request);
    }
    //读取记录接口
    public void user_readingReCord( String user_id, ApiCallback callback){

        // The path spells readingReCord with a capital C in the middle, and it must match the
        // server path character for character.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/readingReCord");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );


        sendAsyncRequest(request, callback);
    }

    //读取记录接口
    public ApiResponse user_readingReCord_syncMode( String user_id){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/readingReCord");

        request.addParam("user_id",user_id, ParamPosition.QUERY,true );

        return sendSyncRequest(request);
    }
    //注册接口
    public void user_register( String user_id,String phone,String phone_code,String password, ApiCallback callback){

        // Takes four required form fields; phone_code is sent as a separate field next to phone,
        // and this method does not request that code itself.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/register");

        request.addParam("user_id",user_id, ParamPosition.BODY,true );
        request.addParam("phone",phone, ParamPosition.BODY,true );
        request.addParam("phone_code",phone_code, ParamPosition.BODY,true );
        request.addParam("password",password, ParamPosition.BODY,true );


        sendAsyncRequest(request, callback);
    }

    //注册接口
    public ApiResponse user_register_syncMode( String user_id,String phone,String phone_code,String password){

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/register");

        request.addParam("user_id",user_id, ParamPosition.BODY,true );
        request.addParam("phone",phone, ParamPosition.BODY,true );
        request.addParam("phone_code",phone_code, ParamPosition.BODY,true );
        request.addParam("password",password, ParamPosition.BODY,true );

        return sendSyncRequest(request);
    }
    //忘记密码接口
    public void user_reset( String phone,String user_id,String password,String phone_code, ApiCallback callback){

        // Uses the same four field names as user_register but a different argument order (phone,
        // user_id, password, phone_code), so a caller moving between the two must reorder its
        // arguments.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/reset");

        request.addParam("phone",phone, ParamPosition.BODY,true );
        request.addParam("user_id",user_id, ParamPosition.BODY,true );
        request.addParam("password",password, ParamPosition.BODY,true );
        request.addParam("phone_code",phone_code, ParamPosition.BODY,true );

        sendAsyncRequest(request, callback);
    }

    //忘记密码接口
    public ApiResponse user_reset_syncMode( String phone,String user_id,String password,String phone_code){

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/reset");

        request.addParam("phone",phone, ParamPosition.BODY,true );
        request.addParam("user_id",user_id, ParamPosition.BODY,true );
        request.addParam("password",password, ParamPosition.BODY,true );
        request.addParam("phone_code",phone_code, ParamPosition.BODY,true );

        return sendSyncRequest(request);
    }
    //发送手机短信
    public void user_sendMessage( String phone, ApiCallback callback){

        // This is a GET, so the phone number travels in the query string, unlike the login,
        // register and reset calls, which send it in the form body.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/sendMessage");

        request.addParam("phone",phone, ParamPosition.QUERY,true );


        sendAsyncRequest(request, callback);
    }

    //发送手机短信
    public ApiResponse user_sendMessage_syncMode( String phone){

        ApiRequest request = new ApiRequest(HttpMethod.GET, "/sendMessage");

        request.addParam("phone",phone, ParamPosition.QUERY,true );
        return sendSyncRequest(request);
    }
}
