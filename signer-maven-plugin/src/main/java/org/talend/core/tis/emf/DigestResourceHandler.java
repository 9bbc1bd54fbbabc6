/*
 * Hooks into EMF resource saving to write a digest for each saved resource, while loads go
 * unchecked. postSave passes the resource and its save options to ItemResourceHelper.digest unless
 * ImportValidator says signing is ignored.
 */
package org.talend.core.tis.emf;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.runtime.model.emf.provider.ResourceHandler;
import org.talend.commons.runtime.model.emf.provider.ResourceOption;
import org.talend.core.tis.data.ImportValidator;
import org.talend.core.tis.xml.ItemResourceHelper;

public class DigestResourceHandler extends ResourceHandler {

    @Override
    public void preLoad(Object resource, InputStream inputStream, Map<?, ?> options) {
        // no need to check
    }

    @Override
    public void postLoad(Object resource, InputStream inputStream, Map<?, ?> options) {
        // no need to check
    }

    @Override
    public void postSave(Object resource, OutputStream outputStream, Map<?, ?> options) {
        // When signing is ignored no digest is written for any save, migration or not.
        if (ImportValidator.ignoreSign()) {
            return;
        }

        // digest the saved resource, except for saves during migration when GP is not valid
        if (resource instanceof Resource) {
            if (ImportValidator.validGP()
                    || !EmfResourcesFactoryReader.INSTANCE.existedSaveOption(ResourceOption.MIGRATION)) {
                Resource res = (Resource) resource;
                try {
                    ItemResourceHelper.digest(res, options);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }
}
