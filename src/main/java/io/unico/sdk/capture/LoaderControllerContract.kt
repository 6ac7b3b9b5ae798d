/*
 * A contract interface with no members, which LoaderController implements.
 */
package io.unico.sdk.capture

interface LoaderControllerContract
