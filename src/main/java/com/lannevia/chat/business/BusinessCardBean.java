/*
 * Holds one business card and its images as plain fields with accessors, with no logic of its own.
 * The card and its nested FileBean are both Serializable, so a card can go through Java
 * serialization together with its file list. A list element of a type that is not Serializable
 * would make that throw NotSerializableException.
 */
package com.lannevia.chat.business;

import java.io.Serializable;
import java.util.List;

/**
 * The user's business card ("about" info): domain, description and its image files.
 */
public class BusinessCardBean implements Serializable {
    /**
     * Of the identity and audit fields, only id has a getter. user_id, status, created_at and
     * updated_at are written through setters but never read inside this class.
     */
    private String id;
    private String user_id;
    private String domain;
    private String desc;
    private String status;
    private String created_at;
    private String updated_at;
    /**
     * Null until setFiles is called. getFiles hands back this same list, so changes made through
     * it change the card.
     */
    private List<FileBean> files;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public List<FileBean> getFiles() {
        return files;
    }

    public void setFiles(List<FileBean> files) {
        this.files = files;
    }

    /**
     * One image of the card; src is its URL.
     */
    public static class FileBean implements Serializable {
        /**
         * Only src can be read here; the other fields have setters alone.
         */
        private String id;
        private String about_id;
        private String type;
        private String src;
        private String status;
        private String created_at;
        private String updated_at;

        public void setId(String id) {
            this.id = id;
        }

        public void setAbout_id(String about_id) {
            this.about_id = about_id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }
    }
}
