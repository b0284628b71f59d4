package sdk.core.encrypt.api

/**
 * A session's device authentication.
 */
interface EncryptApi
