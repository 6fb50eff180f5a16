package com.norbelia.total.net.retrofit.rxjavaex

import P2.h_2

import R2.a_2
import R2.b_2

/**
 * 自动管理 disposable
 */
class ObserveEx<T> constructor(private var compositeDisposable: a_2?) : h_2<T> {

    /**
     * The handle is kept so onError and onComplete can remove it from the shared container. With a
     * null container nothing is tracked.
     */
    override fun onSubscribe(d: b_2) {
        this.disposable = d
        compositeDisposable?.also {
            it.a(d)
        }
    }

    private var disposable: b_2? = null
    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        onErrorProcess(e)
        if (null != disposable) {
            compositeDisposable?.also {
                // The container reference is cleared after removal, so a later terminal call skips
                // the delete.
                it.delete(disposable!!)
                compositeDisposable = null
            }
        }
    }

    protected fun onErrorProcess(e: Throwable) {
    }

    override fun onComplete() {
        onCompleteProcess()
        if (null != disposable) {
            compositeDisposable?.also {
                it.delete(disposable!!)
                compositeDisposable = null
            }
        }
    }

    private fun onCompleteProcess() {
    }
}
