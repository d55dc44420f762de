/*
 * Parcelable record of one picture folder: display name, folder path, the picture paths it holds
 * and a checked flag. writeToParcel writes the four fields in order, and CREATOR reads them back
 * in the same order, so any field change must update both sides. The path list has no setter; the
 * list returned by getFilecontent is the live one.
 */
package com.huawei.netopen.common.utils.getsystempicsource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture folder of the phone: its name, path, the pictures in it and whether it is picked (passed in Intents as "folder").
 */
public class FileTraversal implements Parcelable {

    private String fileNames;

    private String fileFolder;

    /**
     * Starts empty, so a new instance never returns a null list.
     */
    private List<String> filecontent = new ArrayList<String>();

    private boolean checked;

    public String getFileNames() {
        return fileNames;
    }

    public void setFileNames(String fileNames) {
        this.fileNames = fileNames;
    }

    public String getFileFolder() {
        return fileFolder;
    }

    public void setFileFolder(String fileFolder) {
        this.fileFolder = fileFolder;
    }

    public List<String> getFilecontent() {
        return filecontent;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileNames);
        dest.writeString(fileFolder);
        dest.writeList(filecontent);
        // The boolean travels as a single byte, 1 or 0, and reads back as true when nonzero.
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {
        @Override
        public FileTraversal createFromParcel(Parcel in) {
            FileTraversal item = new FileTraversal();
            item.fileNames = in.readString();
            item.fileFolder = in.readString();
            // Replaced by the ArrayList read from the parcel; its items are the strings that
            // writeList stored.
            item.filecontent = in.readArrayList(FileTraversal.class.getClassLoader());
            item.checked = in.readByte() != 0;
            return item;
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
