package com.selrabex.imjmisc.mugan;

import java.io.Serializable;

/**
 * 木杆登记记录: one wooden pole, found by its code, with the project it belongs to, notes, the
 * place it was registered and the server's photo address. qpicpath, qpicstatus and bwBmpEdited
 * carry the local photo between the pole screen and the crop screen.
 */
public class PojoCodeRegister implements Serializable {
    private String uid;
    private String code;
    private String projectId;
    private String projectName;
    private String notes;
    private String location;
    private String photo;

    public String qpicpath;
    public int qpicstatus;
    public boolean bwBmpEdited;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
