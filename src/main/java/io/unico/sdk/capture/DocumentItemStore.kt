package io.unico.sdk.capture

interface DocumentItemStore : ItemStore
