package io.unico.internal

/** The analysis server's answer to UnicoApi.getFolder. Its fields are not in the tree: it holds none. */
class FolderResponse
