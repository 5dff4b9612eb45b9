package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.clipplayer.player.ICacheLoader;

/**
 * this interface provides an interface to load clips into the cache
 * */
public interface ISurveillanceCacheLoader
	extends ICacheLoader {
}
