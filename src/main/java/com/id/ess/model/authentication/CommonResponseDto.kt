/*
 * Answer to each account call; only a status equal to "Success" counts as success.
 */
package com.id.ess.model.authentication

class CommonResponseDto(var status: String? = null, var message: String? = null, var data1: String? = null)
