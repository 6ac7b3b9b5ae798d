package io.unico.liveness.sdk.network.model

/** The analysis server's answer to UnicoApi.createFolder. Its fields are not in the tree: it holds none. */
class AddFolderResponse
