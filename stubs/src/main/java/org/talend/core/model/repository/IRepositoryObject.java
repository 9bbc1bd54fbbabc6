// Stand-in for the host's repository object: an item version of the repository with its label.
package org.talend.core.model.repository;

public interface IRepositoryObject extends IRepositoryViewObject {
}
