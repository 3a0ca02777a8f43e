/*
 * Stand-in for the AsCameraX scanner service app (another app, bound by the component
 * com.accenture.biz.util.externalservice.ascamerax/.AsCameraXBoundService), which is not rebuilt.
 * A plain service answering IAsCameraXService. This device holds no activation and no licence:
 * requestActivate always answers "not activated" (3), requestCertifiedLicense always answers
 * "certification does not exist" (3), and the frames it is sent are read but, unlicensed, give no
 * result (an empty result list).
 */
package com.accenture.biz.util.externalservice.ascamerax

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SharedMemory
import android.util.Log

class AsCameraXBoundService : Service() {

    /** the frames received while scanning, as (width, height) */
    val receivedFrames = mutableListOf<Pair<Int, Int>>()

    private val binder = object : IAsCameraXService.Stub() {
        @Volatile private var callback: IAsCameraXServiceCallback? = null
        @Volatile private var scanParams: ScanParamsParcel? = null

        override fun setCallback(callback: IAsCameraXServiceCallback?) {
            this.callback = callback
        }

        override fun removeCallback() {
            callback = null
        }

        override fun requestActivate() {
            callback?.onActivateStatus(NOT_ACTIVATED)
        }

        override fun requestCertifiedLicense() {
            callback?.onCertifiedType(CERTIFIED_NOT_EXIST)
        }

        override fun startScan(params: ScanParamsParcel?) {
            scanParams = params
        }

        override fun decodeImage(memory: SharedMemory?, width: Int, height: Int) {
            if (memory == null || scanParams == null) return
            val frame = memory.mapReadOnly()
            try {
                if (frame.remaining() < width * height) {
                    Log.w(TAG, "decodeImage: frame of ${frame.remaining()} bytes is smaller than ${width}x$height")
                    return
                }
                receivedFrames.add(width to height)
            } finally {
                SharedMemory.unmap(frame)
            }
            Log.d(TAG, "decodeImage: ${width}x$height frame refused, no licence")
            callback?.onDecodeResults(emptyList())
        }

        override fun stopScan() {
            scanParams = null
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    companion object {
        private const val TAG = "AsCameraXBoundService"
        private const val NOT_ACTIVATED = 3
        private const val CERTIFIED_NOT_EXIST = 3
    }
}
