package io.unico.sdk.capture

/** Why an authentication flow ended when the user closed the app ([AuthFlowListener.onUserClosedApp]). */
interface AuthError
