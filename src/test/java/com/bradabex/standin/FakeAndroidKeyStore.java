/*
 * Registers a JCA provider under the name "AndroidKeyStore" that offers two services: a KeyStore
 * whose entries are the static KEYS map, and an AES KeyGenerator that puts each key it makes into
 * that same map under the alias taken from its parameter spec. The two services meet only through
 * KEYS, so a key generated under an alias is the key the KeyStore returns for that alias. Because
 * the map is static, entries outlive any single Store or AesGenerator instance. install must run
 * before code asks for the provider by name.
 */
package com.bradabex.standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the Android Keystore, which a desktop JVM lacks: AES keys made by the JVM's own
 * provider and kept in memory under their alias. Lets EncryptedSharedPreferences (the OTT
 * provider's session store) open under Robolectric.
 */
public final class FakeAndroidKeyStore extends Provider {
    /**
     * Shared by every Store and AesGenerator instance; a ConcurrentHashMap lets the generator's
     * puts and the store's reads run on different threads without extra locking.
     */
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private FakeAndroidKeyStore() {
        // The name "AndroidKeyStore" is the one callers pass to KeyStore.getInstance and
        // KeyGenerator.getInstance, so it must match exactly.
        super("AndroidKeyStore", 1.0, "in-memory stand-in for the Android Keystore");
        // Each entry maps "type.algorithm" to a class name that the JCA creates by reflection,
        // which is why both nested classes are public and static with no-arg constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /**
     * addProvider ignores a provider whose name is already installed, so the old registration is
     * removed first and a repeated install still puts a fresh instance in place; synchronized
     * keeps two installs from interleaving.
     */
    public static synchronized void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new FakeAndroidKeyStore());
    }

    /**
     * Holds keys only: certificate entries are refused, chains and certificates come back null,
     * and load and store do nothing, so KEYS is the whole content.
     */
    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static class AesGenerator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keysize, SecureRandom random) { }

        /**
         * Calls getKeystoreAlias by reflection on whatever spec arrives, so any spec that has that
         * method works; a spec without it ends in IllegalArgumentException. The other two
         * engineInit overloads leave alias unset.
         */
        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // Naming SunJCE takes the JDK's own AES generator directly, instead of a provider
                // lookup that would also see this provider's KeyGenerator.AES.
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                // The key is 256 bits whatever keysize engineInit was given.
                generator.init(256);
                SecretKey key = generator.generateKey();
                // Storing under the alias is what lets Store.engineGetKey return this key later.
                KEYS.put(alias, key);
                return key;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
