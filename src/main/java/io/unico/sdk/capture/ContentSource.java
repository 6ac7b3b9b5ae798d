/*
 * Narrows DataSource to Content and adds no members of its own.
 */
package io.unico.sdk.capture;

public interface ContentSource extends DataSource<Content> {
}
