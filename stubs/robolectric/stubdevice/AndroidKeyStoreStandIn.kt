// Stand-in for the device's key store under Robolectric, which has no "AndroidKeyStore" provider:
// a JCA provider of that name whose KeyGenerator ("AES", initialised with a KeyGenParameterSpec)
// really generates AES keys and keeps them in memory under the spec's alias, and whose KeyStore
// gives them back by alias. As the framework installs its provider when a process starts, this
// shadow of ActivityThread (Robolectric's own, extended) installs it when the test's process is
// set up for a test. Keys live until the end of the test. It checks no user authentication.
package stubdevice

import android.security.keystore.KeyGenParameterSpec
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowActivityThread
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

@Implements(className = "android.app.ActivityThread", isInAndroidSdk = false)
class AndroidKeyStoreStandIn : ShadowActivityThread() {

    init {
        // The JVM's provider list outlives Robolectric's sandboxes: this sandbox's provider replaces
        // one that another installed.
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(KeyStoreProvider())
    }

    companion object {
        /** The keys by alias, with the time each was made. */
        private val keys = LinkedHashMap<String, Pair<SecretKey, Date>>()

        @Resetter
        @JvmStatic
        fun resetKeys() {
            keys.clear()
            ShadowActivityThread.reset()
        }
    }

    class KeyStoreProvider : Provider("AndroidKeyStore", "1.0", "in-memory key store") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", AesGenerator::class.java.name)
        }
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom? = null

        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("the AndroidKeyStore needs a KeyGenParameterSpec")

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw java.security.InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed")
            this.random = random
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

        override fun engineGenerateKey(): SecretKey {
            val spec = spec ?: throw IllegalStateException("not initialised")
            val generator = KeyGenerator.getInstance("AES", "SunJCE")
            val size = if (spec.keySize > 0) spec.keySize else 128
            if (random != null) generator.init(size, random) else generator.init(size)
            val key = generator.generateKey()
            synchronized(keys) { keys[spec.keystoreAlias] = key to Date() }
            return key
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = synchronized(keys) { keys[alias]?.first }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = synchronized(keys) { keys[alias]?.second }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            val secret = key as? SecretKey ?: throw java.security.KeyStoreException("only secret keys are kept")
            synchronized(keys) { keys[alias] = secret to Date() }
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw java.security.KeyStoreException("the AndroidKeyStore takes no encoded keys")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw java.security.KeyStoreException("certificates are not kept here")
        override fun engineDeleteEntry(alias: String) { synchronized(keys) { keys.remove(alias) } }
        override fun engineAliases(): Enumeration<String> = synchronized(keys) { Collections.enumeration(keys.keys.toList()) }
        override fun engineContainsAlias(alias: String) = synchronized(keys) { alias in keys }
        override fun engineSize() = synchronized(keys) { keys.size }
        override fun engineIsKeyEntry(alias: String) = engineContainsAlias(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("the AndroidKeyStore cannot be written out")
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }
}
