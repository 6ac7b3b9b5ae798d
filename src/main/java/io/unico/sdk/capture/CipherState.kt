package io.unico.sdk.capture

/**
 * The mutable state the code's decode loops share with the reflective steps they call: the
 * cursor over the chars, the two halves of a cipher block, and the chars and key of a step.
 * The loops' static helpers are [io.unico.internal.BlowfishMath] and [io.unico.internal.SymbolPermutation].
 */
class CipherState {
    @JvmField var index = 0
    @JvmField var position = 0
    @JvmField var dataIndex = 0
    @JvmField var shiftedIndex = 0
    @JvmField var round = 0
    @JvmField var offset = 0
    @JvmField var length = 0
    @JvmField var limit = 0
    @JvmField var count = 0
    @JvmField var blockStart = 0
    @JvmField var counter = 0
    @JvmField var cursor = 0
    @JvmField var pos = 0
    @JvmField var i = 0
    @JvmField var step = 0
    @JvmField var stepIndex = 0
    @JvmField var keyIndex = 0
    @JvmField var relativePosition = 0
    @JvmField var sessionIndex = 0
    @JvmField var errorCount = 0
    @JvmField var shift = 0
    @JvmField var rotation = 0
    @JvmField var key = 0
    @JvmField var seed = 0
    @JvmField var type = 0
    @JvmField var userValue = 0
    @JvmField var cipherValue = 0
    @JvmField var carry = 0
    @JvmField var onSystemChangedTypeCameraTimeoutFaceInference = 0

    // The two halves of a cipher block
    @JvmField var left = 0
    @JvmField var right = 0
    @JvmField var blockLeft = 0
    @JvmField var blockRight = 0

    // Rows and columns of a pair of chars in the key square
    @JvmField var firstRow = 0
    @JvmField var secondRow = 0
    @JvmField var firstColumn = 0
    @JvmField var secondColumn = 0
    @JvmField var row1 = 0
    @JvmField var row2 = 0
    @JvmField var col1 = 0
    @JvmField var col2 = 0
    @JvmField var column1 = 0
    @JvmField var column2 = 0
    @JvmField var third = 0
    @JvmField var fourth = 0
    @JvmField var fifth = 0
    @JvmField var sixth = 0

    // The chars a step works on
    @JvmField var current = '\u0000'
    @JvmField var previous = '\u0000'
    @JvmField var currentChar = '\u0000'
    @JvmField var first = '\u0000'
    @JvmField var second = '\u0000'
    @JvmField var firstChar = '\u0000'
    @JvmField var secondChar = '\u0000'
    @JvmField var outputChar = '\u0000'
    @JvmField var nextChar = '\u0000'
    @JvmField var lastChar = '\u0000'
    @JvmField var nextKeyChar = '\u0000'
    @JvmField var mixedChar = '\u0000'
    @JvmField var value = '\u0000'
    @JvmField var result = '\u0000'
    @JvmField var output = '\u0000'
}
