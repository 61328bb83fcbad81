/*
 * Four tool kinds, one constant each, with no behaviour attached.
 */
package com.fenvidex.colouring;

public enum Tool {
    PIPETTE,
    DABBER,
    BRUSH,
    FLOOD
}
