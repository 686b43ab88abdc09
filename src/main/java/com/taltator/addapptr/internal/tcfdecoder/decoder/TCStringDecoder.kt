/*
 * Extracts the LastUpdated time from an IAB TCF consent string. getLastUpdated keeps the core
 * segment before the first '.' and decodes it as URL-safe Base64. readBits36 then gathers the
 * 36-bit field starting at bit 42, using the two masking helpers for the partial bytes at each
 * end. Any failure, such as bad Base64 or a segment too short for the field, is logged and gives
 * null.
 */
package com.taltator.addapptr.internal.tcfdecoder.decoder

import android.util.Base64
import android.util.Log

import com.taltator.addapptr.internal.module.Logger

import java.util.Date

internal object TCStringDecoder {

    private const val LAST_UPDATED_OFFSET = 42

    fun getLastUpdated(consentString: String): Date? {
        return try {
            // Retrieve [lastUpdated] info from the core segment
            val decoded = Base64.decode(consentString.split('.')[0], Base64.URL_SAFE)
            val lastUpdated = readBits36(decoded, LAST_UPDATED_OFFSET)
            // The field counts deciseconds since the epoch; multiplying by 100 gives the
            // milliseconds Date expects.
            Date(lastUpdated * 100)

        } catch (ex: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage("TCStringDecoder", "Exception encountered when parsing consent string for update timestamp"), ex)
            }
            null
        }
    }

    /**
     * For offset 42: byte 5, bit 2. The else branch takes the low 6 bits of byte 5, bytes 6 to 8
     * whole and the top 6 bits of byte 9, giving 6+24+6 = 36 bits. The first branch handles starts
     * at bits 5 to 7, where a fifth whole byte is needed.
     */
    private fun readBits36(buffer: ByteArray, offset: Int): Long {
        val byteOffset = offset / 8
        val bitOffset = offset % 8
        val remainingBits = 8 - bitOffset

        return when {
            remainingBits < 4 ->
                (unsafeReadLsb(buffer[byteOffset], bitOffset, remainingBits).toLong() and 0xFF shl 28) or
                    (buffer[byteOffset + 1].toLong() and 0xFF shl 20 + bitOffset) or
                    (buffer[byteOffset + 2].toLong() and 0xFF shl 12 + bitOffset) or
                    (buffer[byteOffset + 3].toLong() and 0xFF shl 4 + bitOffset) or
                    (buffer[byteOffset + 4].toLong() and 0xFF shl 4 - remainingBits) or
                    (unsafeReadMsb(buffer[byteOffset + 5], 0, 4 - remainingBits).toLong() and 0xFF)
            else ->
                (unsafeReadLsb(buffer[byteOffset], bitOffset, remainingBits).toLong() and 0xFF shl 28) or
                    (buffer[byteOffset + 1].toLong() and 0xFF shl 20 + bitOffset) or
                    (buffer[byteOffset + 2].toLong() and 0xFF shl 12 + bitOffset) or
                    (buffer[byteOffset + 3].toLong() and 0xFF shl 4 + bitOffset) or
                    (unsafeReadMsb(buffer[byteOffset + 4], 0, bitOffset + 4).toLong() and 0xFF)
        }
    }

    private fun unsafeReadLsb(from: Byte, offset: Int, length: Int): Byte {
        if (length == 0) {
            return from
        }
        return ((from.toInt() and ((1 shl length) - 1)) shl offset).toByte()
    }

    private fun unsafeReadMsb(from: Byte, offset: Int, length: Int): Byte {
        if (length == 0) {
            return 0
        }
        return ((from.toInt() ushr (8 - length - offset)) and ((1 shl length) - 1)).toByte()
    }
}
