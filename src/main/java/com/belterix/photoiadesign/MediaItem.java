package com.belterix.photoiadesign;

/**
 * One album page in AlbumPageGalleryActivity's grid: its drawable id and whether it is
 * selected (multi-pick).
 */
public class MediaItem {
    public int mediaId;
    public boolean isSelected;
}
