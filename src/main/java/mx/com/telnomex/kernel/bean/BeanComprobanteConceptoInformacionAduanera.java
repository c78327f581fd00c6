/*
 * Holds one customs entry for a concept as three text fields, with no checks or conversion.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Pedimento de importación de un concepto.
 */
public class BeanComprobanteConceptoInformacionAduanera {

	private String pedimento;
	/**
	 * fechaPedimento is text and is never parsed, so it keeps the format the caller used.
	 */
	private String fechaPedimento;
	private String aduana;

	public String getPedimento() {
		return pedimento;
	}

	public void setPedimento(String pedimento) {
		this.pedimento = pedimento;
	}

	public String getFechaPedimento() {
		return fechaPedimento;
	}

	public void setFechaPedimento(String fechaPedimento) {
		this.fechaPedimento = fechaPedimento;
	}

	public String getAduana() {
		return aduana;
	}

	public void setAduana(String aduana) {
		this.aduana = aduana;
	}
}
