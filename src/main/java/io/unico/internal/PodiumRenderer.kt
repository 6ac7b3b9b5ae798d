package io.unico.internal

/** The podium's renderer, built by [PodiumRendererFactory]; no file in the tree reads a member of it. */
internal class PodiumRenderer
