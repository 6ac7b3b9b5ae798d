package io.unico.sdk.capture

class LoaderRepository
