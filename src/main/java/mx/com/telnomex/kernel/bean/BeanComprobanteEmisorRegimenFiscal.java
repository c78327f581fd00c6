/*
 * Wraps a single regime code as text; BeanComprobanteEmisor keeps a list of these.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Un régimen fiscal del emisor.
 */
public class BeanComprobanteEmisorRegimenFiscal {

	private String regimen;

	public String getRegimen() {
		return regimen;
	}

	public void setRegimen(String regimen) {
		this.regimen = regimen;
	}
}
