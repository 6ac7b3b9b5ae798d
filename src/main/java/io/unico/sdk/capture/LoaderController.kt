/*
 * Implements LoaderControllerContract, with no constructor parameters and no members.
 */
package io.unico.sdk.capture

class LoaderController : LoaderControllerContract
