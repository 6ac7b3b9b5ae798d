/*
 * Declares an empty final class with no fields or methods.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto;

public final class UnicoSecurityDtoHolder {
}
