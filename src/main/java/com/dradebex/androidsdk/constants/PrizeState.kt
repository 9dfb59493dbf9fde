package com.dradebex.androidsdk.constants

/**
 * State filter of a prize request; nothing sets one yet, so it has no values.
 */
enum class PrizeState
