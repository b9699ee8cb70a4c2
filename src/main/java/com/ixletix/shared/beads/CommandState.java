/*
 * Lifecycle states of a bead command; every finish method shown sets end.
 */
package com.ixletix.shared.beads;

public enum CommandState {
    idle, start, begin, processing, end, stop
}
