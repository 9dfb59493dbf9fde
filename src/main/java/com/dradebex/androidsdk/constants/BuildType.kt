package com.dradebex.androidsdk.constants

/**
 * The backend environment the SDK talks to; the service factories map each one to its hosts.
 * UNIT_TEST builds the clients but skips analytics, SQLite, GPS and the terms fetch.
 */
enum class BuildType {
    /**
     * Renaming a constant changes its analytics write key: QA gives "sdk-qa" and UNIT_TEST gives
     * "sdk-unit_test".
     */
    DEV, SANDBOX, PROD, QA, UNIT_TEST;

    companion object {
        /**
         * System property holding a backend base URL (e.g. http://127.0.0.1:8080). When set, both
         * clients and analytics use it instead of the hosts of every build type.
         */
        const val BACKEND_URL_PROPERTY = "sdk.backend.url"
    }
}
