/*
 * Plays a live stream in the background with no display attached, driven by start intents whose
 * "type" extra selects start, release or mute, and hands itself to bound clients through
 * LocalBinder. initPlayer always releases any existing player before building a new one, so at
 * most one player instance is held. releaseVideoPlayer and setMute both act on that one shared
 * field and do nothing while it is null. Statistics the player SDK passes to the upload listener
 * are posted over HTTP by sendData.
 */
package com.lorlara.dolphin.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import com.netease.neliveplayer.sdk.NELivePlayer
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig
import com.netease.neliveplayer.sdk.model.NESDKConfig

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class RoomService : Service() {

    /**
     * Null until a type "0" intent arrives, and set back to null by every release.
     */
    private var mLivePlayer: NELivePlayer? = null


    private var mContext: Context? = null

    /**
     * 缓冲策略
     */
    private val mBufferStrategy = 2


    /**
     * Created on the first bind, after which the same binder is returned to every later onBind.
     */
    private val binderLazy by lazy {
        LocalBinder()
    }


    override fun onBind(intent: Intent?): IBinder {
        return getBinder()
    }

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
    }

    override fun onDestroy() {
        releaseVideoPlayer()
        super.onDestroy()
    }

    /**
     * Extras are read as strings. Type "0" needs a non-null "url" and type "1" releases the
     * player. Type "2" unmutes for any "mute" value other than the exact string "true", including
     * a missing one. Unknown or missing types are ignored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.apply {
            val type = getStringExtra("type")
            val url = getStringExtra("url")
            when (type) {
                "0" -> {
                    url?.let {
                        initPlayer(it)
                    }
                }
                "1" -> {
                    releaseVideoPlayer()

                }
                "2" -> {
                    val isMute = getStringExtra("mute")
                    if (isMute == "true") {
                        setMute(true)
                    } else {
                        setMute(false)
                    }
                }
            }
        }
        // The return value is the Service default and is not chosen per command.
        return super.onStartCommand(intent, flags, startId)
    }

    fun funLocalService(context: Context) {
        Log.e("绑定", "绑定成功")
    }


    private fun initPlayer(pull_url: String) {
        // Releasing first means a second start intent replaces the running stream instead of
        // adding another player. It also leaves mLivePlayer null, so create() below always runs.
        releaseVideoPlayer()
        // 2、创建播放SDK实例
        val config = NESDKConfig()
        // The upload listener is put on the config before init so that SDK statistics reach
        // sendData.
        config.dataUploadListener = mOnDataUploadListener
        NELivePlayer.init(this, config)
        if (mLivePlayer == null) {
            mLivePlayer = NELivePlayer.create()
        }
        // 设置直播播放类型
        mLivePlayer!!.setBufferStrategy(mBufferStrategy)
        mLivePlayer!!.setVolume(0.5f)
        mLivePlayer!!.setMute(false)
        // 3、设置相关监听
        mLivePlayer!!.setOnCurrentRealTimeListener(5000) {

        }
        // Returning false reports the error as not handled by this listener.
        mLivePlayer!!.setOnErrorListener { player, what, extra ->
            false
        }

        // 4、设置播放地址
        try {
            // An IOException is only printed, and setup continues with the remaining calls.
            mLivePlayer?.setDataSource(pull_url)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // 不绑定显示界面
        mLivePlayer!!.setDisplay(null)

        // 设置重试配置参数
        val livePlayerConfig = NEAutoRetryConfig()
        // 最大单次重试次数
        livePlayerConfig.count = 3
        // 默认重试间隔
        livePlayerConfig.delayDefault = 1000
        // 各个重试间隔的时间 即第一次重试间隔100ms，第二次重试间隔500ms,第三次以及以后的重试间隔3000ms
        livePlayerConfig.delayArray = longArrayOf(100, 500, 3000)
        // 设置监听器
        livePlayerConfig.retryListener =
            NEAutoRetryConfig.OnRetryListener { _, _ -> }

        // 设置参数
        mLivePlayer!!.setAutoRetryConfig(livePlayerConfig)

        // 5、准备播放
        mLivePlayer!!.prepareAsync()
        // start() is called only once the SDK reports that the source is prepared.
        mLivePlayer!!.setOnPreparedListener(NELivePlayer.OnPreparedListener { mediaPlayer ->
            // 准备完成后开始播放
            mLivePlayer!!.start()
        })
    }

    private var mOnDataUploadListener: NELivePlayer.OnDataUploadListener =
        object : NELivePlayer.OnDataUploadListener {
            override fun onDataUpload(url: String, data: String): Boolean {
                sendData(url, data)
                // Reports true whatever sendData returns. onDocumentUpload below likewise reports
                // true without uploading anything.
                return true
            }

            override fun onDocumentUpload(
                url: String,
                params: Map<String, String>,
                filepaths: Map<String, String>
            ): Boolean {
                //文件上传回调接口
                return true
            }
        }

    /**
     * Success means exactly HTTP 200. Any exception, including one from a null or malformed
     * urlStr, leaves code at 0 and so yields false. The body is the UTF-8 bytes of content,
     * matching the declared charset.
     */
    fun sendData(urlStr: String?, content: String): Boolean {
        var code = 0
        try {
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.doOutput = true
            conn.doInput = true
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8")
            val os = conn.outputStream
            os.write(content.toByteArray())
            code = conn.responseCode
        } catch (e: Exception) {
        }
        return code == 200
    }


    private fun releaseVideoPlayer() {
        // Does nothing when no player exists. After release the reference is dropped so that
        // initPlayer builds a new instance.
        mLivePlayer?.apply {
            release()
            mLivePlayer = null
        }
    }


    fun setMute(mute: Boolean) {
        mLivePlayer?.setMute(mute)
    }

    private fun getBinder(): IBinder {
        return binderLazy
    }

    /**
     * Lets a bound client call setMute and the other public methods directly on this service
     * instance.
     */
    inner class LocalBinder : Binder() {
        fun getService(): RoomService
            = this@RoomService
    }
}
