/*
 * Observer that adds its subscription to an optional shared CompositeDisposable on subscribe and,
 * on error or completion, takes it out again with delete, which removes it without disposing it;
 * onNext and both process hooks do nothing.
 */
package com.norbelia.total.net.retrofit.rxjavaex

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 自动管理 disposable
 */
class ObserveEx<T : Any> constructor(private var compositeDisposable: CompositeDisposable?) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
        this.disposable = d
        compositeDisposable?.also {
            it.add(d)
        }
    }

    private var disposable: Disposable? = null
    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        onErrorProcess(e)
        // Skipped when onSubscribe never ran; nulling compositeDisposable makes any later terminal
        // call a no-op, so removal happens at most once.
        if (null != disposable) {
            compositeDisposable?.also {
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
