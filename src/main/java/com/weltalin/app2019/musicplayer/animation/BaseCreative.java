package com.weltalin.app2019.musicplayer.animation;

/** Made when a song row is tapped; it holds no state. */
public class BaseCreative {
}
