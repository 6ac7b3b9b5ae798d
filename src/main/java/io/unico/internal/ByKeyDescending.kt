/*
 * Compares map entries by their integer key so that the largest key sorts first.
 */
package io.unico.internal

val byKeyDescending = Comparator<Map.Entry<Int, *>> { first, second -> compareValues(second.key, first.key) }
