package com.selvedex.vpn.pro.ui

/**
 * Formats each byte of the MD5 digest into a two-character lowercase hex string.
 */
internal fun md5ByteToHex(b: Byte): CharSequence = "%02x".format(b)
