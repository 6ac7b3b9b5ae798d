/*
 * Implements DocumentStarterContract over a DefaultStarter it takes but keeps no property of.
 */
package io.unico.sdk.capture

class DocumentStarterBridge(starter: DefaultStarter) : DocumentStarterContract
