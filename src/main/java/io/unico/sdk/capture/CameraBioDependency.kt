/*
 * Empty interface that CameraBioAdapter and CameraBioBinding each take when they are built.
 */
package io.unico.sdk.capture

interface CameraBioDependency
