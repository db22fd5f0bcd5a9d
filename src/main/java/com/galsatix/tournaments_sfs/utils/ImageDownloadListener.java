package com.galsatix.tournaments_sfs.utils;

/** Told when a picture download ends; finish is true when the picture was saved. */
public interface ImageDownloadListener {
    void onCompleted(boolean finish);
}
