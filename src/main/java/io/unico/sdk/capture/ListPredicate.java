package io.unico.sdk.capture;

import java.util.List;

public interface ListPredicate extends Mapper<List<? extends ListItem>, Boolean> {
}
