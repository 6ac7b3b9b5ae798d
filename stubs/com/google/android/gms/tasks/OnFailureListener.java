// A plain stand-in of Google Play services' OnFailureListener, not the real thing.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
