/*
 * Serves the "AndroidKeyStore" KeyStore and RSA KeyPairGenerator from two static maps held in
 * process memory, so a generated pair can be found by its alias only within the same process,
 * whereas the real Android Keystore keeps its keys across app restarts.
 */
package keystore.standin;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the Android Keystore system provider ("AndroidKeyStore"), which a plain JVM and
 * Robolectric lack. Key pairs live in memory for the life of the process: KeyPairGenerator "RSA"
 * of this provider makes a software RSA pair under the alias of the KeyGenParameterSpec or
 * KeyPairGeneratorSpec it was initialised with, and KeyStore "AndroidKeyStore" hands out that
 * pair's private key and a certificate carrying its public key. The start and the tests call
 * install() once, before the token cipher is first used.
 */
public final class AndroidKeyStoreStandIn extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, KeyPair> ENTRIES = new LinkedHashMap<>();
    private static final Map<String, Date> CREATED = new LinkedHashMap<>();

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "In-memory stand-in for the Android Keystore");
        put("KeyStore." + NAME, StandInKeyStore.class.getName());
        put("KeyPairGenerator.RSA", StandInKeyPairGenerator.class.getName());
    }

    /**
     * Registers the provider unless one named AndroidKeyStore is already there.
     */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    private static synchronized void store(String alias, KeyPair pair) {
        ENTRIES.put(alias, pair);
        CREATED.put(alias, new Date());
    }

    private static synchronized KeyPair entry(String alias) {
        return ENTRIES.get(alias);
    }

    /**
     * Key pair generator: the alias comes from the spec, the key itself from the JDK's RSA
     * generator.
     */
    public static final class StandInKeyPairGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;
        private SecureRandom random;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            this.keySize = keySize;
            this.random = random;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                if (spec.getKeySize() > 0) {
                    keySize = spec.getKeySize();
                }
            } else if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                alias = spec.getKeystoreAlias();
                if (spec.getKeySize() > 0) {
                    keySize = spec.getKeySize();
                }
            } else {
                throw new InvalidAlgorithmParameterException("expected a keystore key spec, got " + params);
            }
            this.random = random;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // The key comes from the JDK's software RSA provider, so its private key can be
                // encoded and exported; private keys made in the real Android Keystore cannot be
                // exported.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                if (random != null) {
                    generator.initialize(keySize, random);
                } else {
                    generator.initialize(keySize);
                }
                KeyPair pair = generator.generateKeyPair();
                if (alias != null) {
                    store(alias, pair);
                }
                return pair;
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Key store over the in-memory entries; loading and storing have nothing to read or write.
     */
    public static final class StandInKeyStore extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = entry(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = entry(alias);
            // Every call builds a new unsigned certificate that holds only the public key, and its
            // verify methods always throw; the real Android Keystore returns X.509 certificates
            // for its keys.
            return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            synchronized (AndroidKeyStoreStandIn.class) {
                return CREATED.get(alias);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new KeyStoreException("only a private key with its certificate can be stored");
            }
            store(alias, new KeyPair(chain[0].getPublicKey(), (PrivateKey) key));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert)
                throws KeyStoreException {
            // This stub refuses trusted-certificate entries and never reports any alias as one,
            // whereas the real Android Keystore stores such entries.
            throw new KeyStoreException("certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (AndroidKeyStoreStandIn.class) {
                ENTRIES.remove(alias);
                CREATED.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (AndroidKeyStoreStandIn.class) {
                return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entry(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (AndroidKeyStoreStandIn.class) {
                return ENTRIES.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entry(alias) != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (AndroidKeyStoreStandIn.class) {
                for (Map.Entry<String, KeyPair> e : ENTRIES.entrySet()) {
                    if (e.getValue().getPublic().equals(cert.getPublicKey())) {
                        return e.getKey();
                    }
                }
            }
            return null;
        }

        @Override
        public void engineStore(java.io.OutputStream stream, char[] password) {
            // entries live in memory only
        }

        @Override
        public void engineLoad(java.io.InputStream stream, char[] password) {
            // entries live in memory only
        }
    }

    /**
     * Carries a public key; it is not signed, so it cannot be verified.
     */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("StandIn");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            throw new SignatureException("stand-in certificates are not signed");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            throw new SignatureException("stand-in certificates are not signed");
        }

        @Override
        public String toString() {
            return "StandIn certificate for " + publicKey.getAlgorithm() + " key";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }
}
