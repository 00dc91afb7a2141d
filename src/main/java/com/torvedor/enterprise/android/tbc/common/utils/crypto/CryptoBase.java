package com.torvedor.enterprise.android.tbc.common.utils.crypto;

/**
 * The base class of the text encryption helpers
 */
public abstract class CryptoBase {
    // Empty class
}
