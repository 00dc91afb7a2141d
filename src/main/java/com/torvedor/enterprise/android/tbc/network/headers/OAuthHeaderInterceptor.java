/*
 * Signs requests with OAuth-style headers: applyHeaders takes one timestamp and one nonce from the
 * companion helpers, passes them with the fixed client id, version and secret key to
 * computeSignature, then writes the client id, timestamp, nonce, signature and version into the
 * header map. The secret key goes only into the hashed string and never into a header. Each call
 * creates a new timestamp and nonce, so the signature differs from one call to the next.
 */
package com.torvedor.enterprise.android.tbc.network.headers;

import com.torvedor.enterprise.android.tbc.common.cache.RandomStrings;
import com.torvedor.enterprise.android.tbc.common.cache.HashUtils;

import java.util.Map;

public final class OAuthHeaderInterceptor implements HeaderInterceptor {

    public static final OAuthHeaderInterceptorCompanion Companion = new OAuthHeaderInterceptorCompanion();


    /**
     * The constructor.
     */
    public OAuthHeaderInterceptor() {

    }


    /**
     * Impl HeaderInterceptor(Interface) - getName
     */
    @Override
    public String getName() {
        return "OAuthHeaderInterceptor";
    }


    /**
     * Impl HeaderInterceptor(Interface) - applyHeaders
     */
    @Override
    public void applyHeaders(final Map<String, String> headerMap) {
        final String clientId = "YOUR_CLIENT_ID";
        final String oauthVersion = "1.0";
        final String secretKey = "YOUR_SECRET_KEY";
        // Timestamp and nonce are computed once and reused for both the signature and the headers,
        // so the headers carry exactly the values that were hashed; generating them again further
        // down would make the two disagree.
        final String timestamp = Companion.createTimestamp();
        final String nonce = Companion.createNonce();
        final String signature = Companion.
                computeSignature(clientId, timestamp, nonce, oauthVersion, secretKey);

        //append oauth parameters
        headerMap.put("Oauth-Client-Id", clientId);
        headerMap.put("Oauth-Timestamp", timestamp);
        headerMap.put("Oauth-Nonce", nonce);
        headerMap.put("Oauth-Signature", signature);
        headerMap.put("Oauth-Version", oauthVersion);
    }


    /**
     * The companion object of the OAuthHeaderInterceptor class.
     */
    public static final class OAuthHeaderInterceptorCompanion {

        private OAuthHeaderInterceptorCompanion() {

        }


        /**
         * Create timestamp
         */
        private String createTimestamp() {
            // Epoch milliseconds as a decimal string, so two calls within the same millisecond get
            // equal timestamps and only the nonce tells them apart.
            return String.valueOf(System.currentTimeMillis());
        }


        /**
         * Create nonce
         */
        private String createNonce() {
            return RandomStrings.INSTANCE.randomString(32);
        }


        /**
         * Compute signature
         */
        private String computeSignature(final String clientId,
                                        final String timestamp,
                                        final String nonce,
                                        final String oauthVersion,
                                        final String secretKey) {
            //OAuth Signature Format
            final StringBuilder oauthSignatureFormat = new StringBuilder();
            // Fields are joined in a fixed order, e.g. id "a", timestamp "5", nonce "n", version
            // "1.0" and key "k" give
            // Oauth-Client-Id=a&Oauth-Timestamp=5&Oauth-Nonce=n&Oauth-Version=1.0&Oauth-Secret-Key=k;
            // reordering them changes the hash.
            oauthSignatureFormat.append("Oauth-Client-Id=").append(clientId);
            oauthSignatureFormat.append("&Oauth-Timestamp=").append(timestamp);
            oauthSignatureFormat.append("&Oauth-Nonce=").append(nonce);
            oauthSignatureFormat.append("&Oauth-Version=").append(oauthVersion);
            oauthSignatureFormat.append("&Oauth-Secret-Key=").append(secretKey);

            return HashUtils.INSTANCE.hash(oauthSignatureFormat.toString());
        }
    }
}
