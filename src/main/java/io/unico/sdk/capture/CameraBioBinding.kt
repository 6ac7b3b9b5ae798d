/*
 * Built from a CameraBioDependency that it keeps in no property or field.
 */
package io.unico.sdk.capture

class CameraBioBinding(dependency: CameraBioDependency)
