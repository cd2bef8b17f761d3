// Stand-in for the me.gallery library's Photo: one MediaStore image of the grid.
package me.gallery.model;

public class Photo {
    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    /** the MediaStore _ID */
    public int getId() {
        return id;
    }

    /** the MediaStore DATA file path, or null */
    public String getPath() {
        return path;
    }
}
