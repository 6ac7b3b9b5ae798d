/*
 * Maps a list of ListItem values to a Boolean, testing the whole list at once.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface ListPredicate extends ValueMapper<List<? extends ListItem>, Boolean> {
}
