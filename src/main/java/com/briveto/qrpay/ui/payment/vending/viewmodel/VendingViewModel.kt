/*
 * Drives one vending session for a payment screen: it opens the session from a URL, polls the
 * machine's status, sends card or saved-token payments, cancels, and counts down a session timer.
 * Every RxJava result is turned into a ResponseType and pushed through onNewStatus into the status
 * LiveData, which the UI observes. initVending must succeed first, because it stores the sessionId
 * that payment, cancel and polling all read. Short-lived calls go into disposeBag; the polling and
 * timer subscriptions also keep their own handles, so each can be stopped alone and started again.
 */
package com.briveto.qrpay.ui.payment.vending.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briveto.qrpay.data.IRepository
import com.briveto.qrpay.data.network.models.vending.responses.VendingInitResponse
import com.briveto.qrpay.data.network.models.vending.responses.VendingStatusResponse
import com.briveto.qrpay.utils.VENDING_SESSION_TIMEOUT
import com.briveto.qrpay.utils.disposeBy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.inject.Inject

class VendingViewModel @Inject constructor(private val repository: IRepository): ViewModel() {

    companion object {
        /**
         * Seconds to wait between polls and before each retry after a busy or no-connection error.
         */
        private const val REQUEST_FREQUENCY = 4L
        /**
         * Seconds allowed for the whole initVending chain, retries included.
         */
        private const val REQUEST_TIMEOUT = 15L
        private const val TAG = "VendingVM"
    }

    /**
     * Payment carries the payment status; Status carries a template name plus the polled response,
     * which is null for the locally made "welcome" and "cancel" states; Error carries a code such
     * as "busy" or an exception message.
     */
    sealed class ResponseType {
        data class Payment(val data: String) : ResponseType() // status of payment
        data class Status(val data: String, val response: VendingStatusResponse?) : ResponseType() // Template
        data class Error(val data: String) : ResponseType() // message or description
    }

    private class VendingOfflineException: Throwable()
    internal class VendingBusyException: Throwable()

    private val disposeBag = CompositeDisposable()
    private var statusDisposable : Disposable? = null

    private var timerDisposable: Disposable? = null

    private var sessionId: String? = null
    private var isOrderPaid = false

    var currentStatus: String = "offline"
    val status = MutableLiveData<ResponseType>()
    val timer = MutableLiveData<Int>()



    /**
     * Counts down by one each second while the timer runs. It is not clamped at zero and is reset
     * only by stopTimer.
     */
    private var counter = VENDING_SESSION_TIMEOUT

    fun isSessionIdAvailable() = sessionId != null
    fun isOrderPaid() = isOrderPaid
    fun setOrderPaid() {
        isOrderPaid = true
    }
    
    fun initVending(url: String) {

        repository.initVendingSession(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // Turns "offline" and "busy" replies into errors so that retryWhen and the error
                // handler can tell them apart; any other status counts as success.
                when(it.status) {
                    "offline" -> Single.error<VendingInitResponse>(VendingOfflineException())
                    "busy" -> Single.error<VendingInitResponse>(VendingBusyException())
                    else -> Single.just(it)
                }
            }
            .retryWhen { errorFlowable ->
                errorFlowable.flatMap { throwable ->
                    when(throwable){
                        is VendingBusyException -> {
                            this@VendingViewModel.onNewStatus(ResponseType.Error("busy"))
                            // Busy and unknown-host errors post a status, then re-subscribe after
                            // 4 s. Any other error, offline included, ends the chain.
                            return@flatMap Flowable.timer(REQUEST_FREQUENCY, TimeUnit.SECONDS)
                        }
                        is UnknownHostException -> {
                            this@VendingViewModel.onNewStatus(ResponseType.Error("ERROR_NO_CONNECTION"))
                            return@flatMap Flowable.timer(REQUEST_FREQUENCY, TimeUnit.SECONDS)
                        }
                        else -> Flowable.error<Long>(throwable)
                    }
                }
            }
            .timeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
            .subscribe({
                // A reply without a uuid keeps any earlier sessionId but still reports "welcome".
                it.uuid?.let { uuid ->
                    sessionId = uuid
                }
                this.onNewStatus(ResponseType.Status("welcome", null))
            }, {
                when(it) {
                    is VendingBusyException -> {
                        this@VendingViewModel.onNewStatus(ResponseType.Error("busy"))
                    }
                    is VendingOfflineException -> {
                     this@VendingViewModel.onNewStatus(ResponseType.Error("offline"))
                    }
                    is UnknownHostException -> {
                        this@VendingViewModel.onNewStatus(ResponseType.Error("ERROR_NO_CONNECTION"))
                    }
                    is TimeoutException -> {
                        this@VendingViewModel.onNewStatus(ResponseType.Error("ERROR_TIMEOUT"))
                    }
                    else -> {
                        this@VendingViewModel.onNewStatus(ResponseType.Error("error"))
                    }
                }
            })
            .disposeBy(disposeBag)
    }

    fun subscribeToSessionStatus() {
        // A non-null handle blocks a second poller. Because an error ends the stream without
        // clearing the handle, unsubscribeFromSessionStatus must be called before polling can
        // start again.
        if (statusDisposable == null) {
            // This handle is not added to disposeBag, so it is disposed only here in
            // unsubscribeFromSessionStatus and in onCleared.
            statusDisposable =
                repository.getSessionStatus(sessionId ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .repeatWhen {
                        // Each successful reply re-subscribes after 4 s, which gives a steady poll
                        // for as long as no error ends it.
                        it.delay(REQUEST_FREQUENCY, TimeUnit.SECONDS)
                    }
                    .retryWhen { errorFlowable ->
                        errorFlowable.flatMap { throwable ->
                            when(throwable) {
                                is UnknownHostException -> {
                                    this@VendingViewModel.onNewStatus(ResponseType.Error("ERROR_NO_CONNECTION"))
                                    return@flatMap Flowable.timer(REQUEST_FREQUENCY, TimeUnit.SECONDS)
                                }
                                else -> Flowable.error<Long>(throwable)
                            }
                        }
                    }
                    .subscribe({
                        // The template from the server decides which Status the UI shows.
                        this.onNewStatus(ResponseType.Status(it.status.template, it))
                    }, {
                        when(it) {
                            is UnknownHostException -> {
                                this@VendingViewModel.onNewStatus(ResponseType.Error("ERROR_NO_CONNECTION"))
                            }
                            is TimeoutException -> {
                                this@VendingViewModel.onNewStatus(ResponseType.Error("ERROR_TIMEOUT"))
                            }
                            else -> {
                                this@VendingViewModel.onNewStatus(ResponseType.Error("error"))
                            }
                        }
                    })
        }
    }

    fun unsubscribeFromSessionStatus() {
        statusDisposable?.dispose()
        statusDisposable = null
    }

    fun initCardPyment(card: String, month: String, year: String, cvv: String) {
        // Without a sessionId, nothing is sent and no status is posted.
        sessionId?.let {
            repository.initCardPayment(it, card, month, year , cvv)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ paymentResponse ->
                    paymentResponse.status?.let { status ->
                        this.onNewStatus(ResponseType.Payment(status))
                    }
                }, {
                    this@VendingViewModel.onNewStatus(ResponseType.Error(it.localizedMessage ?: ""))
                })
                .disposeBy(disposeBag)
        }
    }

    fun iniTokenPayment(tokenCardId: String, cvv: String) {
        sessionId?.let {
            repository.initTokenPayment(it, tokenCardId, cvv)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ paymentResponse ->
                    paymentResponse.status?.let { status ->
                       this.onNewStatus(ResponseType.Payment(status))
                        // The CVV stored for the token is removed on "error" and saved on any
                        // other status, so it can be offered again next time.
                        if(status == "error") {
                            deleteTokenCardCvv(tokenCardId)
                        } else {
                            saveTokenCardCvv(tokenCardId, cvv)
                        }
                    }
                }, {
                    this@VendingViewModel.onNewStatus(ResponseType.Error(it.localizedMessage ?: ""))
                })
                .disposeBy(disposeBag)
        }
    }

    fun cancelSession() {
        sessionId?.let {
            repository.cancelSession(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only "success" stops polling and reports "cancel". Any other status is
                    // ignored without a post.
                    it.status?.let { status ->
                        if (status == "success") {
                            unsubscribeFromSessionStatus()
                            this.onNewStatus(ResponseType.Status("cancel", null))
                        }
                    }
                }, {
                    this@VendingViewModel.onNewStatus(ResponseType.Error(it.localizedMessage ?: ""))
                })
                .disposeBy(disposeBag)
        }
    }

    /**
     * The interval runs on the io scheduler, so the count goes out with postValue. The null check
     * keeps two timers from ticking at once.
     */
    fun startTimer() {
        if (timerDisposable == null) {
            timerDisposable =
                Observable.interval(1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        // Example: starting from VENDING_SESSION_TIMEOUT, the first tick posts
                        // that value minus 1.
                        counter--
                        timer.postValue(counter)
                    }
                    .subscribe({
                    },{

                    })
                    .disposeBy(disposeBag)
        }
    }

    fun stopTimer() {
        timerDisposable?.let {
            // CompositeDisposable.remove also disposes the timer, and clearing the handle lets
            // startTimer begin a new one.
            disposeBag.remove(it)
            timerDisposable = null
        }
        // The reset happens even if no timer was running, so the next start counts from the full
        // timeout.
        counter = VENDING_SESSION_TIMEOUT
    }


    private fun saveTokenCardCvv(id: String, cvv: String) {
        repository.saveTokenCardCvv(id, cvv)
    }

    private fun deleteTokenCardCvv(id: String) {
        repository.deleteTokenCardCvv(id)
    }

    fun getTokenCardCvv(id: String) = repository.getTokenCardCvv(id)


    /**
     * postValue makes this callable from any thread. Several posts before the main thread runs may
     * reach observers as only the last one.
     */
    internal fun onNewStatus(data: ResponseType) {
        status.postValue(data)
    }

    override fun onCleared() {
        // Clearing first stops pending calls, init and timer included; cancelSession then adds a
        // new cancel call to the cleared bag, and the poller, kept outside the bag, is disposed
        // separately.
        disposeBag.clear()
        cancelSession()
        statusDisposable?.dispose()
        super.onCleared()
    }
}
