/*
 * Keeps the access token and the refresh token in a private SharedPreferences file, each under its
 * own key and encrypted with the TextCipher obtained for the given Context. The public TokenStore
 * methods check their arguments and delegate to three private helpers: reads decrypt, writes
 * encrypt and then commit, and clears remove one key. The single shared instance is INSTANCE,
 * built in the static block.
 */
package com.torvedor.enterprise.android.tbc.login.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.torvedor.enterprise.android.tbc.common.utils.crypto.TextCipher;
import com.torvedor.enterprise.android.tbc.login.token.TokenStore;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.jvm.internal.Intrinsics;

public final class SharedPrefsTokenStore implements TokenStore {

    private static final String PREFS_NAME;
    private static final String TOKEN_KEY;
    private static final String REFRESH_TOKEN_KEY;
    public static final SharedPrefsTokenStore INSTANCE;

    private final SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
        Intrinsics.checkExpressionValueIsNotNull(preferences, "context.getSharedPrefere\u2026EN, Context.MODE_PRIVATE)");
        return preferences;
    }

    @Override
    public String getToken(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return this.readEncrypted(context, TOKEN_KEY);
    }

    @Override
    public boolean saveToken(Context context, String token) throws BadPaddingException, IllegalBlockSizeException {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(token, "token");
        return this.writeEncrypted(context, TOKEN_KEY, token);
    }

    @Override
    public String getRefreshToken(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return this.readEncrypted(context, REFRESH_TOKEN_KEY);
    }

    @Override
    public boolean saveRefreshToken(Context context, String refreshToken) throws BadPaddingException, IllegalBlockSizeException {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(refreshToken, "refreshToken");
        return this.writeEncrypted(context, REFRESH_TOKEN_KEY, refreshToken);
    }

    @Override
    public boolean clearToken(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return this.removeValue(context, TOKEN_KEY);
    }

    @Override
    public boolean clearRefreshToken(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return this.removeValue(context, REFRESH_TOKEN_KEY);
    }

    private final String readEncrypted(Context context, String key) {
        TextCipher cipher = TextCipher.getOrCreate(context);
        SharedPreferences prefs = this.getPreferences(context);
        // An absent key gives null, and decryption is skipped entirely.
        String value = prefs.getString(key, (String)null);
        String ret = (String)null;
        if(value != null) {
            try {
                ret = cipher.decrypt(value);
            } catch (Exception exception) {
                Crashlytics.log("error decrypting token: " + exception);
            }
        }

        return ret;
    }

    private final boolean writeEncrypted(Context context, String key, String value) throws BadPaddingException, IllegalBlockSizeException {
        TextCipher cipher = TextCipher.getOrCreate(context);
        // Encryption errors are declared and propagate to the caller, and nothing is written when
        // encrypt throws.
        String encrypted = value != null? cipher.encrypt(value): null;
        // commit() writes synchronously and returns whether the write reached storage; that
        // boolean becomes the method's result.
        return this.getPreferences(context).edit().putString(key, encrypted).commit();
    }

    private final boolean removeValue(Context context, String key) {
        // Removes only the given key; the other token stays in the file.
        return this.getPreferences(context).edit().remove(key).commit();
    }

    private SharedPrefsTokenStore() {
    }

    static {
        // INSTANCE is assigned before the key constants, which are read only when a method runs,
        // after this block has finished.
        SharedPrefsTokenStore store = new SharedPrefsTokenStore();
        INSTANCE = store;
        PREFS_NAME = "token";
        TOKEN_KEY = "KEY_TOKEN";
        REFRESH_TOKEN_KEY = "KEY_REFRESH_TOKEN";
    }
}
