// Stand-in for the host's service marker interface: what GlobalServiceRegister hands out.
package org.talend.core;

public interface IService {
}
