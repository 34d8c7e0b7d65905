/*
 * Top-level compile-time constants shared by the app: string keys whose values repeat their own
 * names, integer result codes, error identifiers, vending state words, a WebView logging script
 * and masterpass status numbers. As const val, each value is inlined at every use site, so
 * changing one means recompiling the code that reads it. Holding no state, these constants need no
 * set-up and can be used in any order.
 */
package com.briveto.qrpay.utils

/**
 * Each key's value is the exact text of its name, so a stored or passed key matches only when the
 * spelling is identical, case included.
 */
const val QR_PAY_PREFERENCES = "QR_PAY_PREFERENCES"
const val LOGIN_PHONE = "LOGIN_PHONE"
const val AUTH_TOKEN = "AUTH_TOKEN"
const val CHANGE_TOKEN_CARD = "CHANGE_TOKEN_CARD"
const val RECEIVER_CARD = "RECEIVER_CARD"
const val RECEIVER_CARD_NFC = "RECEIVER_CARD_NFC"
const val LINK_FOR_PAYMENT = "LINK_FOR_PAYMENT"
const val IS_LOGGED_IN = "IS_LOGGED_IN"
const val IS_USER_AUTHORIZED = "IS_USER_AUTHORIZED"
const val PIN_LOGIN_STATE = "PIN_LOGIN_STATE"
const val INCORRECT_PIN_TIMESTAMP = "INCORRECT_PIN_TIMESTAMP"
const val KEY_3DS = "KEY_3DS"
const val KEY_3DS_ADD_CARD = "KEY_3DS_ADD_CARD"
const val KEY_3DS_REGISTER = "KEY_3DS_REGISTER"
const val CREATE_CARD_URL_3DS = "CREATE_CARD_URL_3DS"
const val AUTH_FINGERPRINT = "AUTH_FINGERPRINT"
const val TOKEN_CARD_ID_ = "TOKEN_CARD_ID_"
const val CHANGE_BILL_P2P = "CHANGE_BILL_P2P"
const val PHONE_NUMBER = "PHONE_NUMBER"
const val WALLET_CARD_LIST = "WALLET_CARD_LIST"
const val PICKED_CARD = "PICKED_CARD"
const val AMOUNT = "AMOUNT"
const val SCAN_P2P = "SCAN_P2P"
const val EMAIL = "EMAIL"
const val USER_ID = "USER_ID"
const val PAYMENT_SERVICE_AMOUNT = "PAYMENT_SERVICE_AMOUNT"
const val PAYMENT_SERVICE_COMMISSION = "PAYMENT_SERVICE_COMMISSION"
const val BILL_TOKEN = "BILL_TOKEN"
const val BILL_DETAIL = "BILL_DETAIL"
const val AUTH_REQUIRED = "AUTH_REQUIRED"
const val PAYMENT_SERVICE_FIELDS = "PAYMENT_SERVICE_FIELDS"
/**
 * The integer codes below are distinct but not in ascending order, so a when over them has no
 * duplicate branch, and no range check can stand in for listing them.
 */
const val CODE_SUCCESS = 0
const val CODE_USER_EXISTS = 103
const val CODE_SESSION_TIMEOUT = 104
const val CODE_INCORRECT_PIN = 105
const val CODE_PIN_FIELD_EMPTY = 106
const val CODE_TOO_MANY_ATTEMPTS = 3000
const val CODE_MASTERPASS_ERROR = 1994
const val CODE_USER_NOT_FOUND = 311
/**
 * These error identifiers are Strings, not Ints, so they must be compared with string equality and
 * never against the numeric codes above.
 */
const val ERROR_NO_CONNECTION = "ERROR_NO_CONNECTION"
const val ERROR_TIMEOUT = "ERROR_TIMEOUT"
const val ERROR_UNKNOWN_HTTP_EXCEPTION = "ERROR_UNKNOWN_HTTP_EXCEPTION"
const val ERROR_UNKNOWN_EXCEPTION = "ERROR_UNKNOWN_EXCEPTION"
const val ERROR_PHONE = "ERROR_PHONE"
const val ERROR_VALIDATION = "ERROR_VALIDATION"
const val ERROR_FINGERPRINT_NO_CONNECTION = "ERROR_FINGERPRINT_NO_CONNECTION"
const val ERROR_FINGERPRINT_TIMEOUT = "ERROR_FINGERPRINT_TIMEOUT"
const val LANGUAGE = "LANGUAGE"
const val ERROR_MESSAGE_PHONE_NOT_PROVIDED = "ERROR_MESSAGE_PHONE_NOT_PROVIDED"
const val NO_PHONE_REQUIRED = "NO_PHONE_REQUIRED"
const val ERROR_MESSAGE_PIN_NOT_PROVIDED = "ERROR_MESSAGE_PIN_NOT_PROVIDED"
const val NO_PIN_REQUIRED = "NO_PIN_REQUIRED"
const val ERROR_MESSAGE_VALIDATION_STATUS_EMPTY = "ERROR_MESSAGE_VALIDATION_STATUS_EMPTY"
/**
 * Because of the javascript: scheme, loading this value as a URL in a WebView runs the script in
 * the current page, writing the whole html element's inner markup, wrapped in head tags, to the
 * console.
 */
const val WRITE_LOG_WEB_VIEW =
    "javascript:console.log('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>')"
const val RESEND_TIMER = 60
const val CREATED_BILL_DETAILS = "CREATED_BILL_DETAILS"
const val PAYMENT_SERVICE_ID = "PAYMENT_SERVICE_ID"
const val PAYMENT_SERVICE_TOKEN_CARD_ID = "PAYMENT_SERVICE_TOKEN_CARD_ID"
const val PAYMENT_SERVICE_TOKENIZE_CREDENTIALS = "PAYMENT_SERVICE_TOKENIZE_CREDENTIALS"
const val PAYMENT_SERVICE_SLUG = "PAYMENT_SERVICE_SLUG"
const val PAYMENT_SERVICE_URL_3DS = "PAYMENT_SERVICE_URL_3DS"
const val MASTERPASS_STATUS = "MASTERPASS_STATUS"
const val OFFLINE_MODE = "OFFLINE_MODE"
const val IS_OFFLINE_MODE = "IS_OFFLINE_MODE"
const val FINGERPRINT_AUTH = "FINGERPRINT_AUTH"
const val PICK_KEY = "PICK_KEY"
const val FINGERPRINT_TOKEN = "FINGERPRINT_TOKEN"
const val AUTH_PIN = "AUTH_PIN"
const val ENTERED_PIN = "ENTERED_PIN"
const val P2P_TOKENIZE_ID = 23
const val P2P_SERVICE_ID = 575
const val P2P_BILL_ID = 59
const val APP_ID = 8
const val APP_TOKEN = "YOUR_APP_TOKEN"
/**
 * This is a String, not an Int like the ids above, so comparing it with the number 2 never gives
 * true.
 */
const val DEFAULT_MOBILE_POINT = "2"
const val VENDING_URL = "VENDING_URL"
/**
 * Vending states are lowercase words, unlike the uppercase keys around them, so matching incoming
 * text against them is case-sensitive.
 */
const val VENDING_SELECT = "select"
const val VENDING_BUSY = "busy"
const val VENDING_PAYMENT = "payment"
const val VENDING_PREPARE = "prepare"
const val VENDING_DONE = "done"
const val VENDING_CANCEL = "cancel"
const val VENDING_WELCOME = "welcome"
const val VENDING_OFFLINE = "offline"
const val VENDING_ERROR = "error"
const val VENDING_SUCCESS = "success"
const val VENDING_PAYMENT_PRICE = "VENDING_PAYMENT_PRICE"
const val VENDING_SESSION_TIMEOUT = 150
/**
 * The three masterpass statuses are the consecutive values 0, 1 and 2.
 */
const val MASTERPASS_STATUS_NOT_EXIST = 0
const val MASTERPASS_STATUS_EXIST = 1
const val MASTERPASS_STATUS_TOUCHCARD_NOT_EXIST = 2
