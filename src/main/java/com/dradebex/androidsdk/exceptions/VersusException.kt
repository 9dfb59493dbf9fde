/*
 * Thrown by VsResponseAdapter when a server envelope reports failure.
 */
package com.dradebex.androidsdk.exceptions

class VersusException(override var message: String) : Exception()
