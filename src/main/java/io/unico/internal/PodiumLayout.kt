package io.unico.internal

/** The podium's layout, built by [PodiumLayoutFactory]; no file in the tree reads a member of it. */
internal class PodiumLayout
