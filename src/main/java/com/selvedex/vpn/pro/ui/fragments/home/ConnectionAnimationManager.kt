/*
 * Drives a Lottie view through a sequence of connection clips and runs a one-second elapsed-time
 * ticker whose text goes to onTimerUpdate. Each public show or start method cancels the running
 * sequence job, then launches a new coroutine that calls playAnimation and waits with delay
 * between clips. Every view change is launched separately on Dispatchers.Main. The ticker is a
 * self-reposting Runnable on a main-looper Handler, gated by isUITimerRunning and counting from
 * VpnStatus.startTime. cleanup stops both the sequence and the ticker and drops the callback.
 */
package com.selvedex.vpn.pro.ui.fragments.home

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.VpnStatus

/**
 * View work is launched from scope on Dispatchers.Main, so once scope is cancelled no further
 * animation changes reach lottieView.
 */
class ConnectionAnimationManager(
    private val lottieView: LottieAnimationView,
    private val scope: CoroutineScope,
    private val context: Context? = null
) {
    companion object {
        private const val TAG = "ConnectionAnimManager"

        /**
         * Lottie loads these names from the app's assets through setAnimation(String).
         */
        private const val ANIM_START = "conn1.json"
        private const val ANIM_CONNECTING = "conn2.json"
        private const val ANIM_SUCCESS = "conn3.json"
        private const val ANIM_DISCONNECT = "conn4.json"

        /**
         * The coroutines wait this many milliseconds after launching a clip. The values are fixed
         * here and are not read from the clips.
         */
        private const val ANIM_START_DURATION = 1000L
        private const val ANIM_SUCCESS_DURATION = 1500L
        private const val ANIM_DISCONNECT_DURATION = 1000L

        /**
         * 30 000 ms. If the connecting loop started by startConnectionAnimation is still running
         * after this, the sequence falls through to showDisconnectAnimation.
         */
        private const val CONNECTION_TIMEOUT = 30 * 1000L
    }

    /**
     * Cancelling this stops pending delays. It does not stop the separate Main coroutines that
     * playAnimation has already launched.
     */
    private var currentJob: Job? = null
    /**
     * Only showDisconnectAnimation reads this, to ignore repeat calls while the disconnect clip is
     * in progress.
     */
    private var currentAnimationFile: String? = null

    // Таймер для UI в центр круга
    private var uiTimerStartTime: Long = 0L // Когда начался UI таймер
    /**
     * When false, a queued timerRunnable does nothing and does not repost, so the ticker ends
     * after at most one more run.
     */
    private var isUITimerRunning: Boolean = false
    private var timerRunnable: Runnable? = null
    private val timerHandler = Handler(Looper.getMainLooper())

    /**
     * Called on the main thread with "HH:MM:SS" about once per second while the ticker runs.
     */
    var onTimerUpdate: ((String) -> Unit)? = null


    /**
     * Resets the file marker so that the guard in showDisconnectAnimation no longer blocks.
     */
    private fun cancelCurrentAnimation() {
        currentJob?.cancel()
        currentJob = null
        currentAnimationFile = null

        scope.launch(Dispatchers.Main) { lottieView.cancelAnimation() }
    }

    /**
     * Returns as soon as the coroutine is launched, so callers' delays are measured from the
     * launch, not from the clip's start. A repeatCount of 0 plays the clip once.
     */
    private fun playAnimation(animationFile: String, loop: Boolean) {
        scope.launch(Dispatchers.Main) {
            try {
                lottieView.cancelAnimation()
                lottieView.apply {
                    setAnimation(animationFile)
                    repeatCount = if (loop) LottieDrawable.INFINITE else 0
                    // Запускаем анимацию
                    playAnimation()
                    // Убеждаемся, что view обновляется
                    invalidate()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Silently handle exception
            }
        }
    }

    private fun resetAnimationState() {
        scope.launch(Dispatchers.Main) {
            lottieView.cancelAnimation()
            lottieView.progress = 0f
            lottieView.invalidate()
        }
    }

    /**
     * Shows the start clip frozen on its first frame as the idle look.
     */
    private fun resetToInitialState() {
        scope.launch(Dispatchers.Main) {
            lottieView.cancelAnimation()
            lottieView.setAnimation(ANIM_START)
            lottieView.progress = 0f
            lottieView.pauseAnimation() // Фиксируем первый кадр
            lottieView.invalidate()
        }
    }

    /**
     * Unlike startUITimer, this does nothing if the ticker already runs or if VpnStatus.startTime
     * is not positive. It never falls back to the current time.
     */
    private fun resumeUITimerWithoutReset() {
        if (isUITimerRunning) {
            return
        }

        val vpnStartTime = VpnStatus.startTime
        if (vpnStartTime > 0) {
            // Отсчёт ведётся от времени запуска VPN
            uiTimerStartTime = vpnStartTime

            isUITimerRunning = true

            timerRunnable = object : Runnable {
                override fun run() {
                    if (isUITimerRunning) {
                        val currentTime = System.currentTimeMillis()
                        // Используем uiTimerStartTime для UI таймера в центре
                        val uiElapsedTime = currentTime - uiTimerStartTime

                        // Форматируем время
                        val totalSeconds = (uiElapsedTime / 1000).toInt()
                        val hours = totalSeconds / 3600
                        val minutes = (totalSeconds % 3600) / 60
                        val seconds = totalSeconds % 60

                        val timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds)

                        // Обновляем UI
                        onTimerUpdate?.invoke(timeString)

                        // Планируем следующий вызов через 1 секунду
                        timerHandler.postDelayed(this, 1000)
                    }
                }
            }
            // The first tick runs as soon as the main looper reaches this post, then the runnable
            // reposts itself every 1000 ms.
            timerHandler.post(timerRunnable!!)
        }
    }

    /**
     * Jumps straight to the last frame of the success clip without playing it, for restoring an
     * already connected state.
     */
    private fun setConnectedAnimationState() {
        scope.launch(Dispatchers.Main) {
            try {
                lottieView.cancelAnimation()
                lottieView.setAnimation(ANIM_SUCCESS)
                lottieView.progress = 1f // Финальный статус последний кадр
                lottieView.pauseAnimation() // Фиксируем последний кадр
                lottieView.invalidate()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Always restarts the count. If VpnStatus.startTime is not positive, counting starts from now
     * and shows 00:00:00.
     */
    private fun startUITimer() {
        // Останавливаем предыдущий таймер если он есть
        if (isUITimerRunning) {
            stopUITimer()
        }

        // Используем VPN start time для правильной синхронизации таймера
        val vpnStartTime = VpnStatus.startTime
        uiTimerStartTime = if (vpnStartTime > 0) vpnStartTime else System.currentTimeMillis()

        isUITimerRunning = true

        timerRunnable = object : Runnable {
            override fun run() {
                if (isUITimerRunning) {
                    val currentTime = System.currentTimeMillis()
                    // Используем uiTimerStartTime для UI таймера в центре
                    val uiElapsedTime = currentTime - uiTimerStartTime

                    // Форматируем время
                    val totalSeconds = (uiElapsedTime / 1000).toInt()
                    val hours = totalSeconds / 3600
                    val minutes = (totalSeconds % 3600) / 60
                    val seconds = totalSeconds % 60

                    val timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds)

                    // Обновляем UI
                    onTimerUpdate?.invoke(timeString)

                    // Планируем следующий вызов через 1 секунду
                    timerHandler.postDelayed(this, 1000)
                }
            }
        }
        timerHandler.post(timerRunnable!!)
    }

    private fun stopUITimer() {
        // The flag is cleared first, so a tick that is already executing skips its repost.
        isUITimerRunning = false
        timerRunnable?.let { timerHandler.removeCallbacks(it) }
        timerRunnable = null
        uiTimerStartTime = 0L
    }

    /**
     * Stops the animation job and the handler loop, and removes the callback so that it is no
     * longer referenced here.
     */
    fun cleanup() {
        cancelCurrentAnimation()
        stopUITimer()
        onTimerUpdate = null
    }

    // Проверяем, работает ли таймер
    fun isTimerRunning(): Boolean {
        // Both are cleared together in stopUITimer.
        return isUITimerRunning && timerRunnable != null
    }

    // Восстанавливаем анимацию и таймер по текущему состоянию VPN
    fun restoreConnectionTimer() {
        // Restores the view to match VpnStatus without playing any transition clips.
        if (VpnStatus.isConnected()) {
            // Восстанавливаем анимацию успеха
            setConnectedAnimationState()

            // Возобновляем UI таймер если VPN startTime доступен
            if (VpnStatus.startTime > 0) {
                resumeUITimerWithoutReset()
            }
        } else {
            // Не подключены - сбрасываем к начальному состоянию
            resetToInitialState()
        }
    }

    // Возобновляет таймер если VPN подключен
    fun resumeTimer() {
        // Uses the resume path, so an already running ticker is left as it is.
        if (VpnStatus.isConnected() && !isUITimerRunning) {
            resumeUITimerWithoutReset()
        }
    }

    // Методы для управления анимациями
    fun showConnectingAnimation() {
        // currentAnimationFile stays null here, so a later showDisconnectAnimation is not blocked.
        cancelCurrentAnimation()
        currentJob = scope.launch {
            try {
                playAnimation(ANIM_CONNECTING, loop = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }

    fun showDisconnectAnimation() {
        // A second call while the disconnect clip is in progress returns here, so the clip is not
        // restarted.
        if (currentAnimationFile == ANIM_DISCONNECT) {
            return
        }

        cancelCurrentAnimation()
        // The ticker stops at once, before the disconnect clip plays.
        stopUITimer() // Останавливаем UI таймер при разрыве соединения

        currentJob = scope.launch {
            try {
                currentAnimationFile = ANIM_DISCONNECT
                playAnimation(ANIM_DISCONNECT, loop = false)

                // After the clip's time, the view returns to the idle first frame. Clearing the
                // marker lets the next disconnect play again.
                delay(ANIM_DISCONNECT_DURATION)
                resetToInitialState()
                currentAnimationFile = null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The ticker starts right after the success clip is launched, not after the clip ends.
     */
    fun showSuccessAnimation() {
        cancelCurrentAnimation()

        currentJob = scope.launch {
            try {
                currentAnimationFile = ANIM_SUCCESS
                playAnimation(ANIM_SUCCESS, loop = false)

                // Запускаем UI таймер в центре экрана при успешном подключении
                startUITimer()

                // Nothing follows this delay, so the job simply ends and the view stays on the
                // clip's last frame.
                delay(ANIM_SUCCESS_DURATION)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Runs start clip, then the looping connecting clip, then the timeout. Any other show call
     * during this sequence cancels it and prevents the timeout disconnect.
     */
    fun startConnectionAnimation() {
        cancelCurrentAnimation()

        currentJob = scope.launch {
            try {
                currentAnimationFile = ANIM_START
                playAnimation(ANIM_START, loop = false)

                delay(ANIM_START_DURATION)

                currentAnimationFile = ANIM_CONNECTING
                playAnimation(ANIM_CONNECTING, loop = true)

                delay(CONNECTION_TIMEOUT)

                // showDisconnectAnimation cancels this same job, but only after no work is left in
                // it. It then launches its own job.
                showDisconnectAnimation()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }
}
