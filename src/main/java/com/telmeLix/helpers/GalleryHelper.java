package com.telmeLix.helpers;

/** The gallery's helper object: NewMainActivity only creates it, the grid (CustomPickPhotoView) does the work. */
public class GalleryHelper {
}
