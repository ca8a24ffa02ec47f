/*
 * Sends requests on a cached thread pool and hands each outcome back on the main thread. post
 * serializes the request with Gson and reads the reply into the given BaseResponse subclass. fetch
 * streams a GET reply into a file, and download runs fetch on the pool. Both paths capture the
 * access token before the call and pass it to deliver, which compares it with the current token
 * before raising the expiry event. The codes that callers see mix HTTP status codes with the
 * server's resultCode.
 */
package cn.selnorex.server.implement

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import cn.selnorex.server.mode.base.BaseResponse
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * 服务器客户端：请求以 JSON POST 到 ServerVal.host + 路径（带 accessToken），在后台线程执行，结果在主线程回调。
 * resultCode 为 SUCCESS 时 onSuccess(response, type)，否则 onFail(type, code, desc)；网络异常为 404；
 * 请求所带的 token 仍是当前 token 而 TOKEN_INVALID 时另发粘性的 MSG_TYPE_TOKEN_EXPIRED（GlobalTask 随即重新登录，启动时它稍后才订阅也能收到）。
 */
object MServer {
    const val SUCCESS = 0
    /**
     * Set by any caught exception (bad URL, timeout, parse error), so a 404 can mean an exception
     * as well as an HTTP 404 reply.
     */
    const val NO_NETWORK = 404
    /** token 无效或已过期（帐号在别处登录） */
    const val TOKEN_INVALID = 2001
    private const val TAG = "MServer"

    /**
     * A cached pool gives each concurrent request a thread and reuses idle ones; it puts no bound
     * on how many run at once.
     */
    private val executor = Executors.newCachedThreadPool()
    private val gson = Gson()

    /**
     * With both ServerVal.host and Urls.HOST empty, a relative path has no scheme. URL() then
     * throws, and the caller gets NO_NETWORK.
     */
    private fun url(path: String) = if (path.startsWith("http")) path else (if (TextUtils.isEmpty(ServerVal.host)) Urls.HOST else ServerVal.host) + path

    /**
     * @param save 成功时在后台线程先执行（写入 SP/数据库），再回调 onSuccess
     */
    fun <T : BaseResponse> post(path: String, request: Any, cls: Class<T>, type: RequestType, cb: PVServerCallback?,
                                save: ((T) -> Unit)? = null) {
        executor.execute {
            // The token is read once here and then used for both the header and deliver. A login
            // that replaces ServerVal.accessToken during the call therefore does not make this
            // reply count as an expiry.
            val token = ServerVal.accessToken ?: ""
            var response: T? = null
            var code = NO_NETWORK
            var desc = ""
            try {
                val conn = URL(url(path)).openConnection() as HttpURLConnection
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.setRequestProperty("accessToken", token)
                conn.outputStream.use { it.write(gson.toJson(request).toByteArray(Charsets.UTF_8)) }
                code = conn.responseCode
                desc = conn.responseMessage ?: ""
                // A non-200 status is passed on unchanged with the HTTP message. For example, a
                // 500 reply reaches onFail(type, 500, message).
                if (code == HttpURLConnection.HTTP_OK) {
                    // An empty body makes fromJson return null, so the next line throws and the
                    // catch reports NO_NETWORK.
                    val r = conn.inputStream.reader(Charsets.UTF_8).use { gson.fromJson(it, cls) }
                    code = r.resultCode
                    desc = r.resultDescription ?: ""
                    // save runs on the pool thread before response is set. If save throws, the
                    // reply becomes a NO_NETWORK failure and onSuccess is not called.
                    if (code == SUCCESS) {
                        save?.invoke(r)
                        response = r
                    }
                }
                conn.disconnect()
            } catch (e: Exception) {
                LogUtil.e(TAG, "$path: $e")
                code = NO_NETWORK
                desc = e.toString()
            }
            LogUtil.i(TAG, "$path -> $type $code $desc")
            // Reached after a success and after any caught exception, so each post gives one
            // callback when cb is non-null.
            deliver(cb, type, response, code, desc, token)
        }
    }

    /** GET url 写入 file；失败时删除 file */
    fun download(url: String, file: File, type: RequestType, cb: PVServerCallback?) {
        executor.execute {
            val token = ServerVal.accessToken ?: ""
            // fetch runs here on the pool thread with the token captured above.
            val (code, desc) = fetch(url, file, token)
            // The content is in the file, so a success is reported as an empty BaseResponse.
            deliver(cb, type, if (code == SUCCESS) BaseResponse() else null, code, desc, token)
        }
    }

    /** 在当前线程 GET url（带 token）写入 file；失败时删除 file。返回结果码与说明 */
    fun fetch(url: String, file: File, token: String = ServerVal.accessToken ?: ""): Pair<Int, String> {
        var code = NO_NETWORK
        var desc = ""
        try {
            val conn = URL(url(url)).openConnection() as HttpURLConnection
            conn.connectTimeout = 15000
            // A single read may wait up to 60 s before timing out, against 15 s in post.
            conn.readTimeout = 60000
            conn.setRequestProperty("accessToken", token)
            code = conn.responseCode
            desc = conn.responseMessage ?: ""
            if (code == HttpURLConnection.HTTP_OK) {
                // Missing parent folders are created before the file is opened for writing.
                file.parentFile?.mkdirs()
                conn.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                // HTTP 200 becomes SUCCESS (0) so callers test the same code as for post. Any
                // other status, e.g. 403, stays as it is.
                code = SUCCESS
            }
            conn.disconnect()
        } catch (e: Exception) {
            LogUtil.e(TAG, "$url: $e")
            code = NO_NETWORK
            desc = e.toString()
        }
        // This also covers an exception midway through copying. A failure before any bytes are
        // written still deletes a file that already existed at that path.
        if (code != SUCCESS) file.delete()
        return code to desc
    }

    /**
     * Runs the callback on the main looper. The expiry check there compares the token with
     * ServerVal.accessToken as it stands then, after any login that has finished in between.
     */
    private fun deliver(cb: PVServerCallback?, type: RequestType, response: BaseResponse?, code: Int, desc: String, token: String) {
        Handler(Looper.getMainLooper()).post {
            // 没有 token（尚未登录）时不算过期；重新登录前发出的请求迟到的回复也不算
            if (code == TOKEN_INVALID && !TextUtils.isEmpty(token) && token == ServerVal.accessToken) EventBus.getDefault().postSticky(UIModuleCallBackInfo(UIModuleCallBackInfo.MSG_TYPE_TOKEN_EXPIRED))
            // A non-null response is the only success signal. Otherwise onFail gets the HTTP
            // status, the server's resultCode or NO_NETWORK.
            if (response != null) cb?.onSuccess(response, type) else cb?.onFail(type, code, desc)
        }
    }
}
