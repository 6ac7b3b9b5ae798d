package io.unico.internal

/** The podium's analyzer, the one [io.unico.liveness.sdk.core.OzLivenessSDK] holds ([PodiumAnalyzerProvider] hands it out); no file in the tree reads a member of it. */
internal class PodiumAnalyzer
