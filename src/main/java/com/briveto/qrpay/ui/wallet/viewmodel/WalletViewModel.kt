/*
 * Runs the wallet screen's card requests against the repository and reports their progress through
 * one LiveData of loading states, plus a second LiveData for a resend countdown. Each request
 * method subscribes on the io scheduler and observes on the main thread. It gives up after TIMEOUT
 * seconds and posts Loading when subscribed, except the account status call. It then posts a
 * Loaded state tagged with a DataType, or an Error carrying a string code. All subscriptions share
 * one CompositeDisposable that onCleared disposes, and the countdown keeps its own counter, so
 * startTimer and stopTimer must be paired to restart from the full value.
 */
package com.briveto.qrpay.ui.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briveto.qrpay.data.IRepository
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.MASTERPASS_STATUS_EXIST
import com.briveto.qrpay.utils.RESEND_TIMER
import com.briveto.qrpay.utils.disposeBy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.inject.Inject

import retrofit2.HttpException

class WalletViewModel @Inject constructor(private val repository: IRepository) : ViewModel() {

    /**
     * Tags a Loaded state with the request that produced it, so one observer of status can tell
     * responses apart and cast their data to the right type.
     */
    sealed class DataType {
        object TokenCardList : DataType()
        object ChangeTokenCard : DataType()
        object TokenCardNumber : DataType()
        object RemoveTokenCard : DataType()
        object CreateTokenCard : DataType()
        object Cards : DataType()
        object LinkCard : DataType()
        object DeleteCard : DataType()
        object ValidateOtp : DataType()
        object MasterpassCardList : DataType()
        object Register : DataType()
        object MasterpassStatus : DataType()
    }

    /**
     * Stale is posted only by onStale and Loading when a request is subscribed. Loaded is posted
     * for a response and Error once a request fails.
     */
    sealed class LoadingStatus {
        object Stale : LoadingStatus()
        object Loading : LoadingStatus()
        /**
         * data is typed Any because the response class differs per request, so the observer casts
         * it according to type.
         */
        data class Loaded(val type: DataType, val data: Any) : LoadingStatus()
        /**
         * error holds one of four codes set in the request methods: ERROR_NO_CONNECTION,
         * ERROR_TIMEOUT, ERROR_UNKNOWN_HTTP_EXCEPTION or ERROR_UNKNOWN_EXCEPTION.
         */
        data class Error(val error: String) : LoadingStatus()
    }

    /**
     * Holds every request subscription and the timer's. Once disposed, a CompositeDisposable also
     * disposes any subscription added to it afterwards straight away.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Handle of the running countdown, kept apart so startTimer and stopTimer can take just that
     * subscription out of the bag; null when no countdown runs.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Seconds left on the resend countdown. Only stopTimer sets it back to RESEND_TIMER;
     * startTimer carries on from whatever value it holds.
     */
    private var resendCounter = RESEND_TIMER
    private var attemptsCounter = 0

    /**
     * Written with postValue from any thread. LiveData keeps only the latest posted value, so if
     * two states are posted before the main thread runs, observers see only the second.
     */
    val status = MutableLiveData<LoadingStatus>()
    /**
     * Receives the remaining count once per second while the countdown runs.
     */
    val timer = MutableLiveData<Int>()

    /**
     * Read from the repository on every access; nothing is cached in this class.
     */
    val phoneNumber: String
        get() = repository.getPhoneLogin()

    /**
     * Also read on every access. getMasterpassAccountStatus and validateOtp are the calls here
     * that store a new status through setMasterpassStatus.
     */
    val masterpassStatus: Int
        get() = repository.getMasterpassCachedStatus()

    /**
     * Counts resendCounter down by one each second and posts each new value to timer; after n
     * ticks timer holds RESEND_TIMER minus n. A second startTimer without stopTimer in between
     * continues from that value. The interval keeps ticking until stopTimer or onCleared disposes
     * it.
     */
    fun startTimer() {
        // An interval still running (the screen made again without a stop) is stopped first, so
        // one interval at a time counts down.
        timerDisposable?.let { disposeBag.remove(it) }
        // interval emits on the computation scheduler whatever subscribeOn says, so doOnNext runs
        // off the main thread and has to use postValue. The first tick comes after one second, not
        // at once.
        timerDisposable = Observable
            .interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .doOnNext {
                // Decrementing before posting makes the first value the view sees RESEND_TIMER
                // minus one.
                resendCounter--
                timer.postValue(resendCounter)
            }
            .subscribe(
                {
                },
                {
                })
            .disposeBy(disposeBag)
    }

    /**
     * CompositeDisposable.remove also disposes what it removes, which stops the interval. The
     * counter is reset even when no countdown was running, so the next startTimer starts from the
     * full RESEND_TIMER.
     */
    fun stopTimer() {
        timerDisposable?.let {
            disposeBag.remove(it)
            // Clearing the handle keeps a later stopTimer or startTimer from removing a
            // subscription that is already gone.
            timerDisposable = null
        }
        resendCounter = RESEND_TIMER
    }

    /**
     * The card details go to the repository unchanged, and the response is posted as Loaded with
     * DataType.Register.
     */
    fun register(cardAliasName: String, cardNumber: String, cvv: String, expDate: String) {
        // Shared by each request below. doOnSubscribe posts Loading from the calling thread at
        // subscription. timeout fails the stream with TimeoutException when the repository stream
        // emits nothing for TIMEOUT seconds, and that maps to ERROR_TIMEOUT.
        repository.register(cardAliasName, cardNumber, cvv, expDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    onLoaded(DataType.Register, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            // UnknownHostException comes when the host name cannot be resolved,
                            // which is why it maps to the no-connection code.
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            // Matches retrofit2's HttpException, raised for a non-2xx response.
                            // The status code is not passed on, so every such response becomes
                            // this same code.
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            // Any throwable not matched above maps to this generic code.
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * Posts no Loading state before it runs, so status goes straight from its previous value to
     * Loaded or Error.
     */
    fun getMasterpassAccountStatus() {
        repository.getMasterpassAccountStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    if (response.error.code == CODE_SUCCESS) repository.setMasterpassStatus(response.status)
                    // Runs whatever the response's error code is, so the observer checks
                    // response.error.code itself. The repository stores the status only when that
                    // code equals CODE_SUCCESS.
                    onLoaded(DataType.MasterpassStatus, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is com.jakewharton.retrofit2.adapter.rxjava2.HttpException -> {
                            // This branch tests the HttpException class from the rxjava2 adapter
                            // package, not the retrofit2.HttpException tested by the other
                            // methods.
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * Fetches the card list for the account, and the response goes out tagged MasterpassCardList.
     */
    fun getMasterpassCardList() {
        repository.getMasterpassCardList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    onLoaded(DataType.MasterpassCardList, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * Deletes the card named by its alias and only posts the response; no list held here is
     * refreshed.
     */
    fun deleteCard(cardAliasName: String) {
        repository.deleteCard(cardAliasName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    onLoaded(DataType.DeleteCard, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    fun linkCard() {
        repository.linkCard()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    onLoaded(DataType.LinkCard, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * When the response has cardAdd set, the status is stored before Loaded is posted, so the
     * store is done by the time observers handle that state.
     */
    fun validateOtp(code: String) {
        repository.validateOtp(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    if (response.cardAdd) repository.setMasterpassStatus(MASTERPASS_STATUS_EXIST)
                    // Posted whether or not cardAdd is true, so the observer tells the two
                    // outcomes apart from the response.
                    onLoaded(DataType.ValidateOtp, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * Calls the repository's getListTokenCard and posts its response tagged TokenCardList.
     */
    fun getTokenCardList() {
        repository.getListTokenCard()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    onLoaded(DataType.TokenCardList, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * Named arguments pass expDate as the repository's expiryDate. Because of them, the order of
     * cvv and expDate in this signature has no bearing on the repository's parameter order.
     */
    fun createTokenCard(cardName: String, cardNumber: String, expDate: String, cvv: String) {
        // The second repository parameter keeps its default value
        repository.createTokenCard(cardName, cardNumber = cardNumber, expiryDate = expDate, cvv = cvv)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    onLoaded(DataType.CreateTokenCard, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * Passes id to the repository without any check and posts the response as RemoveTokenCard.
     */
    fun removeTokenCard(id: Int) {
        repository.removeTokenCard(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    onLoaded(DataType.RemoveTokenCard, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * Sends the new name and description for card id, and the response goes out as
     * ChangeTokenCard.
     */
    fun changeTokenCard(id: Int, cardName: String, cardDesc: String) {
        repository.changeTokenCard(id, cardName, cardDesc)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    onLoaded(DataType.ChangeTokenCard, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }


    /**
     * The card number for token card id arrives inside the Loaded data, tagged TokenCardNumber.
     */
    fun getTokenCardNumber(id: Int) {
        repository.getTokenCardNumber(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->
                    onLoaded(DataType.TokenCardNumber, response)
                },
                { e ->
                    when (e) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }
                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }
                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * Posting Stale replaces the last Loaded or Error. Otherwise LiveData would hand that state
     * again to an observer that subscribes anew, for instance after a configuration change.
     */
    fun onStale() {
        status.postValue(LoadingStatus.Stale)
    }

    /**
     * Called from doOnSubscribe on whichever thread subscribed, hence postValue rather than
     * setValue.
     */
    private fun onLoading() {
        status.postValue(LoadingStatus.Loading)
    }

    /**
     * Also used for responses whose content reports a failure; only thrown errors go through
     * onError.
     */
    private fun onLoaded(type: DataType, data: Any) {
        status.postValue(LoadingStatus.Loaded(type, data))
    }

    private fun onError(error: String) {
        status.postValue(LoadingStatus.Error(error))
    }

    /**
     * Disposing the bag before super.onCleared stops every request and the timer, so no callback
     * posts to status or timer after this point.
     */
    override fun onCleared() {
        disposeBag.dispose()
        super.onCleared()
    }

    /**
     * TIMEOUT counts seconds and is paired with TimeUnit.SECONDS in every request's timeout call.
     */
    companion object {
        private const val TAG = "WalletViewModel"
        private const val TIMEOUT: Long = 30
    }
}
