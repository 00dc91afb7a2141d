/*
 * Contract for persisting an access token and a refresh token through a Context: each token has a
 * reader, a saver that may throw cipher padding or block-size exceptions, and a clear that reports
 * success.
 */
package com.torvedor.enterprise.android.tbc.login.token;

import android.content.Context;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface TokenStore {

    String getToken(Context context);

    boolean saveToken(Context context, String token) throws BadPaddingException, IllegalBlockSizeException;

    String getRefreshToken(Context context);

    boolean saveRefreshToken(Context context, String refreshToken) throws BadPaddingException, IllegalBlockSizeException;

    boolean clearToken(Context context);

    boolean clearRefreshToken(Context context);
}
