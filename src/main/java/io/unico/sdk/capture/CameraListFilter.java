/*
 * Stateless CameraX CameraFilter singleton: filter passes the candidate camera list to
 * CameraSelectorFactory.sortCameras and returns that ordering unchanged, while getIdentifier
 * delegates to e_2.a with this instance.
 */
package io.unico.sdk.capture;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.e_2;
import androidx.camera.core.impl.Identifier;

import java.util.List;

public final class CameraListFilter implements CameraFilter {

    public static final CameraListFilter INSTANCE = new CameraListFilter();

    private CameraListFilter() {
    }

    @Override // androidx.camera.core.CameraFilter
    public final List filter(List list) {
        return CameraSelectorFactory.sortCameras(list);
    }

    @Override // androidx.camera.core.CameraFilter
    public Identifier getIdentifier() {
        return e_2.a(this);
    }
}
