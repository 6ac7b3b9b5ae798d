package io.unico.sdk.capture

/** Where a configuration file is read from and the provider it is for (ConfigParser hands it to its ConfigDataSource). */
class RequestParams(endpoint: Endpoint, provider: ConfigProvider)
