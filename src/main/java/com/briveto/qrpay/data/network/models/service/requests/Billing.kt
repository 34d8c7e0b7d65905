/*
 * Empty open base type that BillingCard, BillingCardTokenized and BillingMasterPassCard extend.
 */
package com.briveto.qrpay.data.network.models.service.requests

open class Billing
