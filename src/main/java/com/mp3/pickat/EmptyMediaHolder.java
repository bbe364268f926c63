package com.mp3.pickat;

/**
 * Has no fields or methods, so it carries no state.
 */
class EmptyMediaHolder {
}
