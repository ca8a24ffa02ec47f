/*
 * Receives server results on the main thread. The three onSuccess overloads carry nothing, a plain
 * Object or a BaseResponse. The two onFail overloads differ in whether a numeric result code is
 * present, and every call is tagged with the RequestType of the request. An implementer must
 * define all five, as PThirdPartyLoginShare does, with empty bodies for the forms it ignores.
 */
package cn.selnorex.presenter.interfaces;

import cn.selnorex.server.mode.base.BaseResponse;

/**
 * 服务器请求的结果回调（主线程）
 */
public interface PVServerCallback {

    enum RequestType {
        LOGIN, REGISTER, FORGET_PASSWORD, MODIFY_PASSWORD, ACCOUNT_EDIT, UPLOAD_IMAGE,
        QUERY_DDID, CREATE_DD, GET_PAIR_DEVICE, PAIR, UN_PAIR, UPDATE_DEVICE_VERSION,
        GET_FIRMWARE_VERSION, DOWNLOAD_FIRMWARE, GET_WATCH_FACE_LIST,
        QUERY_LEARD_TODAY, QUERY_JOIN, INVITE_FRIEND, QUERY_PENDING_FRIEND, HANDLE_FRIEND, QUERY_TOTAL_MEDAL,
        GET_CITY_LIST, GET_WEATHER_BY_PLACE_ID, GET_WEATHER_BY_LOCATION,
        GET_SPORT_DATA, GET_SLEEP_DATA, GET_HEART_RATE_DATA, DELETE_EMERGENCY_CONTACT,
        QUERY_EMERGENCY_CONTACT, ADD_EMERGENCY_CONTACT, FEED_BACK
    }

    void onSuccess(RequestType requestType);

    void onSuccess(Object result, RequestType requestType);

    void onSuccess(BaseResponse response, RequestType requestType);

    /**
     * This result code lets PThirdPartyLoginShare detect its account-missing code, 8003, and
     * register instead.
     */
    void onFail(RequestType requestType, int resultCode, String resultDescription);

    void onFail(RequestType requestType, String resultDescription);
}
