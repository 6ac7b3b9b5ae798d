package io.unico.sdk.capture

/**
 * Lê o identificador e o token de [source]; se a leitura lançar exceção,
 * devolve null ou string vazia em vez de propagar a falha.
 *
 * Todas as flags retornam false.
 */
class EmptyFlagProvider(
    private val source: DeviceSignalSource,
) : SignalProvider, IntegrityFlags, EnvironmentFlags, DeviceFlags, SessionFlags, NetworkFlags, AppFlags,
    SecurityFlags, RiskFlags {

    override suspend fun deviceId(): String? = try {
        source.identifier()?.takeIf(String::isNotEmpty)
    } catch (e: Exception) {
        null
    }

    override fun deviceToken(): String = try {
        source.session().encodedToken()
    } catch (e: Exception) {
        ""
    }

    override fun isCompromised(): Boolean = false

    override fun isFlagged(): Boolean = false

    override fun isBlocked(): Boolean = false

    override fun isTampered(): Boolean = false

    override fun isSuspicious(): Boolean = false

    override fun isRestricted(): Boolean = false
}
