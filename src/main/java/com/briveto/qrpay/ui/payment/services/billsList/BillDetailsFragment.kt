/*
 * Shows one payment bill, either from a bills-list item passed as "BILL_DETAIL" or from a
 * just-created bill passed as "CREATED_BILL_DETAILS", and can also show a horizontal share list
 * for a payment link passed as "LINK_FOR_PAYMENT". For a list item, init asks ServicesViewModel to
 * validate the amount. The status observer set up in subscribe then writes the fee and total into
 * the view and enables the expand toggle through displayLoading. validationStatus is the state
 * shared by tryToValidateTransaction, the observer and init, and it stops a second request while
 * one is in progress. expand and collapse animate the expandable info block and rotate its arrow
 * icon.
 */
package com.briveto.qrpay.ui.payment.services.billsList

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.BillsListItem
import com.briveto.qrpay.data.network.models.service.responses.ChangeBillP2PResponse
import com.briveto.qrpay.data.network.models.service.responses.TransactionValidationResponse
import com.briveto.qrpay.ui.main.adapter.OnSnapPositionChangeListener
import com.briveto.qrpay.ui.main.adapter.SnapOnScrollListener
import com.briveto.qrpay.ui.payment.services.adapter.BillDetailsAdapter
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.attachSnapHelperWithListener
import com.briveto.qrpay.utils.convertDpToPx
import com.briveto.qrpay.utils.P2P_BILL_ID
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast

import dagger.android.support.DaggerFragment

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

class BillDetailsFragment : DaggerFragment() {

    companion object {
        /**
         * Log tag for the sum and validation messages written by the edit action and
         * tryToValidateTransaction.
         */
        private const val TAG = "BillDetailsFragment"
    }

    /**
     * Supplied by Dagger. It must be set before servicesViewModel is first read, because the lazy
     * block uses it once and caches the result.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created on first access and scoped to this fragment, so subscribe and the click handlers all
     * share one ServicesViewModel and one status stream.
     */
    private val servicesViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(ServicesViewModel::class.java)
    }

    private var validationStatus: TransferFragment.ValidationStatus =
        TransferFragment.ValidationStatus.NotStarted

    /**
     * Data for a bill that was just created. amount and fee are in minor units, because every
     * place that shows them divides by 100. createdAt is epoch milliseconds and is fed into
     * Calendar.timeInMillis.
     */
    data class CreatedBillDetails(
        val createdAt: Long,
        val pan: String,
        val description: String,
        val amount: Float?,
        val fee: Float?,
        val isReceiverFee: Boolean
    ) : Parcelable {

        /**
         * Reads the fields in the exact order writeToParcel writes them. Each nullable float comes
         * after an int flag, where 0 means null and any other value means a float follows. If the
         * order changes on one side only, every later field is read from the wrong bytes.
         */
        constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            parcel.readInt() != 0
        )

        /**
         * Example: amount = 1500f, fee = null and isReceiverFee = true write a long, two strings,
         * then 1 and 1500f, then 0 with no float, then 1.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(createdAt)
            parcel.writeString(pan)
            parcel.writeString(description)
            amount?.let {
                parcel.writeInt(1)
                parcel.writeFloat(it)
            } ?: run {
                parcel.writeInt(0)
            }
            fee?.let {
                parcel.writeInt(1)
                parcel.writeFloat(it)
            } ?: run {
                parcel.writeInt(0)
            }
            parcel.writeInt(if (isReceiverFee) 1 else 0)
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android rebuilds parcelables through a static member named CREATOR, and naming the
         * companion CREATOR provides it. Bundle.getParcelable in init depends on it.
         */
        companion object CREATOR : Parcelable.Creator<CreatedBillDetails> {
            override fun createFromParcel(parcel: Parcel): CreatedBillDetails {
                return CreatedBillDetails(parcel)
            }

            /**
             * Used when arrays of this type are unparcelled. Slots start as null until they are
             * filled.
             */
            override fun newArray(size: Int): Array<CreatedBillDetails?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Inflates without attaching to container, because the fragment manager adds the returned view
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bill_details, container, false)
    }

    /**
     * subscribe runs before init, so the status observer is in place when init starts a validation
     * request. Both run here because they call requireView, which fails before a view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribe()
        init()
    }


    /**
     * Sets up navigation and the styled title, then fills the screen from whichever arguments are
     * present. The link, list-bill and created-bill sections each run only when their argument is
     * present. If both bill arguments are given, the created-bill section runs last, and its
     * values overwrite the shared date, card, comment and sum views.
     */
    private fun init() {
        requireView().findViewById<Toolbar>(R.id.billDetailsToolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<MaterialButton>(R.id.billDetailsAction).setOnClickListener {
            findNavController().popBackStack()
        }

        // Both title parts get the accent colour. Each span runs from indexOf(part) to
        // indexOf(part) + part.length. For example, with a title "Scan QR" and a part "QR", the
        // span covers 5..7. Each part string must appear in the title, because indexOf returns -1
        // otherwise and setSpan rejects a negative start.
        val titleBuilder = SpannableStringBuilder(getString(R.string.bills_details_title))
        val qrColorSpan =
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorAccent,
                    null
                )
            ) // Здесь задаём нужный цвет
        val linkColorSpan =
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorAccent,
                    null
                )
            ) // Здесь задаём нужный цвет
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted right at either edge of the part does not
        // take the colour.
        titleBuilder.setSpan(
            qrColorSpan,
            getString(R.string.bills_details_title).indexOf(getString(R.string.bills_details_title_qr_part)),
            getString(R.string.bills_details_title).indexOf(getString(R.string.bills_details_title_qr_part)) + getString(
                R.string.bills_details_title_qr_part
            ).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The link part gets the same accent colour as the QR part, through a separate span
        // object, because a span instance is attached only once.
        titleBuilder.setSpan(
            linkColorSpan,
            getString(R.string.bills_details_title).indexOf(getString(R.string.bills_details_title_link_part)),
            getString(R.string.bills_details_title).indexOf(getString(R.string.bills_details_title_link_part)) + getString(
                R.string.bills_details_title_link_part
            ).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().findViewById<AppCompatTextView>(R.id.billDetailsTitle).text = titleBuilder

        // Each of these values is null when its key is missing or when arguments is null, and the
        // matching section below is then skipped.
        val billToDetail = arguments?.getParcelable<BillsListItem>("BILL_DETAIL")
        val linkForPayment = arguments?.getString("LINK_FOR_PAYMENT")
        val createdBillDetails =
            arguments?.getParcelable<CreatedBillDetails>("CREATED_BILL_DETAILS")

        // The share list is built only for a link that is neither null nor empty. Otherwise the
        // recycler keeps no adapter and shows nothing.
        if (!linkForPayment.isNullOrEmpty()) {
            val adapter = BillDetailsAdapter(requireActivity(), linkForPayment)
            requireView().findViewById<RecyclerView>(R.id.billDetailsShareRecycler).adapter =
                adapter

            requireView().findViewById<RecyclerView>(R.id.billDetailsShareRecycler).layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // The first item gets 20dp on the left and 10dp on the right, and every other item
            // gets 10dp on the left and 20dp on the right. With two items, the outer edges get
            // 20dp each and the gap between them is 10 + 10 = 20dp.
            requireView().findViewById<RecyclerView>(R.id.billDetailsShareRecycler)
                .addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        // A view with no layout position yields -1, which falls into the else
                        // branch.
                        val itemPosition = parent.getChildLayoutPosition(view)
                        when (itemPosition) {
                            0 -> {
                                outRect.left =
                                    convertDpToPx(requireContext(), 20f).toInt()
                                outRect.right =
                                    convertDpToPx(requireContext(), 10f).toInt()
                            }
                            else -> {
                                outRect.left =
                                    convertDpToPx(requireContext(), 10f).toInt()
                                outRect.right =
                                    convertDpToPx(requireContext(), 20f).toInt()
                            }
                        }
                    }
                })

            // snap helper for recycler view scroll snapping
            val snapHelper =
                LinearSnapHelper()

            // attach snap helper and change listener
            requireView().findViewById<RecyclerView>(R.id.billDetailsShareRecycler)
                .attachSnapHelperWithListener(
                    snapHelper,
                    SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
                    object : OnSnapPositionChangeListener {
                        // The listener is left empty: the recycler only snaps items into place and
                        // nothing reacts to the snapped position.
                        override fun onSnapPositionChange(position: Int) {}
                        override fun onDefaultPickedPosition(position: Int) {}
                    })
        }



        billToDetail?.let { bill ->

            requireView().findViewById<ConstraintLayout>(R.id.billDetailsBillInfo).visibility =
                View.VISIBLE


            // The expand toggle stays disabled until a response ends loading and
            // displayLoading(false) enables it, or no validation request is sent (below).
            requireView().findViewById<ConstraintLayout>(R.id.billDetailsBillInfoAction).isEnabled =
                false

            // Бил или темплейт
            if (bill.isTemplate) {
                // темплейт
                requireView().findViewById<LinearLayout>(R.id.billDetailsInfoActions).visibility =
                    View.GONE
                // A template hides the action row and shows only its own delete action. A regular
                // bill does the reverse.
                requireView().findViewById<ConstraintLayout>(R.id.billDetailsInfoActionDeleteTemplate).visibility =
                    View.VISIBLE
            } else {
                // бил
                requireView().findViewById<LinearLayout>(R.id.billDetailsInfoActions).visibility =
                    View.VISIBLE
                // For a regular bill the delete-template action is hidden, so only the edit,
                // delete and save-template row applies.
                requireView().findViewById<ConstraintLayout>(R.id.billDetailsInfoActionDeleteTemplate).visibility =
                    View.GONE
            }

            // billDate is read as "yyyy-MM-dd HH:mm:ss". A null billDate becomes the text "null",
            // which does not parse, and the catch turns any parse failure into null.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("uk", "UA"))
            val dateAsDate = try {
                inputFormat.parse(bill.billDate.toString())
            } catch (e: ParseException) {
                null
            }

            // A date that parsed is shown as day.month.year, then a semicolon and the time. When
            // it did not parse, the date view is hidden instead of showing raw text.
            val outPutFormat = SimpleDateFormat("dd.MM.yyyy; HH:mm:ss", Locale.getDefault())
            dateAsDate?.let {
                requireView().findViewById<AppCompatTextView>(R.id.billDetailsDate).text =
                    outPutFormat.format(it)
            } ?: run {
                requireView().findViewById<AppCompatTextView>(R.id.billDetailsDate).visibility =
                    View.GONE
            }

            // A value of exactly three characters is shown as "-". A value containing "(" shows
            // the text between the first "(" and the next ")", so "Card (**** 1234)" shows "****
            // 1234". Anything else is shown whole. When cardNameAndPan is null the card view is
            // left untouched.
            bill.cardNameAndPan?.let { nameAndPan ->
                if (nameAndPan.length != 3) {
                    if (nameAndPan.contains("(")) {
                        val pan =
                            nameAndPan.substringAfter("(").substringBefore(")")
                        requireView().findViewById<AppCompatTextView>(R.id.billDetailsCard).text =
                            pan
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.billDetailsCard).text =
                            nameAndPan
                    }
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.billDetailsCard).text =
                        "-"
                }
            }

            requireView().findViewById<AppCompatTextView>(R.id.billDetailsComment).text =
                bill.desc.toString()

            // amount is in minor units, and null counts as 0. For example, 15050 is passed as
            // 150.5 to the history_payment_amount format.
            requireView().findViewById<AppCompatTextView>(R.id.billDetailsReceiveSum).text =
                getString(R.string.history_payment_amount, bill.amount.let { it?.toInt() ?: 0 } / 100f)

            requireView().findViewById<ConstraintLayout>(R.id.billDetailsInfoActionEdit)
                .setOnClickListener {
                    // The total is read back from the displayed text: everything before the first
                    // space, with a comma of the locale read as the decimal point, is moved to
                    // minor units, so "150.50 …" or "150,50 …" gives 15050. Text that does not
                    // parse gives a null sum.
                    val sum =
                        requireView().findViewById<AppCompatTextView>(R.id.billDetailsSumTotal)
                            .text.toString().substringBefore(" ").replace(',', '.').toBigDecimalOrNull()
                            ?.movePointRight(2)?.toInt()

                    Log.i(TAG, "total sum: $sum")

                    // A copy of the bill whose only change is amount, set to the displayed total,
                    // which includes the fee once validation has filled it in.
                    val newBill = BillsListItem(
                        transactionId = bill.transactionId,
                        amount = sum,
                        billDate = bill.billDate,
                        id = bill.id,
                        card = bill.card,
                        payerCard = bill.payerCard,
                        desc = bill.desc,
                        status = bill.status,
                        payTime = bill.payTime,
                        link = bill.link,
                        cardNameAndPan = bill.cardNameAndPan,
                        typeRecipient = bill.typeRecipient,
                        receiverFee = bill.receiverFee,
                        isTemplate = bill.isTemplate,
                        payed = bill.payed
                    )

                    // When the receiver pays the fee, the edit screen gets the copy that carries
                    // the displayed total. Otherwise it gets the original bill with its stored
                    // amount.
                    val action =
                        bundleOf(
                            "CHANGE_BILL_P2P" to if (bill.receiverFee) {
                                newBill
                            } else {
                                bill
                            }

                        )
                    // Opens the edit screen. The chosen bill travels under the key
                    // "CHANGE_BILL_P2P".
                    findNavController().navigate(
                        R.id.action_shareLinkFragment_to_receiveEnterFragment,
                        action
                    )
                }

            // The removal is requested only when the bill has an id. The screen is closed at once
            // without waiting for the result, so the observer here never sees that response.
            requireView().findViewById<ConstraintLayout>(R.id.billDetailsInfoActionDelete)
                .setOnClickListener {
                    bill.id?.let { id -> servicesViewModel.removeBillP2P(id) }
                    findNavController().popBackStack()
                }
            // The template delete works the same way as the bill delete: it requests removal by
            // id, then leaves the screen.
            requireView().findViewById<ConstraintLayout>(R.id.billDetailsInfoActionDeleteTemplate)
                .setOnClickListener {
                    bill.id?.let { id -> servicesViewModel.removeBillP2P(id) }
                    findNavController().popBackStack()
                }
            // id, card and typeRecipient are asserted non-null, so the click throws if any of them
            // is missing. The last argument, true, is passed with the current amount, description
            // and fee flag. The reply is handled in the ChangeBillP2P branch of subscribe.
            requireView().findViewById<ConstraintLayout>(R.id.billDetailsInfoActionSaveTemplate)
                .setOnClickListener {
                    servicesViewModel.changeBillP2P(
                        bill.id!!,
                        bill.card!!,
                        bill.amount.toString(),
                        bill.desc.toString(),
                        bill.typeRecipient!!,
                        bill.receiverFee,
                        true
                    )
                }

            // validate transaction for correct totals
            bill.amount?.let { amount ->
                tryToValidateTransaction(String.format(Locale.US, "%.2f", amount / 100f))
            }
            // If no request was sent, the toggle is enabled here. For example, amount 300 formats
            // as "3.00", which is below the 5.0 minimum, so validationStatus stays NotStarted.
            // When a request is in progress, the observer enables the toggle instead once a
            // response arrives.
            if (validationStatus != TransferFragment.ValidationStatus.Validating) displayLoading(false)

            // The click listener is set from a posted runnable, so it is attached only after the
            // current message, including the rest of init, has finished.
            requireView().findViewById<ConstraintLayout>(R.id.billDetailsBillInfoExpandable)
                .post {
                    requireView().findViewById<ConstraintLayout>(R.id.billDetailsBillInfoAction)
                        .setOnClickListener {
                            val expandableView = requireView()
                                .findViewById<ConstraintLayout>(R.id.billDetailsBillInfoExpandable)
                            // The current visibility of the block chooses the direction: GONE
                            // expands it, and any other state collapses it.
                            if (expandableView.visibility == View.GONE) {
                                expand(expandableView)
                            } else {
                                collapse(expandableView)
                            }
                        }
                }

        }

        // For a created bill no validation is requested. Fee, received sum and total come straight
        // from the parcel, with null treated as 0. For example, amount 10000 and fee 150 show
        // 100.0, 1.5 and 101.5. The action rows are hidden and the arrow icon is shown.
        createdBillDetails?.let { bill ->

            requireView().findViewById<ConstraintLayout>(R.id.billDetailsBillInfo).visibility =
                View.VISIBLE

            requireView().findViewById<AppCompatImageView>(R.id.billDetailsBillInfoActionIcon).visibility =
                View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.billDetailsInfoActions).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.billDetailsInfoActionDeleteTemplate).visibility =
                View.GONE

            val outPutFormat = SimpleDateFormat("dd.MM.yyyy; HH:mm:ss", Locale.getDefault())
            // createdAt is applied as epoch milliseconds in the device's default time zone, then
            // formatted with the same pattern the list-bill date uses.
            val calendar = Calendar.getInstance().apply {
                timeInMillis = bill.createdAt
            }

            requireView().findViewById<AppCompatTextView>(R.id.billDetailsDate).text =
                outPutFormat.format(calendar.time)

            requireView().findViewById<AppCompatTextView>(R.id.billDetailsCard).text = bill.pan

            requireView().findViewById<AppCompatTextView>(R.id.billDetailsComment).text =
                bill.description

            requireView().findViewById<AppCompatTextView>(R.id.billDetailsFee).text =
                getString(R.string.history_payment_amount, (bill.fee ?: 0f) / 100f)

            requireView().findViewById<AppCompatTextView>(R.id.billDetailsReceiveSum).text =
                getString(R.string.history_payment_amount, (bill.amount ?: 0f) / 100f)
            requireView().findViewById<AppCompatTextView>(R.id.billDetailsSumTotal).text =
                getString(
                    R.string.history_payment_amount,
                    ((bill.amount ?: 0f) + (bill.fee ?: 0f)) / 100f
                )
        }

        // This applies in every mode. setOnClickListener replaces any listener set earlier on the
        // same view, so the one set last is the one used.
        requireView().findViewById<ConstraintLayout>(R.id.billDetailsBillInfoExpandable).post {
            requireView().findViewById<ConstraintLayout>(R.id.billDetailsBillInfoAction)
                .setOnClickListener {
                    val expandableView = requireView()
                        .findViewById<ConstraintLayout>(R.id.billDetailsBillInfoExpandable)
                    if (expandableView.visibility == View.GONE) {
                        expand(expandableView)
                    } else {
                        collapse(expandableView)
                    }
                }
        }
    }

    /**
     * Takes a sum in major units with a dot as the decimal separator, as produced by the Locale.US
     * format in init. Null, empty, or text starting with "." is only logged. Text that is not a
     * number makes toFloat throw.
     */
    private fun tryToValidateTransaction(charSequence: CharSequence?) {
        Log.i(TAG, "sum to validate: $charSequence")
        if (!charSequence.isNullOrEmpty() && !charSequence.startsWith(".")) {
            val minimumTransactionSum = 5.0
            // The bounds are inclusive. For example, "4.99" and "14999.01" are skipped, while
            // "5.00" and "14999.00" are sent. Nothing is sent while validationStatus is
            // Validating, so a request already in progress is never duplicated.
            if (charSequence.toString().toFloat() in minimumTransactionSum..14999.toDouble() &&
                validationStatus != TransferFragment.ValidationStatus.Validating
            ) {
                Log.d(TAG, "summ is NOT null or empty")
                // The status is set before the request, so a status update delivered while the
                // request is still running sees Validating.
                validationStatus = TransferFragment.ValidationStatus.Validating
                // The sum is sent in minor units: movePointRight(2) turns "150.50" into "15050".
                // The service id comes from P2P_BILL_ID, and the extra-parameter map is empty.
                servicesViewModel
                    .validateTransaction(
                        P2P_BILL_ID.toString(),
                        charSequence.toString().toBigDecimal().movePointRight(2).toString(),
                        emptyMap()
                    )
            }
        } else {
            Log.d(TAG, "summ is null or empty")
        }
    }

    /**
     * Observes with viewLifecycleOwner, so updates stop when the view is destroyed and requireView
     * inside the handler has a view to work with. Loading shows the spinner, Error hides it and
     * shows a dialog, and Loaded is handled according to its data type.
     */
    private fun subscribe() {
        servicesViewModel.status.observe(viewLifecycleOwner) { status ->
            when (status) {
                is ServicesViewModel.LoadingStatus.Loading -> {
                    displayLoading(true)
                }
                is ServicesViewModel.LoadingStatus.Error -> {
                    displayLoading(false)
                    // Checks run in order and the first error substring found wins. Only the
                    // connection and timeout cases have their own messages; every other error
                    // shows the generic one.
                    when {
                        status.error.contains("ERROR_NO_CONNECTION") -> {
                            context?.let {
                                showDialog(
                                    it,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_connection)
                                )
                            }
                        }
                        status.error.contains("ERROR_TIMEOUT") -> {
                            context?.let {
                                showDialog(
                                    it,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_timeout)
                                )
                            }
                        }
                        status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                            context?.let {
                                showDialog(
                                    it,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }
                        status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                            context?.let {
                                showDialog(
                                    it,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }
                        else -> {
                            context?.let {
                                showDialog(
                                    it,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }
                    }
                }
                is ServicesViewModel.LoadingStatus.Loaded -> {
                    // Only Validation and ChangeBillP2P results change this screen. Loaded results
                    // of any other type are ignored.
                    when (status.type) {
                        is ServicesViewModel.DataType.Validation -> {
                            val transactionValidation =
                                status.data as TransactionValidationResponse
                            // A non-zero error code ends loading and shows the server's message;
                            // the fee and total are left as they are.
                            if (transactionValidation.error.code != CODE_SUCCESS) {
                                displayLoading(false)
                                validationStatus = TransferFragment.ValidationStatus.Failed
                                context?.let {
                                    showDialog(
                                        it,
                                        getString(R.string.dialog_title_error),
                                        transactionValidation.error.message
                                    )
                                }
                            } else {
                                // onStale is called only after a success code, so a failed
                                // validation keeps its Loaded status.
                                servicesViewModel.onStale()

                                // The fee is commission / 100, and the total is (amount +
                                // commission) / 100. For example, amount "15050" and commission
                                // 150 show a fee of 1.5 and a total of 152.0. The edit action
                                // later reads this total back.
                                if (transactionValidation.validate) {
                                    displayLoading(false)
                                    validationStatus = TransferFragment.ValidationStatus.Succeed
                                    requireView().findViewById<AppCompatTextView>(R.id.billDetailsFee).text =
                                        getString(
                                            R.string.history_payment_amount,
                                            transactionValidation.commission.let { comm -> comm / 100f }
                                        )

                                    requireView().findViewById<AppCompatTextView>(R.id.billDetailsSumTotal).text =
                                        getString(R.string.history_payment_amount, (transactionValidation.amount.toFloat() + transactionValidation.commission).let { comm ->
                                            comm / 100
                                        })
                                } else {
                                    // A response with a success code but validate false shows the
                                    // server's message. The fee and total keep their earlier text.
                                    displayLoading(false)
                                    context?.let {
                                        showDialog(
                                            it,
                                            getString(R.string.dialog_title_error),
                                            transactionValidation.error.message
                                        )
                                    }
                                }
                            }
                        }
                        is ServicesViewModel.DataType.ChangeBillP2P -> {

                            // Whatever the outcome, this branch shows a toast on success or a
                            // dialog with the server message on failure, then always hides the
                            // spinner.
                            servicesViewModel.onStale()

                            val changeBillResponse = status.data as ChangeBillP2PResponse

                            if (changeBillResponse.error.code != CODE_SUCCESS) {
                                context?.let {
                                    showDialog(
                                        it,
                                        getString(R.string.dialog_title_error),
                                        getString(R.string.template_not_saved) + " " + changeBillResponse.error.message
                                    )
                                }
                            } else {
                                context?.let {
                                    showToast(
                                        it,
                                        getString(R.string.template_saved)
                                    )
                                }
                            }

                            displayLoading(false)
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Measures v at its parent's exact width with no height limit to find its full height, then
     * grows it from 1px to that height. At the last frame the height switches to WRAP_CONTENT, so
     * later content changes can still resize the block. On each frame the scroll view jumps to the
     * bottom, keeping the growing block in sight.
     */
    fun expand(v: View) {
        val matchParentMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(
            (v.parent as View).width,
            View.MeasureSpec.EXACTLY
        )
        val wrapContentMeasureSpec: Int =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(matchParentMeasureSpec, wrapContentMeasureSpec)
        val targetHeight: Int = v.measuredHeight

        // The block is made visible at a height of 1px, so the animation starts from almost
        // nothing instead of flashing at full size.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                v.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
                requireView().findViewById<NestedScrollView>(R.id.billDetailsScroll).fullScroll(
                    View.FOCUS_DOWN)
            }

            // Returning true tells the framework that this animation changes the view's bounds
            // each frame.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }



        // The arrow rotates alongside the expansion, and its drawable is switched to ic_arrow_down
        // as the rotation starts.
        val rotateAnim =
            AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_anim)

        rotateAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                requireView().findViewById<AppCompatImageView>(R.id.billDetailsBillInfoActionIcon)
                    .setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_arrow_down,
                            null
                        )
                    )
            }

            // No work is needed when the rotation ends. The icon has already been swapped at the
            // start.
            override fun onAnimationEnd(animation: Animation?) {

            }

            // Repeats need no handling; the rotation is not expected to repeat here.
            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        // Expansion speed of 2dp/ms
        animation.duration = (targetHeight / v.context.resources.displayMetrics.density / 2).toLong()
        // Both animations start together: the block's height change and the arrow rotation.
        v.startAnimation(animation)
        requireView().findViewById<AppCompatImageView>(R.id.billDetailsBillInfoActionIcon)
            .startAnimation(rotateAnim)
    }

    /**
     * Starts from the last measured height and shrinks linearly. At the final frame it sets GONE
     * instead of writing a height of 0; the next expand resets the height to 1 anyway. For
     * example, 300px at density 3 is 100dp, giving a 50ms collapse.
     */
    fun collapse(v: View) {
        val initialHeight: Int = v.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height =
                        initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        val rotateAnim =
            AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_anim)

        // The arrow drawable is switched to ic_arrow_up as the collapse rotation starts, the
        // reverse of expand.
        rotateAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                requireView().findViewById<AppCompatImageView>(R.id.billDetailsBillInfoActionIcon)
                    .setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_arrow_up,
                            null
                        )
                    )
            }

            // No action is needed when the collapse rotation ends.
            override fun onAnimationEnd(animation: Animation?) {

            }

            // Repeats need no handling during collapse.
            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        // Collapse speed of 2dp/ms
        animation.duration = (initialHeight / v.context.resources.displayMetrics.density / 2).toLong()
        // The height animation and the icon rotation run together, the same way as in expand.
        v.startAnimation(animation)
        requireView().findViewById<AppCompatImageView>(R.id.billDetailsBillInfoActionIcon)
            .startAnimation(rotateAnim)
    }

    /**
     * true disables the expand toggle, hides the arrow and shows the spinner. false reverses all
     * three. While a validation or template request is in progress the block therefore cannot be
     * opened or closed.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<ConstraintLayout>(R.id.billDetailsBillInfoAction).isEnabled =
                false
            requireView().findViewById<AppCompatImageView>(R.id.billDetailsBillInfoActionIcon).visibility =
                View.GONE
            requireView().findViewById<ProgressBar>(R.id.billDetailsBillInfoProgress).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.billDetailsBillInfoProgress).visibility =
                View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.billDetailsBillInfoActionIcon).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.billDetailsBillInfoAction).isEnabled =
                true
        }
    }


}
