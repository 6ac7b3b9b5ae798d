/*
 * Empty interface that BioManagerBridge implements; it declares no members at all.
 */
package io.unico.sdk.capture

interface BioManagerContract
