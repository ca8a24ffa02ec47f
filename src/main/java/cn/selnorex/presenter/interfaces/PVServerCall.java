/*
 * Declares the server requests the presenter can make: accounts, device pairing and firmware,
 * friends and medals, weather, downloaded health data, emergency contacts and feedback. Every call
 * returns nothing and delivers its outcome through a PVServerCallback. The callback's RequestType
 * tells a shared callback which call finished, and PThirdPartyLoginShare relies on this to chain
 * login and register on one callback.
 */
package cn.selnorex.presenter.interfaces;

import cn.selnorex.ota.mode.OTAPathVersion;

import java.io.File;
import java.util.List;

/**
 * 服务器请求，结果交给 PVServerCallback
 */
public interface PVServerCall {

    /** cb 可为 null（token 过期后的自动登录） */
    void login(String accountId, String password, PVServerCallback cb);

    /**
     * accountType is an int code; PThirdPartyLoginShare registers third-party accounts with 111.
     */
    void register(String accountId, String password, int accountType, PVServerCallback cb);

    /**
     * This overload sends the profile with the registration. Height and weight each carry their
     * own unit code, and the birthday is a long.
     */
    void register(String mail, String password, int accountType, String userName, int sex, double height, int heightUnit,
                  double weight, int weightUnit, long birthday, PVServerCallback cb);

    /**
     * type is an int code that this interface does not name.
     */
    void forgetPassword(String accountId, int type, PVServerCallback cb);

    void modifyPassword(String accountId, String oldPassword, String newPassword, PVServerCallback cb);

    /** 修改个人资料（ACCOUNT_EDIT），成功后写入 PSP */
    void accountEdit(String userName, int sex, double height, int heightUnit, double weight, int weightUnit, long birthday,
                     PVServerCallback cb);

    /** 上传头像（UPLOAD_IMAGE），图片以 Base64 发送 */
    void uploadImage(File image, PVServerCallback cb);

    void queryDDID(PVServerCallback cb, String accountId);

    /**
     * imagePath is a path string, while uploadImage takes a File.
     */
    void createDD(PVServerCallback cb, String accountId, String userName, String deviceType, String imagePath);

    void getPairDevice(String deviceType, PVServerCallback cb);

    /** 绑定/解绑 PSP 中的当前设备 */
    void pair(PVServerCallback cb);

    void unPair(PVServerCallback cb);

    /**
     * Sends one version string for a list of watch ids.
     */
    void updateDeviceVersion(List<String> watchIds, String userInfoId, String deviceVersion, PVServerCallback cb);

    /**
     * Takes only the callback, unlike updateDeviceVersion.
     */
    void uploadDeviceVersion(PVServerCallback cb);

    void getFirmwareVersionNew(PVServerCallback cb, OTAPathVersion deviceVersion);

    /**
     * The download is written into the given File.
     */
    void downloadByURL(String url, File file, PVServerCallback cb);

    void getWatchFaceList(PVServerCallback cb);

    /**
     * A paged query: pageIndex and pageCount select the slice within the two date strings.
     */
    void queryLeardToday(PVServerCallback cb, Integer ddId, String queryDateStart, String queryDateEnd, int pageIndex,
                         int pageCount, String deviceId);

    void queryJoin(PVServerCallback cb, String accountId, String userName, Integer ddId, int isFriend);

    /**
     * ddId is a boxed Integer here, while friendDdId is a plain int.
     */
    void inviteFriend(Integer ddId, int friendDdId, PVServerCallback cb);

    void queryPendingFriend(PVServerCallback cb, int ddId);

    /** type: 1 同意 2 拒绝 3 删除 */
    void handleFriend(PVServerCallback cb, int memberId, int type);

    void queryTotalMedal(PVServerCallback cb, int ddId);

    void getCityList(String key, String cityName, boolean isChina, PVServerCallback cb);

    void getWeatherByPlaceId(String key, String placeId, boolean isChina, PVServerCallback cb);

    /**
     * The location form takes a language code and no key, unlike the two place-based calls.
     */
    void getWeatherByLocation(double latitude, double longitude, int language, PVServerCallback cb);

    /** 时间为 GMT+8 的 "yyyy-MM-dd HH:mm:ss"，下载的数据先存入数据库再回调 */
    void getSportData(String queryDateStart, String queryDateEnd, PVServerCallback cb);

    /**
     * Uses the same date convention as getSportData, as does getHeartRateData.
     */
    void getSleepData(String queryDateStart, String queryDateEnd, PVServerCallback cb);

    void getHeartRateData(String queryDateStart, String queryDateEnd, PVServerCallback cb);

    void deleteEmergencyContact(String userInfoId, int sosId, PVServerCallback cb);

    void queryEmergencyContact(String userInfoId, PVServerCallback cb);

    /**
     * Contacts are tied to a userInfoId, and deleting one needs its sosId.
     */
    void addEmergencyContact(String userInfoId, String name, String phone, PVServerCallback cb);

    void feedBack(String userInfoId, String opinion, String feedCode, String logName, String email, PVServerCallback cb);
}
