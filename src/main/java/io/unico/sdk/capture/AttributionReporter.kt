package io.unico.sdk.capture

/**
 * Implementação de [Reporter]: codifica os metadados via [encoder] e envia
 * o par (chave, valor codificado) ao [sink].
 *
 * Retorna false quando o [sink] não devolve resultado.
 */
class AttributionReporter(
    private val sink: ReportSink,
    private val encoder: ReportEncoder,
) : Reporter {

    override fun report(
        key: String,
        metadata: Map<Any, Any>,
    ): Boolean {
        val encoded = encoder.encode(
            EncodeRequest(EncodeRequest.Kind.REPORT, EncodeRequest.Mode.STANDARD, metadata),
        )
        return sink.send(arrayListOf(ReportEntry(key, encoded))) ?: false
    }
}
