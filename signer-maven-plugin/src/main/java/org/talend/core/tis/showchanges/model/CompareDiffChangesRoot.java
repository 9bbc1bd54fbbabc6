package org.talend.core.tis.showchanges.model;

import java.lang.module.ModuleDescriptor.Version;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;

/**
 * The changes between two versions of a job: the newer one is the current side (the new values), the older one the
 * other side (the old values, named SVN after the revisions a job is compared with).
 */
public class CompareDiffChangesRoot extends RootOfChangedJob {

    private ImageDescriptor screenshot;

    public CompareDiffChangesRoot(IRepositoryViewObject one, IRepositoryViewObject other) {
        super(newer(one, other), newer(one, other) == one ? other : one);
    }

    private static IRepositoryViewObject newer(IRepositoryViewObject one, IRepositoryViewObject other) {
        return Version.parse(one.getVersion()).compareTo(Version.parse(other.getVersion())) >= 0 ? one : other;
    }

    public String getCurrentName() {
        return getNewVersion().getLabel();
    }

    public String getCurrentVersion() {
        return getNewVersion().getVersion();
    }

    public Item getCurrentProcess() {
        return getNewVersion().getProperty().getItem();
    }

    public Item getSVNProcess() {
        return getOldVersion().getProperty().getItem();
    }

    @Override
    public String getSVNVersion() {
        return getOldVersion().getVersion();
    }

    /** The picture of the whole change tree. */
    public void setScreenshot(ImageDescriptor screenshot) {
        this.screenshot = screenshot;
    }
}
