/*
 * Carries one downloadable document row for the policy detail view: the policy number, a download
 * link, a display name and a period.
 */
package web.amfscp.estatement.dto;

public class EStatementDTO {
	private String policyNo;
	private String urlDoc;
	private String docName;
	private String periode;

	public EStatementDTO(String policyNo,String url,String fileName,String periode) {
		
		this.policyNo = policyNo;
		// The constructor turns the given URL into a download link, so "/docs/a.pdf" becomes
		// "/docs/a.pdf?download=true".
		this.urlDoc = url+"?download=true";
		this.docName = fileName;
		this.periode = periode;

	}

	public String getPolicyNo() {
		return policyNo;
	}

	public void setPolicyNo(String policyNo) {
		this.policyNo = policyNo;
	}

	public String getUrlDoc() {
		return urlDoc;
	}


	/**
	 * Unlike the constructor, this stores the value as given, without adding the download flag.
	 */
	public void setUrlDoc(String urlDoc) {
		this.urlDoc = urlDoc;
	}

	public String getDocName() {
		return docName;
	}


	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getPeriode() {
		return periode;
	}


	public void setPeriode(String periode) {
		this.periode = periode;
	}
	
}
