package com.telmeLix.customComponents;

// One cell of a picker (CustomDialog, CollageBackgroundDialog)
public class CustomGridInfo {
    public int id;
    public int color;
    public int resource;
    public int redniBroj;
    public String value;
    public String resourceName;
    public Object objectValue;
}
