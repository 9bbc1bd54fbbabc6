// Stand-in for the host's usage token collector: each registered one (point org.talend.core.ui.tokenCollector) gives
// its part of the studio's usage token.
package org.talend.core.ui.token;

import us.monoid.json.JSONObject;

public abstract class AbstractTokenCollector {

    public abstract JSONObject collect() throws Exception;
}
