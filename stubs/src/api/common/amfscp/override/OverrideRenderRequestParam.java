/* Stand-in for the common module's OverrideRenderRequestParam: the map's entries answer as request parameters. */
package api.common.amfscp.override;

import java.util.Map;

import javax.portlet.RenderRequest;
import javax.portlet.filter.RenderRequestWrapper;

public class OverrideRenderRequestParam extends RenderRequestWrapper {

	public OverrideRenderRequestParam(RenderRequest renderRequest, Map<String, Object> params) {
		super(renderRequest);

		_params = params;
	}

	@Override
	public String getParameter(String name) {
		if (_params.containsKey(name)) {
			return String.valueOf(_params.get(name));
		}

		return super.getParameter(name);
	}

	private final Map<String, Object> _params;

}
