package io.unico.sdk.capture

/** One item a TaskNotifier hands to the listeners as it is. */
interface TaskItem
