package io.unico.sdk.capture

/** The session SessionScopeModule registers under its scope id (DefaultSessionFactory builds it); no file names its members. */
interface Session
