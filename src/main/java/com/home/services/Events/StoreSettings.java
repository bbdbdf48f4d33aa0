package com.home.services.Events;

import java.io.File;

/**
 * This class is used as a container for information related to keystores
 */
public class StoreSettings {

    private File file;
    private String type;
    private String password;

    public StoreSettings(String filePath, String password, String type) {
        this.file = new File(filePath);
        this.type = type;
        this.password = password;
    }

    public File getFile(){
        return file;
    }

    public String getType(){
        return type;
    }

    public String getPassword(){
        return password;
    }

}
