package io.unico.internal;

public class SymbolPermutation {

    public int start;
    public int end;

    // Places up to four symbols whose bit in symMap equals bit at the front and the others from index 4 on.
    public static char[] permute(long symMap, char[] syms, int bit) {
        int length = syms.length;
        char[] result = new char[length];
        int head = 0;
        int tail = 4;
        for (int i = 0; i < syms.length; i++) {
            if ((symMap >>> i & 1L) == bit && head < 4) {
                result[head] = syms[i];
            } else {
                if (tail < length) {
                    result[tail] = syms[i];
                    tail++;
                    continue;
                }
                result[head] = syms[i];
            }
            head++;
        }

        return result;
    }
}
