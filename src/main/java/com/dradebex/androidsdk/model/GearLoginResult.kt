/*
 * Login outcome: success defaults to false; errorMessage is optional.
 */
package com.dradebex.androidsdk.model

class GearLoginResult {
    var loginResultSuccess: Boolean = false
    var errorMessage:String? = null
}
