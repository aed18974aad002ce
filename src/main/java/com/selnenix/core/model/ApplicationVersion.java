package com.selnenix.core.model;

/**
 * A released app version of one ApplicationVersionType; forceUpdate makes the update mandatory.
 */
public class ApplicationVersion extends Persistable {

    private String versionId;
    private boolean forceUpdate;
    private String applicationVersionType;
    private String applicationId;

    public String getVersionId() {
        return versionId;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getApplicationVersionType() {
        return applicationVersionType;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
