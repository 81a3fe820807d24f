/*
 * Makes a ViewPager advance on its own: an Rx interval timer moves it one page forward every
 * msPerPage milliseconds and wraps from the last page to the first. Scroll-state and window attach
 * events stop or restart that timer, so dragging pauses it. A FixedSpeedScroller is injected so
 * that automatic page changes animate at one fixed speed.
 */
package com.weltario.weltario.widget

import android.view.View
import android.view.animation.LinearInterpolator
import androidx.viewpager.widget.ViewPager
import com.weltario.weltario.utility.uiThread
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class AutoViewPagerPageChanger {


    private var attachedViewPager: ViewPager? = null
    /**
     * Read only when the timer starts, so a new value applies from the next restart.
     */
    var msPerPage: Long = 5 * 1000
    /**
     * Holds the one live interval; startCountDown disposes it first, so timers never stack.
     */
    private var disposable: Disposable? = null


    fun attachViewPager(viewPager: ViewPager) {

        if(this.attachedViewPager != null)
            throw IllegalStateException("already attached")

        this.attachedViewPager = viewPager
        injectScroller(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

                when(state) {
                    //停下來的時候
                    ViewPager.SCROLL_STATE_IDLE -> {
                        startCountDown()
                    }

                    //使用者手指已經放下，但切換尚未結束的時候，停止計時
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        stopCountDown()
                    }

                    //使用者手指已經放開，切換開始了
                    ViewPager.SCROLL_STATE_SETTLING -> {
                        // Timer-driven page changes also pass through SETTLING and IDLE, and each
                        // restarts the countdown, so the next advance waits a full period after
                        // the animation ends.
                        startCountDown()
                    }

                }

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })

        // Stops the timer while the pager is off the window and starts it again when it returns.
        viewPager.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                startCountDown()
            }

            override fun onViewDetachedFromWindow(v: View) {
                stopCountDown()
            }
        })

        startCountDown()

    }

    private fun startCountDown() {

        stopCountDown()

        //每隔 msPerPage 毫秒發出
        val obser = Observable.interval(msPerPage, TimeUnit.MILLISECONDS)
        disposable = obser.uiThread().subscribe {
            val viewPager = attachedViewPager ?: return@subscribe

            val adapter = viewPager.adapter ?: return@subscribe

            if(adapter.count == 0)
                return@subscribe

            //如果還沒到最後一頁，就跳到下一頁
            //如果到達最後一頁，就跳到第一頁
            if(viewPager.currentItem < adapter.count-1) {

                val nextPageIdx = viewPager.currentItem +1
                viewPager.currentItem = nextPageIdx

            } else {

                //這個會傳遞changing event!!
                viewPager.currentItem = 0

            }

        }
    }

    private fun stopCountDown() {
        disposable?.dispose()
    }

    private fun injectScroller(viewpager: ViewPager) {

        // Swaps ViewPager's private mScroller by reflection. If the field is missing or cannot be
        // set, the error is swallowed and the pager keeps its default scroller.
        try {
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.setAccessible(true)

            val scroller = FixedSpeedScroller(viewpager.context, LinearInterpolator())
            mScroller.set(viewpager, scroller)

        } catch (e: NoSuchFieldException) {

        } catch (e: IllegalArgumentException) {

        } catch (e: IllegalAccessException) {

        }



    }

}
