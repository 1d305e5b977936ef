// Stand-in for com.hzc.widget.picker.file (a file picker library, not served): called members only.
package com.hzc.widget.picker.file;

public class FilePickerUiParams {
    /**
     * FILE: only a file can be picked. FILE_OR_FOLDER: the open folder can be picked too.
     */
    public enum PickType {
        FILE, FILE_OR_FOLDER
    }
}
