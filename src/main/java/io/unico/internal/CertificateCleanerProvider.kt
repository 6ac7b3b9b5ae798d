/*
 * Supplies a chain cleaner built from the platform's trusted certificates; ApiClientFactory
 * invokes it lazily once and shares the result among its pinning hostname verifiers.
 */
package io.unico.internal

import okhttp3.internal.tls.CertificateChainCleaner
import okhttp3.tls.HandshakeCertificates

internal object CertificateCleanerProvider : () -> CertificateChainCleaner {
    /**
     * Every call builds a new HandshakeCertificates and cleaner; callers that want a single
     * instance must cache the result.
     */
    override operator fun invoke(): CertificateChainCleaner {
        return CertificateChainCleaner.get(
            HandshakeCertificates.Builder()
                .addPlatformTrustedCertificates()
                .build()
                .trustManager
        )
    }
}
