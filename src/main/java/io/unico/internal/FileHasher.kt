package io.unico.internal

/** Hex digest of a file's bytes: InternalUtils.hash(file, algorithm), under the name OzAbstractMedia.validate calls it by. */
internal typealias FileHasher = InternalUtils
