/*
 * Request body for every account call: each call fills its own fields, and Gson leaves the null
 * ones out of the JSON.
 */
package com.id.ess.model.authentication

class CommonRequestDto {
    var userCode: String? = null
    var password: String? = null
    var isOtp: String? = null
    var otpVal: String? = null
    var type: String? = null
    var currentPassword: String? = null
    var newPassword: String? = null
}
