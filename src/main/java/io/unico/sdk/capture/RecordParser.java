/*
 * Maps a String to a list of maps with String keys and values of any type.
 */
package io.unico.sdk.capture;

import java.util.List;
import java.util.Map;

public interface RecordParser extends ValueMapper<String, List<? extends Map<String, ? extends Object>>> {
}
