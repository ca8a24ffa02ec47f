/*
 * Builds one request object per interface method and hands it to MServer.post, together with the
 * URL, the response class, a RequestType tag and the caller's callback. Some calls add a trailing
 * lambda that receives the parsed response object. Login and both register variants share
 * saveLogin, which stores the token and account, then passes the profile to saveProfile and
 * saveHeightWeightRow. Most request bodies are filled from PSP values such as user id, user info
 * id, watch id and device type. Those values must therefore already be stored by a login or
 * pairing lookup before these calls are made.
 */
package cn.selnorex.presenter.implement

import android.util.Base64
import cn.selnorex.db.implement.MDB
import cn.selnorex.db.mode.HeightWeightDB
import cn.selnorex.db.mode.WatchFaceDB
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.interfaces.PVServerCall
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType
import cn.selnorex.presenter.logic.tzhelp.TZDataHelper
import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import cn.selnorex.server.implement.MServer
import cn.selnorex.server.mode.Leard.*
import cn.selnorex.server.mode.account.*
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.device.*
import cn.selnorex.server.mode.device.Pair
import cn.selnorex.server.mode.sos.AddEmergencyContactRequest
import cn.selnorex.server.mode.sos.DeleteEmergencyContactRequest
import cn.selnorex.server.mode.sos.QueryEmergencyContactNet
import cn.selnorex.server.mode.sos.QueryEmergencyContactRequest
import cn.selnorex.server.mode.sport.GetHeartRateDataNet
import cn.selnorex.server.mode.sport.GetSleepDataNet
import cn.selnorex.server.mode.sport.GetSportDataNet
import cn.selnorex.server.mode.sport.QueryData
import cn.selnorex.server.threeplus.Register3Plus
import org.litepal.LitePal
import java.io.File
import java.net.URL
import java.util.Calendar

/**
 * 服务器 presenter：每个接口发送对应请求；需要回读的结果（登录信息、DDID、已绑定设备、历史数据、表盘）
 * 先写入 PSP/数据库，再回调成功。
 */
object PServer : PVServerCall {

    /**
     * Response class for requests whose body is not read back; none of these calls pass a lambda.
     */
    private val BASE = BaseResponse::class.java

    /**
     * Sends the typed id and password, and hands the parsed LoginNet to saveLogin together with
     * those same typed values.
     */
    override fun login(accountId: String?, password: String?, cb: PVServerCallback?) =
        MServer.post(Urls.LOGIN, Login(accountId, password), LoginNet::class.java, RequestType.LOGIN, cb) {
            saveLogin(it, accountId, password)
        }

    /**
     * Short registration: Register3Plus carries only id, account type and password. The response
     * is handled exactly like a login.
     */
    override fun register(accountId: String?, password: String?, accountType: Int, cb: PVServerCallback?) =
        MServer.post(Urls.REGISTER, Register3Plus(accountId, accountType, password), LoginNet::class.java, RequestType.REGISTER, cb) {
            saveLogin(it, accountId, password)
        }

    /**
     * Full registration: the mail doubles as the account id in saveLogin. The profile fields
     * stored locally come from the server response, not from these arguments.
     */
    override fun register(mail: String?, password: String?, accountType: Int, userName: String?, sex: Int, height: Double,
                          heightUnit: Int, weight: Double, weightUnit: Int, birthday: Long, cb: PVServerCallback?) =
        MServer.post(Urls.REGISTER, Register3Plus(mail, accountType, password, userName, sex, height, heightUnit, weight, weightUnit, birthday),
            LoginNet::class.java, RequestType.REGISTER, cb) { saveLogin(it, mail, password) }

    /** 登录/注册成功：token、帐号与资料写入 PSP 和 ServerVal */
    private fun saveLogin(net: LoginNet, accountId: String?, password: String?) {
        // The token is kept in memory in ServerVal as well as in PSP, along with its expiry time.
        ServerVal.accessToken = net.accessToken
        PSP.setToken(net.accessToken)
        PSP.setTokenTime(net.tokenExpireTime)
        PSP.setAccountID(accountId)
        // The login id is written as both the account id and the email.
        PSP.setEmail(accountId)
        PSP.setPassword(password)
        // Every successful login or registration turns auto-login on.
        PSP.setAutoLogin(true)
        PSP.setUserId(net.userId)
        PSP.setUserInfoId(net.userInfoId)
        PSP.setRegisterDate(net.registerDate)
        // The profile is stored only when the response has a user name; otherwise the existing
        // profile settings stay as they were. The height unit is stored as the single unit
        // setting.
        if (net.userName != null) saveProfile(net.userName, net.firstName, net.lastName, net.sex, net.height, net.heightUnit, net.weight, net.birthday)
        // 上传过的头像取回到 ServerVal.avatarPath
        if (!net.iconUrl.isNullOrEmpty() && MServer.fetch(net.iconUrl, File(ServerVal.avatarPath)).first == MServer.SUCCESS) PSP.setImagePath(ServerVal.avatarPath)
    }

    /**
     * firstName and lastName fall back to userName when null. accountEdit always passes null for
     * both, so an edit resets both names to userName. Height and weight are stored as Float.
     */
    private fun saveProfile(userName: String?, firstName: String?, lastName: String?, sex: Int, height: Double, unit: Int, weight: Double, birthday: Long) {
        PSP.setName(userName)
        PSP.setFirstName(firstName ?: userName)
        PSP.setLastName(lastName ?: userName)
        PSP.setGender(sex)
        PSP.setHeight(height.toFloat())
        PSP.setWeight(weight.toFloat())
        PSP.setUnit(unit)
        // The wheel row is written only when both values are positive, so a zero height or weight
        // leaves the previous row in place.
        if (height > 0 && weight > 0) saveHeightWeightRow(unit, height, weight)
        // birthday is epoch milliseconds, read in the default time zone. Calendar months are
        // 0-based, so March gives MONTH 2 and is stored as 3.
        if (birthday > 0) {
            val c = Calendar.getInstance().apply { timeInMillis = birthday }
            PSP.setBirthdayYear(c.get(Calendar.YEAR))
            PSP.setBirthdayMonth(c.get(Calendar.MONTH) + 1)
            PSP.setBirthdayDay(c.get(Calendar.DAY_OF_MONTH))
        }
    }

    /**
     * 资料页（CommenuAccountUI、BandUpdateAccountUI）读的身高体重行，与注册页的滚轮写法相同：显示值和滚轮位置
     * （公制 90 cm、30 kg 起；英制身高为英寸，3 ft、70 lbs 起），滚轮之外的值取最近一格
     */
    private fun saveHeightWeightRow(unit: Int, height: Double, weight: Double) {
        // Math.round returns a Long, and the division by 10 is integer division. The result is the
        // whole part after rounding to one decimal: 175.46 becomes 1755, then 175.
        val h = (Math.round(height * 10) / 10).toInt()
        val w = (Math.round(weight * 10) / 10).toInt()
        // Gives the first decimal digit after rounding: 175.46 gives 5, and 175.96 rounds to 1760,
        // giving 0 with h already 176.
        val tenth = { v: Double -> Math.round(v * 10).toInt() % 10 }
        // unit 1 is imperial, with height in inches; any other value is metric. The text keeps the
        // real value, while the wheel indexes are clamped.
        MDB.updateUnitDbs(PSP.getAccountID(), if (unit == 1)
            HeightWeightDB(PSP.getAccountID(), 1, "${h / 12}'${h % 12}''ft in", "$w.${tenth(weight)}lbs",
                (h / 12 - 3).coerceIn(0, 4), h % 12, (w - 70).coerceIn(0, 929), tenth(weight))
        else HeightWeightDB(PSP.getAccountID(), 0, "$h.${tenth(height)}cm", "$w.${tenth(weight)}kg",
                (h - 90).coerceIn(0, 150), tenth(height), (w - 30).coerceIn(0, 370), tenth(weight)))
    }

    /**
     * Nothing is stored locally. The type argument is sent as given.
     */
    override fun forgetPassword(accountId: String?, type: Int, cb: PVServerCallback?) =
        MServer.post(Urls.FORGET_PASSWORD, ForgetPassword(accountId, type), BASE, RequestType.FORGET_PASSWORD, cb)

    /**
     * Only the new password is stored after the call; the old one is sent to the server and not
     * checked here.
     */
    override fun modifyPassword(accountId: String?, oldPassword: String?, newPassword: String?, cb: PVServerCallback?) =
        MServer.post(Urls.MODIFY_PASSWORD, ModifyPassword(accountId, oldPassword, newPassword), BASE, RequestType.MODIFY_PASSWORD, cb) {
            PSP.setPassword(newPassword)
        }

    /**
     * The PSP user info id identifies the account. weightUnit is sent to the server, but only
     * heightUnit reaches saveProfile as the stored unit.
     */
    override fun accountEdit(userName: String?, sex: Int, height: Double, heightUnit: Int, weight: Double, weightUnit: Int,
                             birthday: Long, cb: PVServerCallback?) =
        MServer.post(Urls.ACCOUNT_EDIT, AccountEdit(PSP.getUserInfoId(), userName, sex, height, heightUnit, weight, weightUnit, birthday),
            BASE, RequestType.ACCOUNT_EDIT, cb) { saveProfile(userName, null, null, sex, height, heightUnit, weight, birthday) }

    /**
     * The whole file is read into memory and Base64-encoded without line breaks, with its
     * extension sent without the dot. A null image throws at !! before any request is made. The
     * local image path is not changed here.
     */
    override fun uploadImage(image: File?, cb: PVServerCallback?) =
        MServer.post(Urls.UPLOAD_IMAGE, UploadImage(PSP.getUserInfoId(), Base64.encodeToString(image!!.readBytes(), Base64.NO_WRAP), image.extension),
            BASE, RequestType.UPLOAD_IMAGE, cb)

    override fun queryDDID(cb: PVServerCallback?, accountId: String?) =
        MServer.post(Urls.QUERY_DD, DDRequest(accountId, null, null), QueryDDIDNet::class.java, RequestType.QUERY_DDID, cb) {
            // The returned ddId replaces the stored one; createDD below stores it the same way.
            PSP.setDDID(it.ddId)
        }

    override fun createDD(cb: PVServerCallback?, accountId: String?, userName: String?, deviceType: String?, imagePath: String?) =
        MServer.post(Urls.CREATE_DD, DDRequest(accountId, userName, deviceType), QueryDDIDNet::class.java, RequestType.CREATE_DD, cb) {
            PSP.setDDID(it.ddId)
        }

    /** 已绑定的设备写入 PSP（没有时清空），登录后据此决定进入主页还是绑定流程 */
    override fun getPairDevice(deviceType: String?, cb: PVServerCallback?) =
        MServer.post(Urls.PAIR_DEVICE, PairDevice(PSP.getUserId(), deviceType), GetPairDeviceNet::class.java, RequestType.GET_PAIR_DEVICE, cb) {
            // Only the first bound device is used. When the list is null or empty, the name, watch
            // id and MAC are cleared to empty strings.
            val device = it.devices?.firstOrNull()
            PSP.setDeviceName(device?.deviceName ?: "")
            PSP.setWatchID(device?.deviceId ?: "")
            PSP.setMAC(device?.mac ?: "")
            // The version is cleared when there is no device and replaced when the device reports
            // one. A bound device with an empty version keeps the previously stored version.
            if (device == null || !device.deviceVersion.isNullOrEmpty()) PSP.setDeviceVersion(device?.deviceVersion ?: "")
        }

    /**
     * Every field comes from PSP, so getPairDevice or device setup must already have filled the
     * watch id, type, version, name, MAC and IMEI.
     */
    override fun pair(cb: PVServerCallback?) =
        MServer.post(Urls.PAIR, Pair(PSP.getUserInfoId(), PSP.getUserId(), 1, PSP.getWatchID(), PSP.getDeviceType(), PSP.getDeviceVersion(),
            PSP.getDeviceName(), PSP.getMAC(), PSP.getIMEI()), BASE, RequestType.PAIR, cb)

    /**
     * Only the server binding is removed; the device fields stored in PSP are left as they are.
     */
    override fun unPair(cb: PVServerCallback?) =
        MServer.post(Urls.UN_PAIR, UnPair(PSP.getUserInfoId(), PSP.getWatchID()), BASE, RequestType.UN_PAIR, cb)

    override fun updateDeviceVersion(watchIds: List<String>?, userInfoId: String?, deviceVersion: String?, cb: PVServerCallback?) =
        MServer.post(Urls.UPDATE_DEVICE_VERSION, UpdateDeviceVersionRequest(watchIds, userInfoId, deviceVersion), BASE,
            RequestType.UPDATE_DEVICE_VERSION, cb)

    /**
     * Sends the current watch as a one-element list, using the stored user info id and device
     * version.
     */
    override fun uploadDeviceVersion(cb: PVServerCallback?) =
        updateDeviceVersion(listOf(PSP.getWatchID()), PSP.getUserInfoId(), PSP.getDeviceVersion(), cb)

    override fun getFirmwareVersionNew(cb: PVServerCallback?, deviceVersion: OTAPathVersion?) =
        MServer.post(Urls.FIRMWARE_VERSION, ProductRequest(PSP.getDeviceType(), PSP.getDeviceVersion()), GetFirmwareVersionNewNet::class.java,
            RequestType.GET_FIRMWARE_VERSION, cb)

    /**
     * A null url is sent as an empty string. A null file throws at !! before any download begins.
     */
    override fun downloadByURL(url: String?, file: File?, cb: PVServerCallback?) =
        MServer.download(url ?: "", file!!, RequestType.DOWNLOAD_FIRMWARE, cb)

    /** 在线表盘：图片下载到本地，按 appId 写入 WatchFaceDB（替换旧的） */
    override fun getWatchFaceList(cb: PVServerCallback?) =
        MServer.post(Urls.WATCH_FACE_LIST, ProductRequest(PSP.getDeviceType(), null), GetWatchFaceListNet::class.java,
            RequestType.GET_WATCH_FACE_LIST, cb) { net ->
            val dir = File(PresenterAppContext.getContext().filesDir, "watch_face")
            // mkdirs leaves an existing directory as it is.
            dir.mkdirs()
            // All rows for the current appId are deleted before any download. If a download
            // throws, the loop stops and the table holds only the faces saved up to that point.
            LitePal.deleteAll(WatchFaceDB::class.java, "appId = ?", ServerVal.appId.toString())
            net.watchFaces?.forEach { face ->
                val file = File(dir, "${ServerVal.appId}_${face.id}.png")
                // URLs starting with http, https included, are used as they are; anything else is
                // treated as a path under ServerVal.host.
                URL(if (face.imageUrl.startsWith("http")) face.imageUrl else ServerVal.host + face.imageUrl).openStream()
                    .use { input -> file.outputStream().use { input.copyTo(it) } }
                // The saved row records only the appId and the local file path.
                WatchFaceDB().apply { appId = ServerVal.appId; localPath = file.absolutePath }.save()
            }
        }

    /**
     * A null ddId is sent as 0; queryJoin below does the same.
     */
    override fun queryLeardToday(cb: PVServerCallback?, ddId: Int?, queryDateStart: String?, queryDateEnd: String?, pageIndex: Int,
                                 pageCount: Int, deviceId: String?) =
        MServer.post(Urls.LEARD_TODAY, GetLeardToday(ddId ?: 0, queryDateStart, queryDateEnd, pageIndex, pageCount, deviceId),
            GetLeardTodayNet::class.java, RequestType.QUERY_LEARD_TODAY, cb)

    override fun queryJoin(cb: PVServerCallback?, accountId: String?, userName: String?, ddId: Int?, isFriend: Int) =
        MServer.post(Urls.QUERY_JOIN, QueryJoin(accountId, userName, ddId ?: 0, isFriend), QueryJoinNet::class.java, RequestType.QUERY_JOIN, cb)

    /**
     * FriendRequest is reused for four calls with different fields filled. Here a null ddId is
     * passed through as it is, not replaced by 0.
     */
    override fun inviteFriend(ddId: Int?, friendDdId: Int, cb: PVServerCallback?) =
        MServer.post(Urls.INVITE_FRIEND, FriendRequest(ddId, friendDdId, null, null), BASE, RequestType.INVITE_FRIEND, cb)

    override fun queryPendingFriend(cb: PVServerCallback?, ddId: Int) =
        MServer.post(Urls.PENDING_FRIEND, FriendRequest(ddId, null, null, null), GetPendingFriendNet::class.java,
            RequestType.QUERY_PENDING_FRIEND, cb)

    /**
     * Only the member id and type are sent; both dd ids are null.
     */
    override fun handleFriend(cb: PVServerCallback?, memberId: Int, type: Int) =
        MServer.post(Urls.HANDLE_FRIEND, FriendRequest(null, null, memberId, type), BASE, RequestType.HANDLE_FRIEND, cb)

    override fun queryTotalMedal(cb: PVServerCallback?, ddId: Int) =
        MServer.post(Urls.TOTAL_MEDAL, FriendRequest(ddId, null, null, null), QueryTotalMedalNet::class.java, RequestType.QUERY_TOTAL_MEDAL, cb)

    /**
     * WeatherRequest is shared by the three weather calls. Each call fills only its own fields and
     * leaves the rest null.
     */
    override fun getCityList(key: String?, cityName: String?, isChina: Boolean, cb: PVServerCallback?) =
        MServer.post(Urls.CITY_LIST, WeatherRequest(key, cityName, null, null, null, null, isChina), GetCityListNet::class.java,
            RequestType.GET_CITY_LIST, cb)

    override fun getWeatherByPlaceId(key: String?, placeId: String?, isChina: Boolean, cb: PVServerCallback?) =
        MServer.post(Urls.WEATHER_BY_PLACE_ID, WeatherRequest(key, null, placeId, null, null, null, isChina), GetWeatherNet::class.java,
            RequestType.GET_WEATHER_BY_PLACE_ID, cb)

    override fun getWeatherByLocation(latitude: Double, longitude: Double, language: Int, cb: PVServerCallback?) =
        MServer.post(Urls.WEATHER_BY_LOCATION, WeatherRequest(null, null, null, latitude, longitude, language, null), GetWeatherNet::class.java,
            RequestType.GET_WEATHER_BY_LOCATION, cb)

    /**
     * The stored user info id and the caller's date range select the records. The parsed response
     * is passed with PDB to TZDataHelper for storing, and sleep and heart rate below work the same
     * way.
     */
    override fun getSportData(queryDateStart: String?, queryDateEnd: String?, cb: PVServerCallback?) =
        MServer.post(Urls.SPORT_DATA, QueryData(PSP.getUserInfoId(), queryDateStart, queryDateEnd), GetSportDataNet::class.java,
            RequestType.GET_SPORT_DATA, cb) { TZDataHelper.INSTANCE.saveSportDataFromServer(it, PDB) }

    override fun getSleepData(queryDateStart: String?, queryDateEnd: String?, cb: PVServerCallback?) =
        MServer.post(Urls.SLEEP_DATA, QueryData(PSP.getUserInfoId(), queryDateStart, queryDateEnd), GetSleepDataNet::class.java,
            RequestType.GET_SLEEP_DATA, cb) { TZDataHelper.INSTANCE.saveSleepDataFromServer(it, PDB) }

    override fun getHeartRateData(queryDateStart: String?, queryDateEnd: String?, cb: PVServerCallback?) =
        MServer.post(Urls.HEART_RATE_DATA, QueryData(PSP.getUserInfoId(), queryDateStart, queryDateEnd), GetHeartRateDataNet::class.java,
            RequestType.GET_HEART_RATE_DATA, cb) { TZDataHelper.INSTANCE.saveHeartRateDataFromServer(it, PDB) }

    /**
     * The emergency-contact calls take userInfoId from the caller rather than from PSP.
     */
    override fun deleteEmergencyContact(userInfoId: String?, sosId: Int, cb: PVServerCallback?) =
        MServer.post(Urls.DELETE_EMERGENCY_CONTACT, DeleteEmergencyContactRequest(userInfoId, sosId), BASE,
            RequestType.DELETE_EMERGENCY_CONTACT, cb)

    override fun queryEmergencyContact(userInfoId: String?, cb: PVServerCallback?) =
        MServer.post(Urls.QUERY_EMERGENCY_CONTACT, QueryEmergencyContactRequest(userInfoId), QueryEmergencyContactNet::class.java,
            RequestType.QUERY_EMERGENCY_CONTACT, cb)

    override fun addEmergencyContact(userInfoId: String?, name: String?, phone: String?, cb: PVServerCallback?) =
        MServer.post(Urls.ADD_EMERGENCY_CONTACT, AddEmergencyContactRequest(userInfoId, name, phone), BASE,
            RequestType.ADD_EMERGENCY_CONTACT, cb)

    /**
     * The last FeedBack field is always sent as null.
     */
    override fun feedBack(userInfoId: String?, opinion: String?, feedCode: String?, logName: String?, email: String?, cb: PVServerCallback?) =
        MServer.post(Urls.FEED_BACK, FeedBack(userInfoId, opinion, feedCode, logName, email, null), BASE, RequestType.FEED_BACK, cb)
}
