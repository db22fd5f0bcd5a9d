package com.galsatix.tournaments_sfs.utils;

/** Told when the player's own picture has changed. */
public interface ImageChangedListener {
    void onChangedImage();
}
