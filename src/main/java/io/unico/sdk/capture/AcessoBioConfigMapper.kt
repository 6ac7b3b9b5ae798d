/*
 * Builds an AcessoBioConfig from either a parsed JSON config or a data source, passing the same
 * six fields to the constructor in the same order.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import com.privora.acessobio_android.onboarding.models.AcessoBioConfigJson

internal object AcessoBioConfigMapper {
    /**
     * Any missing nested object or field becomes an empty string, so JSON without clientInfo
     * yields an empty app id and package name rather than null.
     */
    @JvmStatic
    fun fromJson(config: AcessoBioConfigJson): AcessoBioConfig =
        AcessoBioConfig(
            config.projectInfo?.projectNumber.orEmpty(),
            config.projectInfo?.projectId.orEmpty(),
            config.clientInfo?.mobilesdkAppId.orEmpty(),
            config.clientInfo?.androidClientInfo?.packageName.orEmpty(),
            config.hostInfo?.hostInfo.orEmpty(),
            config.hostInfo?.hostKey.orEmpty()
        )

    // Bundle identifier and host key are required by the data source and are passed through as they are.
    @JvmStatic
    fun fromDataSource(dataSource: AcessoBioConfigDataSource): AcessoBioConfig =
        AcessoBioConfig(
            dataSource.projectNumber.orEmpty(),
            dataSource.projectId.orEmpty(),
            dataSource.mobileSdkAppId.orEmpty(),
            dataSource.bundleIdentifier,
            dataSource.hostInfo.orEmpty(),
            dataSource.hostKey
        )
}
