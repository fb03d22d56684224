/*
 * Drives book lookups, click-to-read media, language switching, course lists and course rules for
 * scanned codes through one shared instance. Every network reply is AES-decrypted with getSKey,
 * parsed as JSON, and passed to listeners added through the register methods; book JSON is also
 * cached in a local database keyed by ISBN or BLE code. Loading a book (isbnBook, oid2SelectBook,
 * or oid3SelectBook while no book is held) fills jsonObject, ruleObject, bookId and languageNum,
 * which MediaCode, oid3SelectBook, selectLanguage and courseId then read. courseNum fetches a
 * course's rules, and ruleData matches later codes against them through the mC01, mC02, mC04 and
 * action state, running the matched rule's actions in selectMethod. getAppData and then
 * initHttpsClientApi set up the clients that every request goes through.
 */
package com.ixsatra.kernelCyberNorth.apidata;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixsatra.kernelCyberNorth.bean.NewCourseList;
import com.ixsatra.kernelCyberNorth.bean.RuleBean;
import com.ixsatra.kernelCyberNorth.ble.data.ClassifyBleCode;
import com.ixsatra.kernelCyberNorth.db.SqlOperation;
import com.ixsatra.kernelCyberNorth.http.HttpApiClient_sdkinfo;
import com.selbeTix.app.http.HttpByteToString;
import com.ixsatra.kernelCyberNorth.http.HttpsApiClient_sdkinfo;
import com.ixsatra.kernelCyberNorth.util.AESUtil;
import com.ixsatra.kernelCyberNorth.util.CommonConstant;
import com.ixsatra.kernelCyberNorth.util.SharedUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiMethod {

    private static final String TAG = "ApiMethod";

    /**
     * Single shared instance; every network callback reads the key back through it, and all book,
     * rule and listener state lives on it.
     */
    private static ApiMethod mInstance;

    /**
     * Lazily creates the instance; the second null check inside the lock stops two threads that
     * both passed the first check from each creating one.
     */
    public static ApiMethod getInstance() {
        if (mInstance == null) {
            synchronized (ApiMethod.class) {
                if (mInstance == null) {
                    mInstance = new ApiMethod();
                }
            }
        }
        return mInstance;
    }


    private BookMessageCallBack messageCallBack;
    private ClickReadMessageCallBack readMessageCallBack;
    private SelectLanguageCallBack languageCallBack;
    private CurriculumListCallBack curriculumListCallBack;
    private CourseRuleCallBack courseRuleCallBack;
    private IpAddressCallBack ipAddressCallBack;
    /**
     * The listener lists receive results from the network callbacks. selectMethod hands rule
     * actions to courseRuleCallBack and to each listener in courseRuleCallBackList.
     */
    private List<BookMessageCallBack> bookMessageCallBackList = new ArrayList<>();
    private List<ClickReadMessageCallBack> clickReadMessageCallBackList = new ArrayList<>();
    private List<CourseRuleCallBack> courseRuleCallBackList = new ArrayList<>();
    private List<CurriculumListCallBack> curriculumListCallBackList = new ArrayList<>();
    private List<SelectLanguageCallBack> languageCallBackList = new ArrayList<>();

    /**
     * Stored by getAppData and read only when initHttpsClientApi builds the client parameters, so
     * a later getAppData call needs another init to take effect.
     */
    private String appKey;
    private String appSecret;
    private String bookCode;
    private String isbn;
    /**
     * Key that getSKey returns and every response callback passes to AESUtil.Decrypt.
     */
    private String aKey = "YOUR_AES_KEY";
    private int courseStatus;
    /**
     * Id of the current book, sent by selectLanguage and courseId; set from "book_id" whenever a
     * book loads.
     */
    private String bookId, courseId;
    /**
     * Decoded reply for the current book, null until one loads; selectLanguage, MediaCode,
     * courseId and BookData do nothing while it is null, and oid3SelectBook uses it to choose
     * between fetching a book and looking up a code. JMMediaCode and a "202" reply in
     * oid2SelectBook also replace it with their media-only reply.
     */
    private JSONObject jsonObject = null;
    /**
     * The book's "code_arr" object: each key is a code string, each value an object with "audio",
     * "video" and "picture" file names.
     */
    private JSONObject ruleObject;
    /**
     * Set from courseId's reply and read by courseList, which expects a "courseList" array in it.
     */
    private JSONObject courseJson;
    /**
     * Folder segment placed between a URL prefix and a file name; book loads reset it to "0" and
     * selectLanguage sets it from "language_num". With prefix "P/", languageNum "2" and audio
     * "a.mp3" the URL is "P/2/a.mp3".
     */
    private String languageNum = "0";

    /**
     * Course id from courseNum, sent as a string by courseRule.
     */
    private int num;
    /**
     * Rules of the current course; while it is non-empty courseRule reuses it instead of fetching
     * again.
     */
    private List<RuleBean> ruleBeans = new ArrayList<>();
    /**
     * Matching state for checkRule: mC02 holds the last code, mC04 the step set by a setStep
     * action, and mC01 becomes "hit" once ruleData receives a non-empty code.
     */
    private String mC01 = "onload", mC02 = "", mC03 = "6", mC04 = "";
    //判断QA模式的标志位
    private boolean isOpenQAMode = false;

    /**
     * Last book audio URL built by BookData; stays "" when no listener is registered or the book
     * code has no entry.
     */
    private String bookAudioUrl = "";
    /**
     * Reused for every media lookup: cleared, refilled and passed as the same objects to
     * listeners, so a list a listener keeps is overwritten by the next lookup.
     */
    private List<String> Aurl = new ArrayList<>();
    private List<String> Vurl = new ArrayList<>();
    private List<String> Purl = new ArrayList<>();

    /**
     * Only stores the credentials; initHttpsClientApi has to run afterwards to use them.
     */
    public void getAppData(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * getAppData must run first, because it sets appKey and appSecret. The same
     * parameters configure both the HTTPS and HTTP clients.
     */
    public void initHttpsClientApi() {
        HttpClientBuilderParams httpParams = new HttpClientBuilderParams();

        httpParams.setAppKey(appKey);

        httpParams.setAppSecret(appSecret);

        X509TrustManager trustManager;
        SSLContext sslContext = null;
        try {
            //使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates;
            // the first manager is passed both to the SSL context and to the client parameters, so
            // both check certificates the same way.
            trustManagerFactory.init((KeyStore) null);
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            // Each checked exception is rethrown unchecked, so setup stops here instead of
            // continuing with a null sslContext.
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }

        // The platform's default host-name check is kept for the HTTPS client.
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        httpParams.setSslSocketFactory(sslContext.getSocketFactory());
        httpParams.setX509TrustManager(trustManager);
        httpParams.setHostnameVerifier(hostnameVerifier);
        HttpsApiClient_sdkinfo.getInstance().init(httpParams);

        // The plain HTTP client gets the same parameters, including the SSL settings; every
        // request method in this class goes through it.
        HttpApiClient_sdkinfo.getInstance().init(httpParams);
    }


    public String getSKey() {
        return aKey;
    }


    //获取当前IP地址对应的服务器
    public void ipAddress() {
        // The device uuid is read from shared preferences with "" as default and sent with every
        // request here and below.
        String uuid = SharedUtils.mInstance().getString("uuid", "");
        Log.d(TAG, "onResponse: ----" + uuid);
        HttpApiClient_sdkinfo.getInstance().sdk_ipAddress(uuid, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                if (ipAddressCallBack != null) {
                    ipAddressCallBack.error();
                }
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                // The raw reply becomes a string and is decrypted before parsing; any failure in
                // these steps is only printed, so no callback runs.
                String result = HttpByteToString.getResultString(request, response);
                Log.d(TAG, "onResponse: ----" + result);
                try {
                    String backresult = AESUtil.Decrypt(result, ApiMethod.getInstance().getSKey());
                    JSONObject jsonObject = new JSONObject(backresult);
                    ipAddressCallBack.mStatus(jsonObject.getString("status"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only acts once a book is loaded. The reply replaces ruleObject and languageNum, so later
     * MediaCode and oid3SelectBook lookups use the new language's file names and folder; the
     * "voice" URL goes to language listeners. A failed request changes nothing.
     */
    public void selectLanguage(String language) {
        String uuid = SharedUtils.mInstance().getString("uuid", "");
        if (jsonObject != null) {
            HttpApiClient_sdkinfo.getInstance().sdk_btLanguage(bookId, language, uuid, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest request, Exception e) {

                }

                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    String result = HttpByteToString.getResultString(request, response);
                    try {
                        String backresult = AESUtil.Decrypt(result, ApiMethod.getInstance().getSKey());
                        JSONObject jsonObject = new JSONObject(backresult);
                        // The local jsonObject shadows the field, so the book's URL prefixes stay;
                        // only code_arr and language_num come from this reply.
                        ruleObject = jsonObject.getJSONObject("code_arr");
                        Log.d(TAG, "onResponse: ----" + jsonObject.getString("language_num"));
                        languageNum = jsonObject.getString("language_num");
                        LanguageAudio(jsonObject.getString("voice"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    //实现OID3逻辑
    public void oid3SelectBook(String oid3Code) {


        // With no book held the code is treated as a book code and the book is fetched; otherwise
        // it is treated as a content code inside the current book.
        if (jsonObject == null) {
            // A new book starts in folder "0" until selectLanguage runs.
            languageNum = "0";
            String uuid = SharedUtils.mInstance().getString("uuid", "");
            HttpApiClient_sdkinfo.getInstance().sdk_OID3book(oid3Code, uuid, new ApiCallback() {

                @Override
                public void onFailure(ApiRequest request, Exception e) {

                }

                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    String result = HttpByteToString.getResultString(request, response);
                    try {
                        String backresult = AESUtil.Decrypt(result, ApiMethod.getInstance().getSKey());
                        // Storing the reply in the field means the next oid3SelectBook call takes
                        // the lookup branch.
                        jsonObject = new JSONObject(backresult);
                        ruleObject = jsonObject.getJSONObject("code_arr");
                        bookId = jsonObject.getString("book_id");
                        courseStatus = jsonObject.getInt("course_status");
                        // The scanned code goes to book listeners as the book code, with an empty
                        // ISBN.
                        BookData(oid3Code, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Lookup in the held book: it also refreshes isbn, bookId and courseStatus from
            // jsonObject before building URLs.
            try {
                ruleObject = jsonObject.getJSONObject("code_arr");
                isbn = jsonObject.getString("isbn");
                bookId = jsonObject.getString("book_id");
                courseStatus = jsonObject.getInt("course_status");
                String audio_prefix_url = jsonObject.getString("audio_prefix_url");
                String vedio_prefix_url = jsonObject.getString("vedio_prefix_url");
                String picture_prefix_url = jsonObject.getString("picture_prefix_url");
                Aurl.clear();
                Vurl.clear();
                Purl.clear();
                // An unknown code sends nothing to listeners, unlike MediaCode, which reports
                // empty lists.
                if (ruleObject.has(oid3Code)) {
                    JSONObject oid3CodeObject = ruleObject.getJSONObject(oid3Code);
                    // Empty file names are skipped, so any of the three lists can stay empty. With
                    // audio prefix "P/", languageNum "0" and audio "a.mp3", Aurl gets "P/0/a.mp3".
                    if (!oid3CodeObject.getString("audio").equals("")) {
                        Aurl.add(audio_prefix_url + languageNum + "/" + oid3CodeObject.getString("audio"));
                    }
                    if (!oid3CodeObject.getString("video").equals("")) {
                        Vurl.add(vedio_prefix_url + languageNum + "/" + oid3CodeObject.getString("video"));
                    }
                    if (!oid3CodeObject.getString("picture").equals("")) {
                        Purl.add(picture_prefix_url + languageNum + "/" + oid3CodeObject.getString("picture"));
                    }
                    ReadData(Aurl, Vurl, Purl);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }


    public void isbnBook(String isbn) {
        // Resets the folder before loading because any new book starts in folder "0".
        languageNum = "0";
        String json = SqlOperation.getInstance().getJsonByIsbn(isbn);
        // TextUtils.isEmpty treats both null and "" as a cache miss, so the book is fetched.
        if (TextUtils.isEmpty(json) || "".equals(json)) {
            String uuid = SharedUtils.mInstance().getString("uuid", "");
            HttpApiClient_sdkinfo.getInstance().sdk_btISBNBookV1(isbn, uuid, "", new ApiCallback() {
                @Override
                public void onFailure(ApiRequest request, Exception e) {

                }

                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    String result = HttpByteToString.getResultString(request, response);
                    try {
                        String backresult = AESUtil.Decrypt(result, ApiMethod.getInstance().getSKey());
                        jsonObject = new JSONObject(backresult);
                        ruleObject = jsonObject.getJSONObject("code_arr");
                        bookId = jsonObject.getString("book_id");
                        // Saves the decrypted text, so the next scan of this ISBN takes the cache
                        // branch without a request.
                        SqlOperation.getInstance().saveJsonToDBByIsbn(jsonObject.getString("book_id"), isbn, backresult, 0);
                        String bookcode = jsonObject.getString("book_code");
                        // A non-numeric book_code throws here; in this branch the catch stops
                        // BookData from running.
                        int bookCodeNum = Integer.parseInt(bookcode);
                        ClassifyBleCode.getmInstance().onlyCheckBookType(bookCodeNum);
                        BookData("", isbn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            try {
                jsonObject = new JSONObject(json);
                ruleObject = jsonObject.getJSONObject("code_arr");
                String bookcode = jsonObject.getString("book_code");
                bookId = jsonObject.getString("book_id");
                // Only JSONException is caught in this branch, so a non-numeric book_code throws
                // NumberFormatException out of isbnBook to the caller.
                int bookCodeNum = Integer.parseInt(bookcode);
                ClassifyBleCode.getmInstance().onlyCheckBookType(bookCodeNum);
                BookData("", isbn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads a book by BLE code from the local cache or the network, notifies book listeners, then
     * requests the course list. Failed requests are ignored.
     */
    public void oid2SelectBook(String oidBookCode, String commonCode) {
        Log.d(TAG, "oid2SelectBook: ----" + oidBookCode);
        languageNum = "0";
        // A null or empty entry counts as a miss and leads to the network branch.
        String json = SqlOperation.getInstance().getJsonByBleCode(oidBookCode);
        if (TextUtils.isEmpty(json) || "".equals(json)) {
            String uuid = SharedUtils.mInstance().getString("uuid", "");
            HttpApiClient_sdkinfo.getInstance().sdk_btCodeBookV1(oidBookCode, uuid, commonCode, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest request, Exception e) {

                }

                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    String result = HttpByteToString.getResultString(request, response);
                    try {

                        String backresult = AESUtil.Decrypt(result, ApiMethod.getInstance().getSKey());
                        jsonObject = new JSONObject(backresult);
                        // A "202" status carries only a media_url, sent as the single audio URL
                        // with null video and picture lists; jsonObject is still replaced by this
                        // reply.
                        if (jsonObject.getString("status").equals("202")) {
                            Aurl.clear();
                            Aurl.add(jsonObject.getString("media_url"));
                            ReadData(Aurl, null, null);
                        } else {
                            // When CommonConstant.bookType is 2 the reply is not cached, so each
                            // scan of that code fetches again.
                            if (CommonConstant.bookType != 2) {
                                SqlOperation.getInstance().saveJsonToDBByBleCode(jsonObject.getString("book_id"), oidBookCode, backresult, 0);
                            }
                            ruleObject = jsonObject.getJSONObject("code_arr");
                            isbn = jsonObject.getString("isbn");
                            bookId = jsonObject.getString("book_id");
                            courseStatus = jsonObject.getInt("course_status");
                            BookData(oidBookCode, "");
                            // Runs after the fields above are set, because courseId needs
                            // jsonObject non-null and sends bookId.
                            courseId();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            try {
                jsonObject = new JSONObject(json);
                ruleObject = jsonObject.getJSONObject("code_arr");
                isbn = jsonObject.getString("isbn");
                bookId = jsonObject.getString("book_id");
                courseStatus = jsonObject.getInt("course_status");
                BookData(oidBookCode, "");
                courseId();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Always asks the server; the reply's media_url goes to listeners as the only audio URL, with
     * empty video and picture lists. The reply replaces jsonObject.
     */
    public void JMMediaCode(String code, String commonCode) {

        String uuid = SharedUtils.mInstance().getString("uuid", "");
        HttpApiClient_sdkinfo.getInstance().sdk_btCodeBookV1(code, uuid, commonCode, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {

            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                String result = HttpByteToString.getResultString(request, response);
                try {
                    String backresult = AESUtil.Decrypt(result, ApiMethod.getInstance().getSKey());
                    // An empty decrypted reply is skipped and leaves jsonObject and the lists as
                    // they were.
                    if (backresult != null && !"".equals(backresult)) {
                        jsonObject = new JSONObject(backresult);
                        String audio_url = jsonObject.getString("media_url");
                        Aurl.clear();
                        Vurl.clear();
                        Purl.clear();
                        Aurl.add(audio_url);
                        ReadData(Aurl, Vurl, Purl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks the code up in the held book's code_arr and builds prefix + languageNum + "/" + file
     * URLs; does nothing while no book is loaded.
     */
    public void MediaCode(String code) {
        if (jsonObject != null) {
            try {
                String audio_prefix_url = jsonObject.getString("audio_prefix_url");
                String vedio_prefix_url = jsonObject.getString("vedio_prefix_url");
                String picture_prefix_url = jsonObject.getString("picture_prefix_url");
                Log.d(TAG, "MediaCode: ----" + audio_prefix_url);
                Aurl.clear();
                Vurl.clear();
                Purl.clear();
                // An unknown code leaves all three lists empty, and ReadData still runs, so
                // listeners learn the code had no media.
                if (ruleObject.has(String.valueOf(code))) {
                    JSONObject codeObject = ruleObject.getJSONObject(String.valueOf(code));
                    if (!codeObject.getString("audio").equals("")) {
                        Aurl.add(audio_prefix_url + languageNum + "/" + codeObject.getString("audio"));
                    }
                    if (!codeObject.getString("video").equals("")) {
                        Vurl.add(vedio_prefix_url + languageNum + "/" + codeObject.getString("video"));
                    }
                    if (!codeObject.getString("picture").equals("")) {
                        Purl.add(picture_prefix_url + languageNum + "/" + codeObject.getString("picture"));
                    }
                }
                ReadData(Aurl, Vurl, Purl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the course list for bookId; the reply is kept in courseJson and courseList turns it
     * into NewCourseList items for listeners.
     */
    public void courseId() {
        if (jsonObject != null) {
            String uuid = SharedUtils.mInstance().getString("uuid", "");
            HttpApiClient_sdkinfo.getInstance().sdk_course(bookId, uuid, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest request, Exception e) {

                }

                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    String result = HttpByteToString.getResultString(request, response);
                    try {
                        String backresult = AESUtil.Decrypt(result, ApiMethod.getInstance().getSKey());
                        courseJson = new JSONObject(backresult);
                        courseList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }


    /**
     * Fetches rules once per course; while ruleBeans holds rules, vCode is matched at once. Call
     * courseNum first so num names the course.
     */
    public void courseRule(String vCode) {
        if (ruleBeans.size() == 0) {
            String uuid = SharedUtils.mInstance().getString("uuid", "");
            Log.d(TAG, "onResponse: --vCode--" + vCode + "--id--" + num + "---dev---" + uuid);
            // If the request fails nothing happens, and vCode is not matched.
            HttpApiClient_sdkinfo.getInstance().sdk_courseRule(String.valueOf(num), uuid, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest request, Exception e) {

                }

                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    String result = HttpByteToString.getResultString(request, response);
                    try {
                        String backresult = AESUtil.Decrypt(result, ApiMethod.getInstance().getSKey());


                        // The reply is an object whose values are rule objects; their order
                        // follows the map's key iteration, and checkRule returns the first match
                        // in that order.
                        Map map = com.alibaba.fastjson.JSONObject.parseObject(backresult).getInnerMap();
                        List<Object> ruleData = new ArrayList<>();
                        for (Object key : map.keySet()) {
                            ruleData.add((com.alibaba.fastjson.JSONObject) map.get(key));
                        }
                        JSONArray.parseArray(ruleData.toString());

                        // Starts a fresh list for the rules of this reply.
                        ruleBeans = new ArrayList<>();
                        for (int i = 0; i < ruleData.size(); i++) {
                            RuleBean ruleBean = JSON.parseObject(((com.alibaba.fastjson.JSONObject) ruleData.get(i)).toJSONString(), RuleBean.class);
                            ruleBeans.add(ruleBean);
                        }
                        Log.d(TAG, "onResponse: ----" + ruleBeans.get(0).getThen().getA01());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the catch, so a reply that failed to parse still leads to
                    // matching against whatever ruleBeans holds, usually nothing.
                    ruleData(vCode);
                }
            });
        } else {
            // Rules already loaded: match without a request.
            ruleData(vCode);
        }


    }


    /**
     * An empty vCode keeps mC01 and mC02 as they are, such as "onload" and "" after courseNum, so
     * a start rule can match; a non-empty code sets mC01 to "hit" and mC02 to the code. Then the
     * first matching rule's actions run.
     */
    public void ruleData(String vCode) {
        if (vCode.equals("")) {
            RuleBean.ThenBean bean = checkRule();
            if (bean != null) {
                selectMethod(bean, null);
            }
        } else {
            // mC01 stays "hit" afterwards; a later empty vCode does not set it back to "onload".
            mC01 = "hit";
            mC02 = vCode;
            RuleBean.ThenBean bean = checkRule();
            if (bean != null) {
                selectMethod(bean, null);
            }
        }

    }


    /**
     * A rule matches when its C02 equals mC02, its C04 equals mC04, and mC01 equals the field
     * action; the rule's own C01 is not compared. Trace: after courseNum all start fresh,
     * courseRule("") matches a rule with C02 "" and C04 "", and action becomes "hit"; a tap on
     * "12" then sets mC01 "hit" and mC02 "12" and matches the rule with C02 "12" at the current
     * step.
     */
    public RuleBean.ThenBean checkRule() {

        for (int i = 0; i < ruleBeans.size(); i++) {
            RuleBean bean = ruleBeans.get(i);
            // QA mode turns on when any rule checked before or at the match has setStep in its
            // A02; the loop stops at the first match.
            if (bean.getThen().getA02().contains("setStep")) {
                isOpenQAMode = true;
            }


            // Before the first match action is "onload", so a non-empty code, which sets mC01 to
            // "hit", matches nothing until the start rule has run.
            if (mC02.equals(bean.getWhen().getC02())
                    && mC01.equals(action)
                    && mC04.equals(bean.getWhen().getC04())) {
                // After any match only "hit" states can match again, until courseNum resets
                // action.
                action = "hit";
                return bean.getThen();
            }
        }
        return null;
    }


    /**
     * Compared against mC01 in checkRule; "onload" at start and after courseNum, "hit" after the
     * first match.
     */
    private String action = "onload";


    /**
     * Runs up to three actions, A01, A02, A03 in that order, each written "type|argument".
     * "playSound|intro.mp3" calls playSound("intro.mp3"); "setStep|3" sets mC04 to "3", so later
     * matches need C04 "3". Returns true only when no action played sound or video.
     */
    private boolean selectMethod(RuleBean.ThenBean rBean, String pic) {
        // The local name shadows the field with the fan-out object, so every action reaches the
        // callback from setCourseRuleCallBack first and then the registered listeners.
        CourseRuleCallBack courseRuleCallBack = courseRuleListeners;
        boolean re1 = false;
        boolean re2 = false;
        boolean re3 = false;
        String a01 = rBean.getA01();
        String a02 = rBean.getA02();
        String a03 = rBean.getA03();
        Log.d("then", rBean.toString());
        // TextUtils.isEmpty also catches null, so a rule without A01 skips this block.
        if (!TextUtils.isEmpty(a01) && !"".equals(a01)) {
            String[] a01Arr = a01.split("\\|");
            //只有setStep时清空mC04并关闭QA模式
            if (a01Arr.length == 1 && a01Arr[0].equals("setStep")) {
                // String.split drops trailing empty strings, so both "setStep" and "setStep|"
                // reach this reset of the step and QA mode.
                isOpenQAMode = false;
                mC04 = "";
            }

            // Only the first element picks the action; anything after a second "|" is dropped.
            String a01Type = a01Arr[0];
            // A missing or empty argument skips the action. Unknown types fall through the switch
            // and are ignored.
            if (a01Arr.length < 2 || "".equals(a01Arr[1])) {
                re1 = false;
            } else {
                switch (a01Type) {
                    case "playVideo":
                        courseRuleCallBack.playVideo(a01Arr[1]);
                        re1 = true;
                        break;
                    case "playSound":
                        courseRuleCallBack.playSound(a01Arr[1]);
                        re1 = true;
                        break;
                    case "setStep":
                        mC04 = String.valueOf(a01Arr[1]);
                        re1 = false;
                        break;
                    case "showPic":
                        courseRuleCallBack.showPic(a01Arr[1]);
                        re1 = false;
                        break;
                    case "changePage":
                        // ruleData always passes null for pic, so changePage gets the page and a
                        // null picture, and videoCompletePic gets the page argument.
                        courseRuleCallBack.changePage(a01Arr[1], pic);
                        courseRuleCallBack.videoCompletePic(a01Arr[1]);
                        re1 = false;
                        break;
                }
            }
        }


        // Same rules as A01; a setStep here changes mC04 only for later checkRule calls, not for
        // the action after it.
        if (!TextUtils.isEmpty(a02) && !"".equals(a02)) {
            String[] a02Arr = a02.split("\\|");
            //只有setStep时清空mC04并关闭QA模式
            if (a02Arr.length == 1 && a02Arr[0].equals("setStep")) {
                isOpenQAMode = false;
                mC04 = "";
            }
            if (a02Arr.length < 2 || "".equals(a02Arr[1])) {
                re2 = false;
            } else {
                String a02Type = a02Arr[0];
                switch (a02Type) {
                    case "playSound":
                        courseRuleCallBack.playSound(a02Arr[1]);
                        re2 = true;
                        break;
                    case "setStep":
                        mC04 = String.valueOf(a02Arr[1]);
                        re2 = false;
                        break;
                    case "playVideo":
                        courseRuleCallBack.playVideo(a02Arr[1]);
                        re2 = true;
                        break;
                    case "showPic":
                        courseRuleCallBack.showPic(a02Arr[1]);
                        re2 = false;
                        break;
                    case "changePage":
                        courseRuleCallBack.changePage(a02Arr[1], pic);
                        courseRuleCallBack.videoCompletePic(a02Arr[1]);
                        re2 = false;
                        break;
                }
            }
        }
        if (!TextUtils.isEmpty(a03) && !"".equals(a03)) {
            String[] a03Arr = a03.split("\\|");
            //只有setStep时清空mC04并关闭QA模式

            if (a03Arr.length == 1 && a03Arr[0].equals("setStep")) {
                isOpenQAMode = false;
                mC04 = "";


            }
            if (a03Arr.length < 2 || "".equals(a03Arr[1])) {
                re3 = false;
            } else {
                String a03Type = a03Arr[0];
                switch (a03Type) {
                    case "playSound":
                        courseRuleCallBack.playSound(a03Arr[1]);
                        re3 = true;
                        break;
                    case "setStep":
                        mC04 = String.valueOf(a03Arr[1]);
                        re3 = false;
                        break;
                    case "playVideo":
                        courseRuleCallBack.playVideo(a03Arr[1]);
                        re3 = true;
                        break;
                    case "showPic":
                        courseRuleCallBack.showPic(a03Arr[1]);
                        re3 = false;
                        break;
                    case "changePage":
                        courseRuleCallBack.changePage(a03Arr[1], pic);
                        courseRuleCallBack.videoCompletePic(a03Arr[1]);
                        re3 = false;
                        break;
                }
            }
        }


        // Example: "playVideo|v.mp4" and "setStep|2" give re1 true, so false is returned.
        return !re1 && !re2 && !re3;
    }


    public void setMessageCallBack(BookMessageCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
    }

    /**
     * The caller fills one of the two codes and passes "" for the other. Each registered listener
     * gets the book image, the book audio URL, the course status and both codes; with no listeners
     * nothing is read.
     */
    public void BookData(String oidBookCode, String isbn) {
        if (jsonObject != null) {
            try {
                String audio_prefix_url = jsonObject.getString("audio_prefix_url");

                String book_code = jsonObject.getString("book_code");
                // A book whose book_code is not in code_arr has no book audio: listeners get "".
                bookAudioUrl = "";
                // A JSON error stops the loop, so listeners after the failing point get nothing.
                for (BookMessageCallBack back : bookMessageCallBackList) {

                    if (ruleObject.has(book_code)) {
                        JSONObject bookCodeObject = ruleObject.getJSONObject(book_code);
                        // Built from the entry whose key is the book's own book_code; with prefix
                        // "P/", languageNum "0" and audio "b.mp3" it is "P/0/b.mp3".
                        bookAudioUrl = audio_prefix_url + languageNum + "/" + bookCodeObject.getString("audio");
                    }
                    back.bookImage(jsonObject.getString("book_image"));
                    back.bookAudio(bookAudioUrl);
                    back.courseStatus(jsonObject.getInt("course_status"));
                    back.bookCode(oidBookCode);
                    back.isbnCode(isbn);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setReadMessageCallBack(ClickReadMessageCallBack readMessageCallBack) {
        this.readMessageCallBack = readMessageCallBack;
    }

    /**
     * Sends the three lists to each registered click-read listener; the video list can be null
     * when oid2SelectBook gets a "202" reply.
     */
    public void ReadData(List<String> audio_url, List<String> video_url, List<String> pic_url) {
        for (ClickReadMessageCallBack back : clickReadMessageCallBackList) {
            // Listeners receive video first, then audio, then pictures, unlike this method's
            // parameter order.
            back.bookDetailUrl(video_url, audio_url, pic_url);
        }
    }

    public void setLanguageCallBack(SelectLanguageCallBack languageCallBack) {
        this.languageCallBack = languageCallBack;
    }

    /**
     * Passes the "voice" value from selectLanguage's reply unchanged to each registered language
     * listener.
     */
    public void LanguageAudio(String voice) {
        for (SelectLanguageCallBack back : languageCallBackList) {
            back.languageUrl(voice);
        }
    }

    public void setCurriculumListCallBack(CurriculumListCallBack curriculumListCallBack) {
        this.curriculumListCallBack = curriculumListCallBack;
    }

    /**
     * Builds one NewCourseList per entry of courseJson's "courseList" array from its "name" and
     * "id"; a missing key throws JSONException, which courseId's callback catches, and then no
     * listener is called.
     */
    public void courseList() throws JSONException {
        List<NewCourseList> courseListData = new ArrayList<>();
        courseListData.clear();
        // Needs courseJson set by courseId; called before any reply arrives, it throws
        // NullPointerException.
        org.json.JSONArray courseArray = courseJson.getJSONArray("courseList");
        for (int i = 0; i < courseArray.length(); i++) {
            NewCourseList courseList = new NewCourseList();
            JSONObject courseListObject = courseArray.getJSONObject(i);
            courseList.setName(courseListObject.getString("name"));
            courseList.setNum(courseListObject.getInt("id"));
            courseListData.add(courseList);
        }
        for (CurriculumListCallBack curriculumListCallBack : curriculumListCallBackList) {
            curriculumListCallBack.courseList(courseListData);
        }
    }

    /** Hands each rule action to the callback set by CourseRule and to every registered listener. */
    private final CourseRuleCallBack courseRuleListeners = new CourseRuleCallBack() {
        @Override
        public void playVideo(String video) {
            for (CourseRuleCallBack back : courseRuleCallBacks()) {
                back.playVideo(video);
            }
        }

        @Override
        public void playSound(String sound) {
            for (CourseRuleCallBack back : courseRuleCallBacks()) {
                back.playSound(sound);
            }
        }

        @Override
        public void showPic(String pic) {
            for (CourseRuleCallBack back : courseRuleCallBacks()) {
                back.showPic(pic);
            }
        }

        @Override
        public void changePage(String page, String pic) {
            for (CourseRuleCallBack back : courseRuleCallBacks()) {
                back.changePage(page, pic);
            }
        }

        @Override
        public void videoCompletePic(String pic) {
            for (CourseRuleCallBack back : courseRuleCallBacks()) {
                back.videoCompletePic(pic);
            }
        }
    };

    /**
     * Builds a new list on each call, so a listener may register or unregister during dispatch
     * without breaking the loop.
     */
    private List<CourseRuleCallBack> courseRuleCallBacks() {
        // The callback from setCourseRuleCallBack goes first, so it hears each action before the
        // registered listeners.
        List<CourseRuleCallBack> backs = new ArrayList<>(courseRuleCallBackList);
        if (courseRuleCallBack != null) {
            backs.add(0, courseRuleCallBack);
        }
        return backs;
    }

    /**
     * Holds one callback; a new call replaces the previous one, and null removes it from dispatch.
     */
    public void setCourseRuleCallBack(CourseRuleCallBack courseRuleCallBack) {
        this.courseRuleCallBack = courseRuleCallBack;
    }

    public void courseNum(int id) {
        // Clearing first makes courseRule fetch rules for the new num instead of reusing the
        // previous course's rules. The matching state starts afresh, so the empty code runs the
        // new course's start rule.
        ruleBeans.clear();
        mC01 = action = "onload";
        mC02 = mC04 = "";
        isOpenQAMode = false;
        // Set before courseRule so the request names the new course.
        num = id;
        courseRule("");
    }


    /**
     * Receives ipAddress's results; with none set, onFailure does nothing.
     */
    public void setIpAddressCallBack(IpAddressCallBack ipAddressCallBack) {
        this.ipAddressCallBack = ipAddressCallBack;
    }


    /**
     * 注册一个结果监听
     */
    public void registerBookMessageListener(BookMessageCallBack listener) {
        //检验是否已包含此回调
        if (bookMessageCallBackList.contains(listener)) {
            return;
        }
        if (listener == null) {
            throw new IllegalArgumentException("传入的消息通知监听为空");
        }
        // Listeners are notified in registration order; a listener already present is ignored, and
        // null is rejected.
        bookMessageCallBackList.add(listener);
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void unregisterBookMessageListener(BookMessageCallBack listener) {
        bookMessageCallBackList.remove(listener);
    }

    /**
     * 注册一个结果监听
     */
    public void registerClickReadListener(ClickReadMessageCallBack listener) {
        //检验是否已包含此回调
        if (clickReadMessageCallBackList.contains(listener)) {
            return;
        }
        if (listener == null) {
            throw new IllegalArgumentException("传入的消息通知监听为空");
        }
        // Each click-read listener is called once per media lookup, in registration order.
        clickReadMessageCallBackList.add(listener);
    }

    public void unregisterClickReadListener(ClickReadMessageCallBack listener) {
        clickReadMessageCallBackList.remove(listener);
    }


    /**
     * 注册一个结果监听
     */
    public void registerCourseRuleListener(CourseRuleCallBack listener) {
        //检验是否已包含此回调
        if (courseRuleCallBackList.contains(listener)) {
            return;
        }
        if (listener == null) {
            throw new IllegalArgumentException("传入的消息通知监听为空");
        }
        // These listeners run after the callback set by setCourseRuleCallBack, in registration
        // order.
        courseRuleCallBackList.add(listener);
    }

    public void unregisterCourseRuleListener(CourseRuleCallBack listener) {
        courseRuleCallBackList.remove(listener);
    }

    /**
     * 注册一个结果监听
     */
    public void registerCourseListListener(CurriculumListCallBack listener) {
        //检验是否已包含此回调
        if (curriculumListCallBackList.contains(listener)) {
            return;
        }
        if (listener == null) {
            throw new IllegalArgumentException("传入的消息通知监听为空");
        }
        // Each listener receives the same course list object built by courseList.
        curriculumListCallBackList.add(listener);
    }

    public void unregisterCourseListListener(CurriculumListCallBack listener) {
        curriculumListCallBackList.remove(listener);
    }

    /**
     * 注册一个结果监听
     */
    public void registerLanguageListener(SelectLanguageCallBack listener) {
        //检验是否已包含此回调
        if (languageCallBackList.contains(listener)) {
            return;
        }
        if (listener == null) {
            throw new IllegalArgumentException("传入的消息通知监听为空");
        }
        // Each listener receives the "voice" value passed to LanguageAudio.
        languageCallBackList.add(listener);
    }

    public void unregisterLanguageListener(SelectLanguageCallBack listener) {
        languageCallBackList.remove(listener);
    }
}
