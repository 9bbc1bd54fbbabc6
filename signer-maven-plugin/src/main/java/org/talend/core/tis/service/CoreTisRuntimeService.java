/*
 * Gives the runtime access to Pendo tracking and to license data. It builds tracking managers,
 * checks whether tracking can be sent and forwards track events to the shared sender. It reads the
 * product type and product acronym from the default license object file, and checks for the big
 * data feature. It ends the process when the license has expired, and tells whether the licensed
 * product acronym is in the QTC_LICENSES list.
 */
package org.talend.core.tis.service;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.model.TalendObject;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.configurator.common.config.TalendConfiguratorManager;
import org.talend.configurator.common.utils.ConfiguratorHelper;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.pendo.AbstractPendoTrackManager;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.IPendoDataProperties;
import org.talend.core.service.ICoreTisRuntimeService;
import org.talend.core.services.ICoreTisService;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.core.tis.pendo.PendoGenericManager;
import org.talend.core.tis.pendo.PendoItemVersioningManager;
import org.talend.core.tis.pendo.PendoProjectLoginManager;
import org.talend.core.tis.pendo.PendoTrackSender;

public class CoreTisRuntimeService implements ICoreTisRuntimeService {

    /**
     * Each call returns a fresh manager instance; nothing is cached here.
     */
    public AbstractPendoTrackManager getPendoProjectLoginManager() {
        return new PendoProjectLoginManager();
    }

    public AbstractPendoTrackManager getPendoItemVersioningManager() {
        return new PendoItemVersioningManager();
    }

	public AbstractPendoTrackManager getPendoGenericManager(TrackEvent event, IPendoDataProperties peoperties) {
		return new PendoGenericManager(event, peoperties);
	}
    
	@Override
    public boolean isPendoTrackAvailable() throws Exception {
        return PendoTrackSender.getInstance().isTrackSendAvailable();
    }

    @Override
	public void sendPendoTrackData(TrackEvent event, IPendoDataProperties properties) throws Exception {
		PendoTrackSender.getInstance().sendTrackData(event, properties);
	}

    /**
     * A failure to read the default license object file surfaces as the declared IOException.
     */
    public String getProductTypeFromLicense() throws IOException {
        return ConfiguratorHelper.getProductTypeFromLicense(new TalendObject(Utils.getDefaultObjectFile())).name();
    }

    public boolean hasBigDataFeatureInLicense() throws Exception {
        return new TalendConfiguratorManager().hasBigDataFeature();
    }
    
    /**
     * Reads the "productAcronym" value under "products" from the same license object that
     * getProductTypeFromLicense uses.
     */
    public String getProductAcronymFromLicense()throws IOException  {
    	return ConfiguratorHelper.getTalendObjectValue(new TalendObject(Utils.getDefaultObjectFile()), "products", //$NON-NLS-1$ //$NON-NLS-2$
    			"productAcronym");
    }
    
	/**
	 * In a UI session the error dialog is posted to the display thread with asyncExec, so this
	 * method returns at once and the process exits with status 0 only after the dialog is closed.
	 * In headless mode it prints to stderr and exits with status 0 straight away. Nothing happens
	 * when the license is still valid.
	 */
	public void checkLicenseExpired() {
		if (ICoreTisService.get().isLicenseExpired()) {
			if (!CommonsPlugin.isHeadless()) {
				Display.getDefault().asyncExec(() -> {
					MessageDialog.openError(DisplayUtils.getDefaultShell(), I18nMessages.getString("CoreTisRuntimeService.error_title"),
							I18nMessages.getString("CoreTisRuntimeService.licenseExpired_message"));
					System.exit(0);
				});
			} else {
				System.err.println("Your license has expired. Exiting Studio.");
				System.exit(0);
			}
		}
    } 

	/**
	 * Exact, case-sensitive match against each entry of QTC_LICENSES; a null acronym never
	 * matches, so it gives false.
	 */
	public boolean isQTC() throws IOException {
    	String currentAcronym = getProductAcronymFromLicense();
		for (String acronym : QTC_LICENSES) {
			if (acronym.equals(currentAcronym)) {
				return true;
			}
		}
		return false;
    }  
}
