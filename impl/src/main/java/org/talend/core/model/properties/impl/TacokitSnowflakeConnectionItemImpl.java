/*
 * EMF model object for a Snowflake connection item; it inherits all database connection item
 * behaviour and changes only the metamodel class it reports.
 */
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.TacokitSnowflakeConnectionItem;

public class TacokitSnowflakeConnectionItemImpl extends DatabaseConnectionItemImpl implements TacokitSnowflakeConnectionItem {
	
	protected TacokitSnowflakeConnectionItemImpl() {
		super();
	}
	
	@Override
	protected EClass eStaticClass() {
		// Returning this literal makes EMF reflection treat instances as Snowflake items, not
		// plain database items.
		return PropertiesPackage.Literals.TACOKIT_SNOWFLAKE_CONNECTION_ITEM;
	}

}
