package io.unico.internal

/**
 * One entry of the podium rules' capture list ([PodiumRules.getCapture]), read from their JSON.
 * Its fields are not in the tree: it holds none and is handed on as it is read.
 */
class CaptureSettings
