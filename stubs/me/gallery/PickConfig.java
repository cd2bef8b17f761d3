// Stand-in for the me.gallery photo-picker library's PickConfig: the two pick modes.
package me.gallery;

public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;
}
