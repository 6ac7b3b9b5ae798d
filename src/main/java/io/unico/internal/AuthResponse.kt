package io.unico.internal

/** The analysis server's answer to UnicoApi.authorize and refreshToken: the token it issues. */
class AuthResponse : AuthToken(null)
