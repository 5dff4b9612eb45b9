package com.obmenix.isxc.clipplayer.player;

/**
 * Marks an object told about the progress of a clip load.
 */
public interface IProgressCallback {
}
