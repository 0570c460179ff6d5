/* Stand-in for the loyalty service module's PolicyDto, which is not to be had here. */
package svc.amfscp.loyalty.dto;

public class PolicyDto {

	public String getPolicyNumber() {
		return policyNumber;
	}

	public void setPolicyNumber(String policyNumber) {
		this.policyNumber = policyNumber;
	}

	private String policyNumber;

}
