/*
 * Supplies RSA encryption and decryption ciphers backed by a key pair kept in the Android keystore
 * under one fixed alias. The constructor makes sure the pair exists, generating it with a spec
 * chosen by API level when it is absent. Everything after that is lazy and chained: asking for a
 * cipher loads its key, which loads the keystore, each once per instance, and the same Cipher
 * objects are then returned on every call. Exceptions from any of these steps are rethrown
 * unchanged through sneakyThrow instead of being wrapped.
 */
package com.torvedor.enterprise.android.tbc.common.utils.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyProperties;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.crypto.Cipher;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * A Cipher Provider for key pair in Android KeyStore
 */
public final class KeyStoreCipherProvider implements CipherProvider {
    /**
     * Stores the application context rather than the caller's, so keeping it for key generation
     * does not hold on to a shorter-lived context.
     */
    private final Context applicationContext; //NOPMD it is used

    /**
     * LazyKt.lazy defaults to a synchronized lazy, so concurrent first access runs KeyStoreLoader
     * only once and every later access shares that keystore.
     */
    private final Lazy<KeyStore> keyStore = LazyKt.lazy(KeyStoreLoader.INSTANCE);

    /**
     * The public key comes from the certificate stored under the alias; the private key below
     * comes from getKey with a null password.
     */
    private final Lazy<PublicKey> encryptionKey = LazyKt.lazy(new PublicKeyLoader());

    private final Lazy<Key> decryptionKey = LazyKt.lazy(new PrivateKeyLoader());

    /**
     * Each cipher is created and initialised once and then handed out on every call, so all
     * callers share one Cipher's state.
     */
    private final Lazy<Cipher> encryptionCipher = LazyKt.lazy(new EncryptionCipherFactory());

    private final Lazy<Cipher> decryptionCipher = LazyKt.lazy(new DecryptionCipherFactory());

    private class PublicKeyLoader extends Lambda<PublicKey> implements Function0<PublicKey> {
        PublicKeyLoader() {
            super(0);
        }

        @Override
        public PublicKey invoke() {
            try {
                // KeyStore.getCertificate returns null when the alias is absent; that case
                // surfaces here as a NullPointerException rethrown through sneakyThrow.
                return (PublicKey) KeyStoreCipherProvider.this.getKeyStore()
                        .getCertificate("TBC_KEYSTORE_ALIAS").getPublicKey();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    private class PrivateKeyLoader extends Lambda<Key> implements Function0<Key> {
        PrivateKeyLoader() {
            super(0);
        }

        @Override
        public Key invoke() {
            try {
                return KeyStoreCipherProvider.this.getKeyStore().getKey("TBC_KEYSTORE_ALIAS",
                        null);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    private class EncryptionCipherFactory extends Lambda<Cipher> implements Function0<Cipher> {
        EncryptionCipherFactory() {
            super(0);
        }

        @Override
        public Cipher invoke() {
            try {
                // The transformation lines up with the generation settings: ECB block mode and
                // PKCS#1 padding, as requested in createMarshmallowSpec.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, KeyStoreCipherProvider.this.getEncryptionKey());
                return cipher;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    private class DecryptionCipherFactory extends Lambda<Cipher> implements Function0<Cipher> {

        DecryptionCipherFactory() {
            super(0);
        }

        @Override
        public Cipher invoke() {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, KeyStoreCipherProvider.this.getDecryptionKey());
                return cipher;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    public KeyStoreCipherProvider(@NotNull Context context) {
        super();

        // Must be set before initKeyStore, because key generation passes applicationContext to the
        // spec builders.
        this.applicationContext = context.getApplicationContext();

        initKeyStore();
    }

    //---- Create the key pair in KeyStore when missing ----//

    private void initKeyStore() {
        KeyStore keyStore = getKeyStore();
        try {
            keyStore.load(null);
            // A key pair is generated only when the alias is missing; later instances find it and
            // go straight on to the lazy key loading.
            if (!keyStore.containsAlias("TBC_KEYSTORE_ALIAS")) {
                createKeyPair();
            }

            if (!keyStore.containsAlias("TBC_KEYSTORE_ALIAS")) {
                // a still missing key pair is not acted on here
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void createKeyPair()
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchProviderException {
        AlgorithmParameterSpec parameterSpec = null;
        // API 23 and later uses KeyGenParameterSpec and API 18 to 22 uses KeyPairGeneratorSpec.
        // Below 18 the spec stays null, so no key pair is generated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            parameterSpec = createMarshmallowSpec(applicationContext);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            parameterSpec = createLegacySpec(applicationContext);
        }

        if (parameterSpec != null) {
            // Generating through the AndroidKeyStore provider stores the new pair under the spec's
            // alias. The returned KeyPair is ignored, since the keys are read back from the
            // keystore by the lazy loaders.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(parameterSpec);
            generator.generateKeyPair();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private AlgorithmParameterSpec createMarshmallowSpec(Context context) {
        // The purposes allow both directions, with ECB mode, SHA-256 digest and PKCS#1 padding to
        // suit the RSA/ECB/PKCS1Padding ciphers. Null certificate info leaves the certificate
        // fields at their defaults.
        KeyGenSpecAboveM builder = new KeyGenSpecAboveM("TBC_KEYSTORE_ALIAS",
                KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT,
                KeyProperties.BLOCK_MODE_ECB,
                KeyProperties.DIGEST_SHA256,
                KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1,
                false, null);

        return builder.build(context);
    }

    private AlgorithmParameterSpec createLegacySpec(Context context)
            throws NoSuchAlgorithmException {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The validity runs from the moment of creation to 100 years later; a key made in year Y
        // expires in year Y+100.
        end.add(Calendar.YEAR, 100);

        // Fixed serial number 12 with subject CN=TBC_KEYSTORE_ALIAS; both alias arguments use the
        // same constant that the key loaders look up.
        BigInteger serialNumber = new BigInteger(String.valueOf(12));
        CertificateInfo certInfo = new CertificateInfo("TBC_KEYSTORE_ALIAS",
                "CN=TBC_KEYSTORE_ALIAS",
                serialNumber,
                start.getTime(),
                end.getTime());

        KeyGenSpecBelowM builder = new KeyGenSpecBelowM("TBC_KEYSTORE_ALIAS", certInfo);
        return builder.build(context);
    }

    //---- Lazily loaded keystore, keys and ciphers ----//
    /**
     * Get the keystore
     */
    @NotNull
    private KeyStore getKeyStore() {
        return this.keyStore.getValue();
    }

    /**
     * The public key for encryption
     */
    private Key getEncryptionKey() {
        return this.encryptionKey.getValue();
    }

    /**
     * The private key for decryption
     */
    private Key getDecryptionKey() {
        return this.decryptionKey.getValue();
    }

    /**
     * Get the encryption cipher
     */
    @Override
    @NotNull
    public Cipher getEncryptionCipher() {
        return this.encryptionCipher.getValue();
    }

    /**
     * Get the decryption cipher
     */
    @Override
    @NotNull
    public Cipher getDecryptionCipher() {
        return this.decryptionCipher.getValue();
    }

    /**
     * Rethrows any exception unchanged, without declaring or wrapping it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
