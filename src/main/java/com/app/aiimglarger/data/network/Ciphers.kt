package com.app.aiimglarger.data.network

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Seals a PhotoAI request payload into the `data_enc` field. */
interface PhotoAIRequestCipher {
    /**
     * Returns the sealed payload as one Base64 string.
     */
    fun encrypt(plainText: String): String
}

/** Seals an online-enlarge request payload into the `data_enc` field. */
interface AppProductCipher {
    fun encrypt(plainText: String): String
}

/**
 * The online servers' address and the AES key that request payloads are sealed with.
 * Both are settings: the system properties `aiimglarger.server.url` and `aiimglarger.server.key`
 * (Base64 of a 16, 24 or 32 byte key), by default a server on this machine.
 */
data class AppProductConfig(
    val baseUrl: String,
    val keyBase64: String
) {
    companion object {
        const val DEFAULT_URL = "http://127.0.0.1:8790"
        const val DEFAULT_KEY = "bG9jYWwtZGV2ZWxvcG1lbnQta2V5LTMyYnl0ZXMhISE="

        /**
         * A trailing "/" is dropped, so joining "$baseUrl/path" gives exactly one slash.
         */
        fun fromSettings(): AppProductConfig = AppProductConfig(
            baseUrl = System.getProperty("aiimglarger.server.url", DEFAULT_URL).trimEnd('/'),
            keyBase64 = System.getProperty("aiimglarger.server.key", DEFAULT_KEY)
        )
    }
}

/**
 * AES-GCM with a random 12-byte IV; the result is Base64 of IV followed by ciphertext and tag.
 */
internal fun aesGcmSeal(keyBase64: String, plainText: String): String {
    // The key must decode to 16, 24 or 32 bytes, or cipher init throws.
    val key = SecretKeySpec(Base64.getDecoder().decode(keyBase64), "AES")
    // Fresh random IV on every call. GCM must never reuse an IV with the same key.
    val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // 128-bit tag, which doFinal appends after the ciphertext.
    cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
    val sealed = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
    // Example: 10 bytes of text give 12 + 10 + 16 = 38 bytes before Base64.
    return Base64.getEncoder().encodeToString(iv + sealed)
}

/**
 * The default config is read once when this cipher is constructed, not on each call.
 */
class LegacyPhotoAesGcmCipher(
    private val config: AppProductConfig = AppProductConfig.fromSettings()
) : PhotoAIRequestCipher {
    override fun encrypt(plainText: String): String = aesGcmSeal(config.keyBase64, plainText)
}

class AppProductAesGcmCipher(
    private val appProductConfig: AppProductConfig
) : AppProductCipher {
    override fun encrypt(plainText: String): String = aesGcmSeal(appProductConfig.keyBase64, plainText)
}
