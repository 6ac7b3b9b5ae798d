package io.unico.sdk.capture

/**
 * Classe responsável por obter a configuração de exibição da tela a partir do tema.
 * */
class ScreenConfigFactory(private val source: ThemeSource) : PopupButtonColors {

    override fun lockTaskConfig(): ScreenConfig {
        val errorVisible = this.source.isErrorVisible()
        val cancelVisible = this.source.isCancelVisible()
        val hintVisible = this.source.isHintVisible()
        return ScreenConfig(
                false,
                hintVisible,
                false,
                cancelVisible,
                "",
                "",
                errorVisible,
                false,
                false
        )
    }

}
