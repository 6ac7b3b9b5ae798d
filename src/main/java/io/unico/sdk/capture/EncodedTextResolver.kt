package io.unico.sdk.capture

/**
 * Envia o payload junto com o token atual de [tokenRecovery] ao [livenessInference].
 * No sucesso, grava em [tokenRecovery] o token devolvido (ou null) e retorna
 * [OperationResult.Success] com [Unit]; na falha, repassa o erro recebido.
 */
class EncodedTextResolver(
    private val livenessInference: LivenessInference,
    private val tokenRecovery: TokenRecovery,
) : TextResolver {

    override suspend fun resolve(
        payload: String,
    ): OperationResult<Unit> {
        val recovered = tokenRecovery.currentToken()
        return when (val inference = livenessInference.infer(payload, recovered)) {
            is OperationResult.Success ->
                inference.value.recovery().let { recovery ->
                    tokenRecovery.storeToken(recovery?.token())
                    OperationResult.Success(Unit)
                }
            is OperationResult.Failure -> OperationResult.Failure(inference.error)
        }
    }
}
