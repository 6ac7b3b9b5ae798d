package io.unico.internal

/**
 * One stage (reset, gesture or start) of the podium rules' [StepConfigSet], read from their JSON.
 * Its fields are not in the tree: it holds none and is handed on as it is read.
 */
class StepConfig
