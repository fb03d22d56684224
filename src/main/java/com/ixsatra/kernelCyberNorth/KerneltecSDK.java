/*
 * A singleton entry point for the host app: initSDK sets up shared preferences, the UUID check,
 * the HTTP client, the local database and Bluetooth, then sends an IP verification request. The
 * answer to that request sets CommonConstant.IP_STATUS, which gates pen scanning and ISBN lookup.
 * Both of those return early while the flag is 0. Every other method passes a listener or a
 * command on to the ApiMethod or BleUtil singletons. All public instance methods are synchronized
 * on the one instance, so calls from different threads run one at a time.
 */
package com.ixsatra.kernelCyberNorth;

import android.app.Application;

import com.ixsatra.kernelCyberNorth.apidata.ApiMethod;
import com.ixsatra.kernelCyberNorth.apidata.BookMessageCallBack;
import com.ixsatra.kernelCyberNorth.apidata.ClickReadMessageCallBack;
import com.ixsatra.kernelCyberNorth.apidata.CourseRuleCallBack;
import com.ixsatra.kernelCyberNorth.apidata.CurriculumListCallBack;
import com.ixsatra.kernelCyberNorth.apidata.IpAddressCallBack;
import com.ixsatra.kernelCyberNorth.apidata.SelectLanguageCallBack;
import com.ixsatra.kernelCyberNorth.callback.InitSDKCallBack;
import com.ixsatra.kernelCyberNorth.db.SqlOperation;
import com.ixsatra.kernelCyberNorth.util.BleUtil;
import com.ixsatra.kernelCyberNorth.util.CheckUUID;
import com.ixsatra.kernelCyberNorth.util.CommonConstant;
import com.ixsatra.kernelCyberNorth.util.ErrorCode;
import com.ixsatra.kernelCyberNorth.util.LogUtil;
import com.ixsatra.kernelCyberNorth.util.SharedUtils;

public class KerneltecSDK {
    /**
     * Holds the last status string passed to the IP callback. It is written and read only inside
     * that callback.
     */
    private  String ipStatus;
    private static KerneltecSDK mInstance;

    private KerneltecSDK() {
    }

    //单例
    public static KerneltecSDK mInstance() {
        // The unlocked check skips locking once the instance exists. The inner check stops two
        // threads that both passed the first check from each creating an instance.
        if (null == mInstance) {
            synchronized (KerneltecSDK.class) {
                if (null == mInstance) {
                    mInstance = new KerneltecSDK();
                }
            }
        }
        return mInstance;
    }


    //SDK注册接口
    public synchronized void registerSDK(String AppId,String APPKey){
        // Passes the app credentials to ApiMethod. This method does no other validation and
        // returns nothing.
        ApiMethod.getInstance().getAppData(AppId,APPKey);
    }

    //SDK初始化
    public synchronized void initSDK(Application application, final InitSDKCallBack initSDKCallBack) {

        LogUtil.d(TAG,"开始验证ip地址");

        // Keeps the Application in a shared static field for code that reads
        // CommonConstant.globalApp, before the other subsystems are initialized.
        CommonConstant.globalApp = application;
        //sp初始化
        SharedUtils.mInstance().init(application);
        //检查UUID
        CheckUUID.checkUUID();
        //初始化网络请求
        ApiMethod.getInstance().initHttpsClientApi();
        //初始化本地数据库
        SqlOperation.getInstance().initSQLiteDatabase(application);
        //初始化蓝牙
        BleUtil.getInstance().init(application);

        // The listener is installed before ipAddress() is called, so the verification result has a
        // receiver when it arrives.
        ApiMethod.getInstance().setIpAddressCallBack(new IpAddressCallBack() {
            @Override
            public void mStatus(String code) {
                ipStatus = code;
                // Only the exact string "200" counts as success. Any other code, including null,
                // takes the failure branch.
                if("200".equals(ipStatus)){
                    //ip验证成功
                    CommonConstant.IP_STATUS=1;
                    // IP_STATUS is set to 1 before the success callback runs. A caller that starts
                    // scanning or an ISBN lookup from inside initSDKSuccess therefore passes the
                    // gate.
                    initSDKCallBack.initSDKSuccess();
                }else {
                    //ip验证失败
                    initSDKCallBack.initSDKFail(ErrorCode.INIT_SDK_ERROR_IP_ERR);
                    // In this branch the failure callback runs before the flag is set to 0. Code
                    // inside initSDKFail still sees the previous IP_STATUS value.
                    CommonConstant.IP_STATUS=0;
                }
            }

            // The request itself failed, as opposed to returning a non-200 code. That is why a
            // different error code is reported here.
            @Override
            public void error() {
                //ip验证失败
                initSDKCallBack.initSDKFail(ErrorCode.INIT_SDK_ERROR_IP_UNKNOWN);
                CommonConstant.IP_STATUS=0;
            }
        });
        //ip地址验证请求
        ApiMethod.getInstance().ipAddress();

    }

    /**
     * 搜索并连接蓝牙笔
     * 此处蓝牙具体操作可看BleUtil类
     *
     * @param searchBleListener，蓝牙状态回调监听器，SDK外部用来获取蓝牙搜索以及连接状态
     */
    public synchronized void scanBleAndConnect(BleUtil.BleConnectStateListener searchBleListener){
        //蓝牙连接接口

        if (CommonConstant.IP_STATUS == 0){
            // A blocked call is only logged. The listener passed in is not installed and receives
            // nothing.
            LogUtil.e(TAG,"ip地址验证失败，无法使用蓝牙功能");
            return;
        }

        LogUtil.d(TAG, "Scan ble and Connect");
        // The listener is set before the scan starts, so connection state events from that scan
        // can reach it.
        try {
            BleUtil.getInstance().setBleConnectStateListener(searchBleListener);
            BleUtil.getInstance().scanBleAndConnect();
        } catch (Exception e) {
            // Any exception from BleUtil is logged and swallowed, so the caller never sees it
            // thrown.
            LogUtil.d(TAG, "scan ble and connect exception----" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 注册监听蓝牙笔电量
     *
     * @param blePowerNotifyListener，SDK外部用来获取蓝牙笔电量通知
     */
    public synchronized void registerPenPowerNotify(BleUtil.BlePowerNotifyListener blePowerNotifyListener){
        LogUtil.d(TAG, "register ble-pen power notify");
        //注册电量监听接口
        BleUtil.getInstance().registerBleNotifyListener(blePowerNotifyListener);
    }

    /**
     * 取消注册监听蓝牙笔电量
     *
     * @param blePowerNotifyListener，SDK外部用来获取蓝牙笔电量通知
     */
    public synchronized void unregisterPenPowerNotify(BleUtil.BlePowerNotifyListener blePowerNotifyListener){
        //取消注册电量监听接口
        BleUtil.getInstance().unregisterBleNotifyListener(blePowerNotifyListener);
    }

    //断开蓝牙
    public synchronized void disconnectBle(){
        BleUtil.getInstance().bleDisconnect();
    }

    //打开蓝牙
    public synchronized void openBle(){
        BleUtil.getInstance().openBluetooth();
    }

    //书本isbn码输入
    public synchronized void bookForIsbn(final String codeIsbn) {

        // This is the same gate as for Bluetooth scanning. While IP_STATUS is 0 the ISBN is never
        // sent and no book callback follows from this call.
        if (CommonConstant.IP_STATUS == 0){
            LogUtil.e(TAG,"ip地址验证失败，无法使用isbn选书功能");
            return;
        }

        // This method returns nothing itself. Any results reach the caller only through book
        // listeners held by ApiMethod.
        ApiMethod.getInstance().isbnBook(codeIsbn);

    }

    //书本信息codeStatus
    public synchronized void registerBookInfo( final BookMessageCallBack bookMessageCallBack) {

        LogUtil.d(TAG, "register ble-pen power notify");
        //注册isbn 监听接口
        ApiMethod.getInstance().registerBookMessageListener(bookMessageCallBack);

    }
    //取消isbn 监听接口
    public synchronized void unregisterBookInfo( final BookMessageCallBack bookMessageCallBack) {
        //取消isbn 监听接口
        ApiMethod.getInstance().unregisterBookMessageListener(bookMessageCallBack);
    }

    //选中的书本信息
    public synchronized void BookInfo(final BookMessageCallBack bookMessageCallBack) {
        //设置书本信息回调
        ApiMethod.getInstance().setMessageCallBack(bookMessageCallBack);
    }

    //点读信息
    public synchronized void registerClickRead( final ClickReadMessageCallBack clickReadMessageCallBack) {

        LogUtil.d(TAG, "register ble-pen power notify");
        //注册点读 监听接口
        ApiMethod.getInstance().registerClickReadListener(clickReadMessageCallBack);

    }
    //取消点读 监听接口
    public synchronized void unregisterClickRead( final ClickReadMessageCallBack clickReadMessageCallBack) {
        //取消点读 监听接口
        ApiMethod.getInstance().unregisterClickReadListener(clickReadMessageCallBack);
    }

    //点读信息回调
    public synchronized void ReadInfo(final ClickReadMessageCallBack clickReadMessageCallBack) {
        //设置点读信息回调
        ApiMethod.getInstance().setReadMessageCallBack(clickReadMessageCallBack);
    }

    //注册语言监听接口
    public synchronized void registerLanguage( final SelectLanguageCallBack selectLanguageCallBack) {
        //注册语言选择 监听接口
        ApiMethod.getInstance().registerLanguageListener(selectLanguageCallBack);
    }
    //取消语言监听接口
    public synchronized void unregisterLanguage( final SelectLanguageCallBack selectLanguageCallBack) {
        //取消语言选择 监听接口
        ApiMethod.getInstance().unregisterLanguageListener(selectLanguageCallBack);
    }

    //选择语音回调
    public synchronized void LanguageVoice(final SelectLanguageCallBack selectLanguageCallBack) {
        //选择语音返回 监听接口
        ApiMethod.getInstance().setLanguageCallBack(selectLanguageCallBack);
    }
    //选择模式方法
    public synchronized void setMold(String mold) {
        //选择模式方法
        BleUtil.getInstance().setMold(mold);
    }
    //课程列表监听接口
    public synchronized void registerCourseList( final CurriculumListCallBack curriculumListCallBack) {
        //注册课程列表 监听接口
        ApiMethod.getInstance().registerCourseListListener(curriculumListCallBack);
    }

    //取消课程列表监听接口
    public synchronized void unregisterCourseList( final CurriculumListCallBack curriculumListCallBack) {
        //取消课程列表 监听接口
        ApiMethod.getInstance().unregisterCourseListListener(curriculumListCallBack);
    }

    //课程列表接口
    public synchronized void CourseList( final CurriculumListCallBack curriculumListCallBack) {
        //课程列表接口返回
        ApiMethod.getInstance().setCurriculumListCallBack(curriculumListCallBack);
    }

    //注册课程声音监听接口
    public synchronized void registerCourseRule( final CourseRuleCallBack courseRuleCallBack) {

        LogUtil.d(TAG, "register ble-pen power notify");
        //注册课程规则监听接口
        ApiMethod.getInstance().registerCourseRuleListener(courseRuleCallBack);

    }
    //取消课程音频监听接口
    public synchronized void unregisterCourseRule( final CourseRuleCallBack courseRuleCallBack) {
        //取消音频监听 监听接口
        ApiMethod.getInstance().unregisterCourseRuleListener(courseRuleCallBack);
    }

    //课程返回音频列表
    public synchronized void CourseRule( final CourseRuleCallBack courseRuleCallBack) {
        //设置课程规则回调
        ApiMethod.getInstance().setCourseRuleCallBack(courseRuleCallBack);
    }

    //课程播放
    public synchronized void CourseNum( final int num) {
        //课程播放
        ApiMethod.getInstance().courseNum(num);
    }

    //蓝牙播放音频开始播放
    public synchronized void mediaPlayerStart() {
        //蓝牙播放音频开始播放
        BleUtil.getInstance().mediaPlayerStart();
    }
    //蓝牙播放音频暂停
    public synchronized void mediaPlayerStop() {
        //蓝牙播放音频暂停
        BleUtil.getInstance().mediaPlayerStop();
    }
    /**
     * Because the field is static, the methods above can use it even though it is declared at the
     * end of the class.
     */
    private static final String TAG = "KerneltecSDK";
}
