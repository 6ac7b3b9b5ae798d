// A plain stand-in of Google Play services' OnSuccessListener, not the real thing.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
