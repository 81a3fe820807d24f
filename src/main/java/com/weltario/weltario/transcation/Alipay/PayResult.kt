package com.weltario.weltario.transcation.Alipay

/**
 * The result map of the Alipay SDK's PayTask.payV2: "resultStatus" ("9000" is success), "result"
 * and "memo".
 */
class PayResult(rawResult: Map<String, String>) {
    val resultStatus: String = rawResult["resultStatus"] ?: ""
    val result: String? = rawResult["result"]
    val memo: String? = rawResult["memo"]
}
